package com.cyvazo.content.menu;

import com.cyvazo.content.block.SolarArrayControllerBlock;
import com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity;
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
 * The Solar Array Controller's panel: the battery-cell slot, the player inventory, and the synced
 * charge and capacity of the whole controller and of its cell. Slot order is cell 0, player
 * inventory 1..27, hotbar 28..36.
 */
public class SolarArrayControllerMenu extends AbstractContainerMenu {
    private static final int MACHINE_SLOTS = 1;

    private final ContainerLevelAccess access;
    private final ContainerData data;

    /** Client side: the buffer holds the block position. */
    public SolarArrayControllerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(SolarArrayControllerBlockEntity.DATA_COUNT));
    }

    public SolarArrayControllerMenu(int id, Inventory inventory, SolarArrayControllerBlockEntity controller,
            ContainerData data) {
        super(ModMenus.SOLAR_ARRAY_CONTROLLER.get(), id);
        checkContainerDataCount(data, SolarArrayControllerBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(controller.getLevel(), controller.getBlockPos());
        this.data = data;
        addSlot(new MachineSlot(controller.getGearInventory(), 0, 80, 36));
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

    /** FE held by the buffer and the cell together. */
    public int energy() {
        return data.get(SolarArrayControllerBlockEntity.DATA_ENERGY);
    }

    /** The buffer's capacity plus the cell's. */
    public int capacity() {
        return data.get(SolarArrayControllerBlockEntity.DATA_CAPACITY);
    }

    public int cellEnergy() {
        return data.get(SolarArrayControllerBlockEntity.DATA_CELL_ENERGY);
    }

    public int cellCapacity() {
        return data.get(SolarArrayControllerBlockEntity.DATA_CELL_CAPACITY);
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof SolarArrayControllerBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** A cell goes to the controller, the controller's cell back to the player. */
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

    private static SolarArrayControllerBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof SolarArrayControllerBlockEntity controller) {
            return controller;
        }
        throw new IllegalStateException("Expected a Solar Array Controller at " + pos);
    }
}
