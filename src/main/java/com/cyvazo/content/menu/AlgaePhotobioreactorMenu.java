package com.cyvazo.content.menu;

import com.cyvazo.content.block.AlgaePhotobioreactorBlock;
import com.cyvazo.content.blockentity.AlgaeCultureDynamics;
import com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity;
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
 * The Algae Photobioreactor's panel: the five harvest slots and the Urea slot, the player
 * inventory, and the synced culture, progress, aeration and media. A button id from 40 to 100 sets
 * the aeration in percent. Slot order is harvest 0..4, Urea 5, player inventory 6..32, hotbar 33..41.
 */
public class AlgaePhotobioreactorMenu extends AbstractContainerMenu {
    private final int machineSlots;
    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final AlgaePhotobioreactorBlockEntity reactor;

    /** Client side: the buffer holds the block position. */
    public AlgaePhotobioreactorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()), new SimpleContainerData(AlgaePhotobioreactorBlockEntity.DATA_COUNT));
    }

    public AlgaePhotobioreactorMenu(int id, Inventory inventory, AlgaePhotobioreactorBlockEntity machine, ContainerData data) {
        super(ModMenus.ALGAE_PHOTOBIOREACTOR.get(), id);
        checkContainerDataCount(data, AlgaePhotobioreactorBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(machine.getLevel(), machine.getBlockPos());
        this.data = data;
        for (int slot = 0; slot < machine.getInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(machine.getInventory(), slot, 26 + slot * 18, 36));
        }
        this.reactor = machine;
        this.machineSlots = slots.size();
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

    /** One synced value, by the block entity's DATA_* index. */
    public int data(int index) {
        return data.get(index);
    }

    /** Aeration buttons: the id is the new setting, in percent. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < AlgaeCultureDynamics.MIN_AERATION || id > AlgaeCultureDynamics.MAX_AERATION) {
            return false;
        }
        reactor.setAeration(id);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof AlgaePhotobioreactorBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** The player's stacks go to the machine, the machine's back to the player. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < machineSlots
                ? moveItemStackTo(stack, machineSlots, machineSlots + 36, true)
                : moveItemStackTo(stack, 0, machineSlots, false);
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

    private static AlgaePhotobioreactorBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof AlgaePhotobioreactorBlockEntity machine) {
            return machine;
        }
        throw new IllegalStateException("Expected a Algae Photobioreactor at " + pos);
    }
}
