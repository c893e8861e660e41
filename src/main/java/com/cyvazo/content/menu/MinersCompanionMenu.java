/*
 * Edits the state of a Miner's Companion item held in one hand through an 8-slot handler that is
 * filled from copies of its stored state. Each change to that handler rebuilds the whole state
 * from copies and stores it on the held stack as a data component. Ghost rock-filter slots bypass
 * normal clicks and only record a one-item copy of whatever is carried. Shift-click moves between
 * the three real slots and the 36 player slots, and the menu stays valid only while that same
 * stack instance is in the hand.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.item.MinersCompanionItem;
import com.cyvazo.content.minerscompanion.MinersCompanionState;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachinePartType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The Miner's Companion's panel, opened from the item in hand. Menu slots 0-2 are the battery
 * cell, the head and the recovery filter; 3-7 the rock filter's ghost samples; then the player's
 * main rows and hotbar. Every change is written back to the companion's state at once.
 */
public class MinersCompanionMenu extends AbstractContainerMenu {
    public static final int CELL = 0;
    public static final int HEAD = 1;
    public static final int FILTER = 2;
    public static final int ROCK_FILTER_START = 3;
    public static final int ROCK_FILTER_SLOTS = 5;
    /**
     * Slot 8 begins the player slots, and 36 of them (27 main plus 9 hotbar) end at 44.
     */
    private static final int PLAYER_START = ROCK_FILTER_START + ROCK_FILTER_SLOTS;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final InteractionHand hand;
    /**
     * Kept by reference: save writes to this stack and stillValid compares against it.
     */
    private final ItemStack companion;

    public MinersCompanionMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, extraData.readEnum(InteractionHand.class));
    }

    public MinersCompanionMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        super(ModMenus.MINERS_COMPANION.get(), containerId);
        this.hand = hand;
        this.companion = playerInventory.player.getItemInHand(hand);
        ItemStackHandler contents = new ItemStackHandler(PLAYER_START) {
            @Override
            protected void onContentsChanged(int slot) {
                // Any slot change, including a shift-click or ghost set, writes the full state
                // back immediately.
                save(this);
            }
        };
        MinersCompanionState state = MinersCompanionItem.state(companion);
        // The list order matches the slot constants: cell 0, head 1, filter 2, then the rock
        // samples from 3.
        List<ItemStack> loaded = new ArrayList<>(List.of(state.batteryCell(), state.head(), state.filter()));
        loaded.addAll(state.rockFilter());
        // Extra rock samples beyond five are dropped; with three samples, slots 0 to 5 are filled
        // and 6 and 7 stay empty.
        for (int slot = 0; slot < Math.min(loaded.size(), PLAYER_START); slot++) {
            contents.setStackInSlot(slot, loaded.get(slot).copy());
        }
        addSlot(new MachineSlot(contents, CELL, 26, 20).accepting(BatteryCellItem::isBatteryCell).singleItem());
        addSlot(new MachineSlot(contents, HEAD, 44, 20).accepting(stack -> isPart(stack, MachinePartType.CRUSH_HEAD))
                .singleItem());
        addSlot(new MachineSlot(contents, FILTER, 62, 20)
                .accepting(stack -> isPart(stack, MachinePartType.RECOVERY_FILTER)).singleItem());
        for (int i = 0; i < ROCK_FILTER_SLOTS; i++) {
            addSlot(new GhostFilterSlot(contents, ROCK_FILTER_START + i, 26 + i * 18, 48));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main rows, and the hotbar indices 0 to 8
                // follow below.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The companion in hand stays put while its menu is open.
            boolean held = hand == InteractionHand.MAIN_HAND && col == playerInventory.selected;
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142) {
                @Override
                public boolean mayPickup(Player player) {
                    return !held;
                }
            });
        }
    }

    /** A ghost sample of rock the companion may take: clicking copies one of the carried item, or clears it. */
    public static class GhostFilterSlot extends SlotItemHandler {
        public GhostFilterSlot(IItemHandler itemHandler, int slot, int x, int y) {
            super(itemHandler, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Nothing can be placed here normally, so only clicked() fills it.
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            // This also makes quickMoveStack ignore ghost slots.
            return false;
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Negative ids, such as clicks outside the window, must not reach getSlot.
        if (slotId >= 0 && getSlot(slotId) instanceof GhostFilterSlot ghost) {
            // Any click on a ghost slot sets one copy of the carried item without using it up; an
            // empty hand clears the sample.
            ghost.set(getCarried().copyWithCount(1));
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < PLAYER_START ? moveItemStackTo(stack, PLAYER_START, PLAYER_END, true)
                : moveItemStackTo(stack, CELL, ROCK_FILTER_START, false);
        if (!moved) {
            // Returning empty tells the caller to stop repeating the move.
            return ItemStack.EMPTY;
        }
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // Compared by identity, so a different stack in the hand closes the menu, even if it is an
        // identical companion.
        return player.getItemInHand(hand) == companion;
    }

    private void save(IItemHandler contents) {
        List<ItemStack> rockFilter = new ArrayList<>();
        for (int slot = ROCK_FILTER_START; slot < PLAYER_START; slot++) {
            rockFilter.add(contents.getStackInSlot(slot).copy());
        }
        // Every stack is copied, so the stored state never shares stacks with the live slots.
        companion.set(ModDataComponents.MINERS_COMPANION.get(), new MinersCompanionState(
                contents.getStackInSlot(CELL).copy(), contents.getStackInSlot(HEAD).copy(),
                contents.getStackInSlot(FILTER).copy(), rockFilter));
    }

    private static boolean isPart(ItemStack stack, MachinePartType type) {
        return stack.getItem() instanceof MachinePartItem part && part.partType() == type;
    }
}
