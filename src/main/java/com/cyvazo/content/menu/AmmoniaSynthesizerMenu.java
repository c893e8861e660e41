package com.cyvazo.content.menu;

import com.cyvazo.content.block.AmmoniaSynthesizerBlock;
import com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity;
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
 * The Ammonia Synthesizer's panel: the catalyst bed and the Urea output, the player inventory, and
 * the synced buffer, both lines' progress and the four tanks. Slot order is catalyst 0, Urea 1,
 * player inventory 2..28, hotbar 29..37.
 */
public class AmmoniaSynthesizerMenu extends AbstractContainerMenu {
    private final int machineSlots;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    /** Client side: the buffer holds the block position. */
    public AmmoniaSynthesizerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()), new SimpleContainerData(AmmoniaSynthesizerBlockEntity.DATA_COUNT));
    }

    public AmmoniaSynthesizerMenu(int id, Inventory inventory, AmmoniaSynthesizerBlockEntity machine, ContainerData data) {
        super(ModMenus.AMMONIA_SYNTHESIZER.get(), id);
        checkContainerDataCount(data, AmmoniaSynthesizerBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(machine.getLevel(), machine.getBlockPos());
        this.data = data;
        addSlot(new MachineSlot(machine.getGearInventory(), 0, 44, 36).singleItem());
        addSlot(new MachineSlot(machine.getUreaOutput(), 0, 116, 36));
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

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof AmmoniaSynthesizerBlock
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

    private static AmmoniaSynthesizerBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof AmmoniaSynthesizerBlockEntity machine) {
            return machine;
        }
        throw new IllegalStateException("Expected a Ammonia Synthesizer at " + pos);
    }
}
