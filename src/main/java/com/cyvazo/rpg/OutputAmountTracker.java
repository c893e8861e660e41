package com.cyvazo.rpg;

import com.cyvazo.util.ItemStackValues;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * The fractional-output bank behind OUTPUT_AMOUNT: a machine whose stat is, say, 1.5 owes half an
 * item per craft, and the bank carries that fraction, and any whole items the output slot could not
 * take, until they are paid out. Machines save their banks with SavedBank.LIST_CODEC.
 */
public final class OutputAmountTracker {
    private OutputAmountTracker() {
    }

    /** The output slot after a payout, and the banks still carrying something. */
    public record Payout(ItemStack output, List<SavedBank> banks) {
    }

    /**
     * Books one craft of {@code result} under an OUTPUT_AMOUNT of {@code amount}: the result itself
     * is paid by the machine, and what the stat adds beyond it accrues to that output's bank, the
     * whole items as owed and the rest as the carried fraction. A stat at or below 1 adds nothing.
     */
    public static List<SavedBank> earn(List<SavedBank> banks, ItemStack result, double amount) {
        List<SavedBank> next = new ArrayList<>();
        SavedBank old = null;
        for (SavedBank bank : banks) {
            if (old == null && ItemStack.isSameItemSameComponents(bank.stack(), result)) {
                old = bank;
            } else {
                next.add(bank);
            }
        }
        double due = (old == null ? 0.0D : old.fraction()) + result.getCount() * Math.max(0.0D, amount - 1.0D);
        // The small epsilon keeps 0.1 + 0.9 from falling just short of a whole item.
        int whole = (int) Math.floor(due + 1.0e-9);
        next.add(new SavedBank(result.copyWithCount(1), Math.max(0.0D, due - whole),
                (old == null ? 0 : old.owed()) + whole));
        return next;
    }

    /**
     * Pays owed items into the output slot, as far as it has room for each bank's output; what
     * does not fit stays owed for a later payout.
     */
    public static Payout pay(List<SavedBank> banks, ItemStack output) {
        List<SavedBank> next = new ArrayList<>();
        for (SavedBank bank : banks) {
            int room = output.isEmpty() ? bank.stack().getMaxStackSize()
                    : ItemStack.isSameItemSameComponents(output, bank.stack()) ? output.getMaxStackSize() - output.getCount() : 0;
            int paid = Math.min(room, bank.owed());
            if (paid > 0) {
                output = output.isEmpty() ? bank.stack().copyWithCount(paid) : output.copyWithCount(output.getCount() + paid);
            }
            if (bank.owed() > paid || bank.fraction() > 0.0D) {
                next.add(new SavedBank(bank.stack(), bank.fraction(), bank.owed() - paid));
            }
        }
        return new Payout(output, next);
    }

    /**
     * One output's saved bank.
     *
     * @param stack    the output the bank is for
     * @param fraction the carried part of an item, 0 up to 1
     * @param owed     whole items earned but not yet delivered
     */
    public record SavedBank(ItemStack stack, double fraction, int owed) {
        public static final Codec<SavedBank> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ItemStack.CODEC.fieldOf("stack").forGetter(SavedBank::stack),
                Codec.DOUBLE.optionalFieldOf("fraction", 0.0D).forGetter(SavedBank::fraction),
                Codec.INT.optionalFieldOf("owed", 0).forGetter(SavedBank::owed))
                .apply(instance, SavedBank::new));
        public static final Codec<List<SavedBank>> LIST_CODEC = CODEC.listOf();

        /** Keeps a copy, so later changes to the caller's stack do not reach the bank. */
        public SavedBank {
            stack = stack.copy();
        }

        /** ItemStack has no value equality, so the stack is compared through ItemStackValues. */
        @Override
        public boolean equals(Object other) {
            return other instanceof SavedBank bank
                    && ItemStackValues.matches(stack, bank.stack)
                    && Double.compare(fraction, bank.fraction) == 0
                    && owed == bank.owed;
        }

        @Override
        public int hashCode() {
            return 31 * (31 * ItemStackValues.hash(stack) + Double.hashCode(fraction)) + owed;
        }
    }
}
