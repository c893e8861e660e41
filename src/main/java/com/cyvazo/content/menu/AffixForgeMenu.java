/*
 * Holds the Affix Forge's six slots, the player's inventory and a synced refinement selection, and
 * runs a reforge when the client presses the reforge button. The selection lives only in this
 * menu: a selection-code button stores its id in a data slot, and the reforge button passes the
 * decoded selection to the forge on the server. Shift-clicks send forge items to the player, and
 * player items to the upgrade slots before the base slots.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.blockentity.AffixForgeBlockEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.refinement.RefinementSelection;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The Affix Forge's panel. Menu slots 0-5 are the forge's slots in order (target, currency, focus,
 * Lens Array, Modifier Socket, Resonance Matrix), then the player's main rows (6-32) and hotbar
 * (33-41). The selection a lens aims at is set with the Phase Cradle's selection codes; button
 * {@link #BUTTON_REFORGE} spends the currency.
 */
public class AffixForgeMenu extends AbstractContainerMenu {
    public static final int BUTTON_REFORGE = 0;
    private static final int FORGE_SLOTS = 6;
    /**
     * Exclusive end of the player slots: 6 forge slots plus 36 player slots gives 42.
     */
    private static final int PLAYER_END = FORGE_SLOTS + 36;

    private final AffixForgeBlockEntity forge;
    private final ContainerLevelAccess access;
    /**
     * Holds a selection code rather than a selection; once registered as a data slot, the server's
     * choice reaches the client.
     */
    private final DataSlot selection = DataSlot.standalone();

    public AffixForgeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Looks up the block entity at the sent position in the player's own level and fails if it
        // is not a forge.
        this(containerId, playerInventory, blockEntity(playerInventory, extraData.readBlockPos()));
    }

    public AffixForgeMenu(int containerId, Inventory playerInventory, AffixForgeBlockEntity forge) {
        super(ModMenus.AFFIX_FORGE.get(), containerId);
        this.forge = forge;
        this.access = ContainerLevelAccess.create(forge.getLevel(), forge.getBlockPos());
        for (int slot = 0; slot < FORGE_SLOTS; slot++) {
            // Slots 3-5 move 18 pixels right, leaving a one-slot gap: slot 2 sits at x 44 and slot
            // 3 at x 80.
            addSlot(new MachineSlot(forge.getInventory(), slot, 8 + slot * 18 + (slot > 2 ? 18 : 0), 20));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
        // Each opening starts with no selection, because the forge does not keep one.
        selection.set(PhaseCradleMenu.selectionCode(RefinementSelection.none()));
        addDataSlot(selection);
    }

    /** The affix or empty slot the next refinement aims at. */
    public RefinementSelection selection() {
        return PhaseCradleMenu.selectionFromCode(selection.get());
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Selection codes are tested first, so an id in that range is stored as a selection and
        // never reaches the reforge check.
        if (id >= PhaseCradleMenu.BUTTON_SELECTION_NONE && id < PhaseCradleMenu.BUTTON_DEFINITION_BASE) {
            // The button id is itself the code that selection() decodes.
            selection.set(id);
            return true;
        }
        if (id == BUTTON_REFORGE) {
            // Only the server spends the currency; broadcastChanges sends the changed slots to the
            // client at once.
            if (!player.level().isClientSide()) {
                forge.applyRefinement(player, selection());
                broadcastChanges();
            }
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Into the forge, an upgrade finds its own slot first; anything else fills target, currency, focus.
        boolean moved = index < FORGE_SLOTS
                ? moveItemStackTo(stack, FORGE_SLOTS, PLAYER_END, true)
                : moveItemStackTo(stack, AffixForgeBlockEntity.LENS_ARRAY, FORGE_SLOTS, false)
                || moveItemStackTo(stack, 0, AffixForgeBlockEntity.LENS_ARRAY, false);
        // Returning an empty stack tells the shift-click loop that nothing more can move.
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning a copy of the stack before the move makes the caller try again while items
        // remain.
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.AFFIX_FORGE.get());
    }

    private static AffixForgeBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof AffixForgeBlockEntity forge) {
            return forge;
        }
        // Only the client constructor reaches this, through a position sent by the server.
        throw new IllegalStateException("Expected affix forge block entity at " + pos);
    }
}
