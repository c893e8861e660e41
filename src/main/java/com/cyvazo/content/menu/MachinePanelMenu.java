package com.cyvazo.content.menu;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The frame a machine's panel is built on: the synced container data, the player inventory and
 * hotbar laid out below the machine's own slots, shift-clicks between the two, and the check that
 * the player can still reach the machine. Each panel adds its machine slots, then calls
 * {@link #addPlayerInventory}; its buttons, data accessors and any other shift-click order stay in
 * the panel.
 */
public abstract class MachinePanelMenu extends AbstractContainerMenu {
    /** The synced values, read by the machine's DATA_* indexes. */
    protected final ContainerData data;
    private final Predicate<Player> reachable;
    /** Slots the panel added before the player inventory; they come first in the slot order. */
    private int machineSlots;

    /**
     * Checks that the data holds at least {@code dataCount} values and syncs them all.
     *
     * @param reachable whether a player may go on using the panel
     */
    protected MachinePanelMenu(MenuType<?> type, int id, ContainerData data, int dataCount,
            Predicate<Player> reachable) {
        super(type, id);
        checkContainerDataCount(data, dataCount);
        this.data = data;
        this.reachable = reachable;
        addDataSlots(data);
    }

    /**
     * Reachable while a block of the given class still stands at the machine's position and the
     * player is within 8 blocks of its centre.
     */
    protected static Predicate<Player> nearBlock(BlockEntity machine, Class<? extends Block> block) {
        ContainerLevelAccess access = ContainerLevelAccess.create(machine.getLevel(), machine.getBlockPos());
        return player -> access.evaluate((level, pos) -> block.isInstance(level.getBlockState(pos).getBlock())
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /**
     * Client side: the machine at the position the buffer holds.
     *
     * @param name how the error names the expected machine, e.g. "a Bio Generator"
     */
    protected static <T extends BlockEntity> T blockEntity(Inventory inventory, RegistryFriendlyByteBuf buffer,
            Class<T> type, String name) {
        BlockPos pos = buffer.readBlockPos();
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (type.isInstance(blockEntity)) {
            return type.cast(blockEntity);
        }
        throw new IllegalStateException("Expected " + name + " at " + pos);
    }

    /**
     * A button whose id lies from {@code min} to {@code max} hands that id to the setting; any
     * other id is refused.
     */
    protected static boolean setByButton(int id, int min, int max, IntConsumer setting) {
        if (id < min || id > max) {
            return false;
        }
        setting.accept(id);
        return true;
    }

    /** All of the handler's slots as machine slots in a row from (x, y), 18 px apart. */
    protected final void addMachineSlotRow(IItemHandler handler, int x, int y) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            addSlot(new MachineSlot(handler, slot, x + slot * 18, y));
        }
    }

    /** The player inventory's three rows from (x, y) and the hotbar below them, always shown. */
    protected final void addPlayerInventory(Inventory inventory, int x, int y) {
        addPlayerInventory(inventory, x, y, null);
    }

    /**
     * The player inventory's three rows from (x, y) and the hotbar 58 px below the first row. The
     * slots added so far count as the machine's.
     *
     * @param shown when the player slots show, or null for always
     */
    protected final void addPlayerInventory(Inventory inventory, int x, int y, BooleanSupplier shown) {
        machineSlots = slots.size();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(playerSlot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18, shown));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(playerSlot(inventory, col, x + col * 18, y + 58, shown));
        }
    }

    private static Slot playerSlot(Inventory inventory, int slot, int x, int y, BooleanSupplier shown) {
        // Only a tabbed panel hides its inventory; the others keep plain player slots.
        return shown == null ? new Slot(inventory, slot, x, y) : new TabbedSlot(inventory, slot, x, y, shown);
    }

    /** One synced value, by the machine's DATA_* index. */
    public int data(int index) {
        return data.get(index);
    }

    @Override
    public boolean stillValid(Player player) {
        return reachable.test(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (!moveStack(stack, index)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return moved(player, slot, stack, copy);
    }

    /**
     * Moves a shift-clicked stack out of slot {@code index}; answers whether any of it moved. By
     * default the machine's stacks go to the player inventory, hotbar first, and the player's to the
     * machine slots that take them.
     */
    protected boolean moveStack(ItemStack stack, int index) {
        return index < machineSlots
                ? moveItemStackTo(stack, machineSlots, machineSlots + 36, true)
                : moveItemStackTo(stack, 0, machineSlots, false);
    }

    /**
     * What a shift-click answers once some of the stack moved and the slot was updated: by default
     * the stack as it was before.
     *
     * @param stack what is left of the moved stack
     * @param copy the stack as it was before the move
     */
    protected ItemStack moved(Player player, Slot slot, ItemStack stack, ItemStack copy) {
        return copy;
    }

    /** A player slot shown only on the tabs that show the inventory. */
    private static final class TabbedSlot extends Slot {
        private final BooleanSupplier active;

        private TabbedSlot(Inventory inventory, int slot, int x, int y, BooleanSupplier active) {
            super(inventory, slot, x, y);
            this.active = active;
        }

        @Override
        public boolean isActive() {
            return active.getAsBoolean();
        }
    }
}
