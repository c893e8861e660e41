package com.cyvazo.content.menu;

import com.cyvazo.content.block.CorrosionCellBlock;
import com.cyvazo.content.blockentity.CorrosionCellBlockEntity;
import com.cyvazo.content.energy.CorrosionCellLoad;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The Corrosion Cell's panel: plate, electrolyte and sludge slots, the cathode and pump gear
 * slots, the player inventory, and the synced buffer, load, cycle and reservoir. Slot order is
 * process 0..2, gear 3..4, player inventory 5..31, hotbar 32..40.
 *
 * <p>A menu button whose id is a load percentage ({@link CorrosionCellLoad#MIN_LOAD} to
 * {@link CorrosionCellLoad#MAX_LOAD}, 40..100) sets the load, snapped to its 5% steps.
 */
public class CorrosionCellMenu extends AbstractContainerMenu {
    private static final int MACHINE_SLOTS = 5;

    private final ContainerLevelAccess access;
    private final CorrosionCellBlockEntity cell;
    private final ContainerData data;

    /** Client side: the buffer holds the block position. */
    public CorrosionCellMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(CorrosionCellBlockEntity.DATA_COUNT));
    }

    public CorrosionCellMenu(int id, Inventory inventory, CorrosionCellBlockEntity cell, ContainerData data) {
        super(ModMenus.CORROSION_CELL.get(), id);
        checkContainerDataCount(data, CorrosionCellBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(cell.getLevel(), cell.getBlockPos());
        this.cell = cell;
        this.data = data;
        for (int slot = 0; slot < cell.getProcessInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(cell.getProcessInventory(), slot, 44 + slot * 18, 36));
        }
        for (int slot = 0; slot < cell.getGearInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(cell.getGearInventory(), slot, 116 + slot * 18, 36));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    public int energy() {
        return data.get(CorrosionCellBlockEntity.DATA_ENERGY);
    }

    public int load() {
        return data.get(CorrosionCellBlockEntity.DATA_LOAD);
    }

    public int progress() {
        return data.get(CorrosionCellBlockEntity.DATA_PROGRESS);
    }

    public int progressMax() {
        return data.get(CorrosionCellBlockEntity.DATA_PROGRESS_MAX);
    }

    /** A load percentage sets the load; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < CorrosionCellLoad.MIN_LOAD || id > CorrosionCellLoad.MAX_LOAD) {
            return false;
        }
        cell.setLoad(id);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof CorrosionCellBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Plates, electrolyte and gear go to the cell, anything in the cell back to the player. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < MACHINE_SLOTS
                ? moveItemStackTo(stack, MACHINE_SLOTS, MACHINE_SLOTS + 36, true)
                : moveItemStackTo(stack, 0, MACHINE_SLOTS, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    private static CorrosionCellBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof CorrosionCellBlockEntity cell) {
            return cell;
        }
        throw new IllegalStateException("Expected a Corrosion Cell at " + pos);
    }
}
