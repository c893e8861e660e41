package com.cyvazo.rpg;

import com.cyvazo.util.ItemStackValues;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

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
