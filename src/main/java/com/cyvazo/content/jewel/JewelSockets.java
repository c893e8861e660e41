package com.cyvazo.content.jewel;

import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.item.JewelItem;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierEffect;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.jewel.JewelHost;
import com.cyvazo.rpg.jewel.MachineJewels;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The {@code IItemHandler} view of an item's 13 jewel sockets: 9 tree sockets plus up to 4
 * body sockets. The {@link JewelHost} holds the actual jewels; this handler reads and writes
 * through it.
 *
 * <p>{@link #bodySockets(MachineTraits)} reads how many body sockets the item's traits grant.
 */
public final class JewelSockets implements IItemHandlerModifiable {

    /** Tree sockets occupy slots {@code 0..8}; body sockets {@code 9..12}. */
    private static final int TREE_SLOTS = 9;
    private static final int BODY_SLOT_COUNT = 4;
    public static final int TREE_START = 0;
    public static final int BODY_START = TREE_SLOTS;
    public static final int SLOTS = TREE_SLOTS + BODY_SLOT_COUNT;

    private final JewelHost host;

    public JewelSockets(JewelHost host) {
        this.host = host;
    }

    /**
     * A client-side socket set with all 13 slots, each holding at most one
     * identified jewel.
     */
    public static ItemStackHandler client() {
        // This handler has its own storage and is not backed by a JewelHost. It applies the same
        // acceptance rule and one-jewel limit as the host-backed sockets.
        return new ItemStackHandler(SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return accepts(stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1; // one jewel per socket
            }
        };
    }

    /**
     * The number of body sockets an item's traits grant, summed from the additive
     * {@link MachineStat#JEWEL_SOCKETS} effects of its active modifiers and clamped to
     * {@code 0..}{@link #BODY_SLOT_COUNT}.
     */
    public static int bodySockets(MachineTraits traits) {
        double total = 0.0;
        for (MachineModifier modifier : traits.activeModifiers()) {
            for (MachineModifierEffect effect : modifier.effects()) {
                // Only additive JEWEL_SOCKETS effects count. Effects with any other operation on
                // this stat are ignored.
                if (effect.stat() == MachineStat.JEWEL_SOCKETS
                        && effect.operation() == ModifierOperation.ADD) {
                    total += effect.value();
                }
            }
        }
        // The total is floored, then clamped to 0..4. For example, +1.5 and +2 give 3.5, so 3
        // sockets; a total of 6 gives 4; a total of -1 gives 0.
        return Math.max(0, Math.min(BODY_SLOT_COUNT, (int) Math.floor(total)));
    }

    /** A socket accepts only an identified jewel. */
    public static boolean accepts(ItemStack stack) {
        return stack.getItem() instanceof JewelItem && !CraftedTraitOutputs.isUnidentified(stack);
    }

    @Override
    public int getSlots() {
        return SLOTS;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        MachineJewels jewels = host.jewels();
        // Slots below 9 read tree sockets directly, and the rest read body sockets shifted down by
        // 9. For example, slot 11 reads body index 2.
        return slot < BODY_START ? jewels.tree(slot) : jewels.body(slot - BODY_START);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        MachineJewels jewels = host.jewels();
        // The updated jewel set is written back through the host. This handler keeps no jewel
        // state of its own.
        host.setJewels(slot < BODY_START
                ? jewels.withTree(slot, stack)
                : jewels.withBody(slot - BODY_START, stack));
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // An empty, non-jewel, unidentified or occupied-socket insert is refused by returning the
        // input stack unchanged.
        if (stack.isEmpty() || !isItemValid(slot, stack) || !getStackInSlot(slot).isEmpty()) {
            return stack;
        }
        if (!simulate) {
            // Only one item is stored. The returned remainder is one less whether or not this is a
            // simulation, so inserting 3 jewels leaves 2.
            setStackInSlot(slot, stack.copyWithCount(1));
        }
        return stack.copyWithCount(stack.getCount() - 1);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack current = getStackInSlot(slot);
        // Any positive amount removes the whole jewel, because a socket never holds more than one.
        if (current.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        if (!simulate) {
            setStackInSlot(slot, ItemStack.EMPTY);
        }
        return current.copy();
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return accepts(stack);
    }
}
