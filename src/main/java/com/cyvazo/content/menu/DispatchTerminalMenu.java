/*
 * Menu for the dispatch terminal: six locked slots display the board's offers, and every action
 * goes through button ids rather than slot clicks. Button 0 rerolls the offers on the server, paid
 * with one requisition item from the player's inventory. Buttons 1 to 6 hand one item of the
 * matching offer to the player. Shift-click is disabled, and the row constants give the offer-row
 * layout used by rowTop.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.blockentity.DispatchTerminalBlockEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModMenus;

import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DispatchTerminalMenu extends AbstractContainerMenu {
    public static final int BUTTON_REROLL = 0;
    /** {@code BUTTON_TAKE + i} takes offer {@code i}. */
    public static final int BUTTON_TAKE = 1;

    /**
     * Row geometry: rows are 28 high but 30 apart, leaving 2 pixels between them; the icon sits 5
     * right and 6 down inside its row.
     */
    public static final int ROW_LEFT = 10;
    public static final int ROW_TOP = 22;
    public static final int ROW_WIDTH = 234;
    public static final int ROW_HEIGHT = 28;
    public static final int ROW_STEP = 30;
    public static final int ICON_X = 5;
    public static final int ICON_Y = 6;

    private static final int OFFERS = 6;

    private final DispatchTerminalBlockEntity board;
    private final ContainerLevelAccess access;

    public DispatchTerminalMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, blockEntity(playerInventory, extraData.readBlockPos()));
    }

    public DispatchTerminalMenu(int containerId, Inventory playerInventory, DispatchTerminalBlockEntity board) {
        super(ModMenus.DISPATCH_TERMINAL.get(), containerId);
        this.board = board;
        this.access = ContainerLevelAccess.create(board.getLevel(), board.getBlockPos());
        for (int slot = 0; slot < OFFERS; slot++) {
            // locked display slots; offers are taken through the buttons
            addSlot(new MachineSlot(board.offers(), slot, 15, rowTop(slot) + ICON_Y).locked());
        }
    }

    /**
     * Top edge of an offer row; slot 2 starts at 22 + 2 * 30 = 82, so its icon is at y 88.
     */
    public static int rowTop(int slot) {
        return ROW_TOP + slot * ROW_STEP;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Take ids 1-6 map to offers 0-5; the client accepts the click and leaves extraction to
        // the server.
        if (id >= BUTTON_TAKE && id < BUTTON_TAKE + OFFERS) {
            return player.level().isClientSide() || take(player, id - BUTTON_TAKE);
        }
        if (id != BUTTON_REROLL) {
            return false;
        }
        if (player.level().isClientSide()) {
            return true;
        }

        // The requisition is located first but consumed only after a successful reroll, so a
        // failed reroll costs nothing.
        int requisition = requisitionSlot(player.getInventory());
        if (requisition < 0) {
            player.displayClientMessage(Component.translatable("cyvazo.dispatch_terminal.message.no_requisition"), true);
            return false;
        }
        // Seeds a fresh SplittableRandom from the player's random; a false result shows the
        // no-objectives message and keeps the requisition.
        if (!board.reroll(new SplittableRandom(player.getRandom().nextLong()))) {
            player.displayClientMessage(Component.translatable("cyvazo.dispatch_terminal.message.no_objectives"), true);
            return false;
        }
        // Creative players reroll for free.
        if (!player.isCreative()) {
            player.getInventory().getItem(requisition).shrink(1);
            player.getInventory().setChanged();
        }
        // Pushes the new offers to the client right away.
        broadcastChanges();
        return true;
    }

    private boolean take(Player player, int slot) {
        // Pulls exactly one item from the offer; an empty offer slot makes the button fail.
        ItemStack order = board.offers().extractItem(slot, 1, false);
        if (order.isEmpty()) {
            return false;
        }
        // Whatever the inventory cannot hold is dropped at the player instead of being lost.
        if (!player.getInventory().add(order)) {
            player.drop(order, false);
        }
        broadcastChanges();
        return true;
    }

    public static int requisitionSlot(Inventory inventory) {
        // Scans every inventory slot in order and returns the first one holding a requisition, or
        // -1 if none does.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(ModItems.REQUISITION.get())) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.DISPATCH_TERMINAL.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click does nothing, since the only slots are locked offer displays.
        return ItemStack.EMPTY;
    }

    private static DispatchTerminalBlockEntity blockEntity(Inventory playerInventory, BlockPos pos) {
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof DispatchTerminalBlockEntity board) {
            return board;
        }
        throw new IllegalStateException("Expected a Dispatch Terminal block entity at " + pos);
    }
}
