package com.cyvazo.content.menu;

import com.cyvazo.content.block.VacuumCollapseGeneratorBlock;
import com.cyvazo.content.blockentity.VacuumCollapseDynamics;
import com.cyvazo.content.blockentity.VacuumCollapseGeneratorBlockEntity;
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
 * The Vacuum Collapse Generator's panel: catalyst and residue slots, the chamber, nozzle and
 * stabilizer gear slots, the player inventory, and the synced buffer, depth and collapse. Slot
 * order is process 0..1, gear 2..4, player inventory 5..31, hotbar 32..40.
 *
 * <p>A menu button whose id is a depth percentage ({@link VacuumCollapseDynamics#MIN_DEPTH} to
 * {@link VacuumCollapseDynamics#MAX_DEPTH}, 50..150) sets the depth.
 */
public class VacuumCollapseGeneratorMenu extends AbstractContainerMenu {
    private static final int MACHINE_SLOTS = 5;

    private final ContainerLevelAccess access;
    private final VacuumCollapseGeneratorBlockEntity generator;
    private final ContainerData data;

    /** Client side: the buffer holds the block position. */
    public VacuumCollapseGeneratorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(VacuumCollapseGeneratorBlockEntity.DATA_COUNT));
    }

    public VacuumCollapseGeneratorMenu(int id, Inventory inventory, VacuumCollapseGeneratorBlockEntity generator, ContainerData data) {
        super(ModMenus.VACUUM_COLLAPSE_GENERATOR.get(), id);
        checkContainerDataCount(data, VacuumCollapseGeneratorBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(generator.getLevel(), generator.getBlockPos());
        this.generator = generator;
        this.data = data;
        for (int slot = 0; slot < generator.getProcessInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(generator.getProcessInventory(), slot, 44 + slot * 18, 36));
        }
        for (int slot = 0; slot < generator.getGearInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(generator.getGearInventory(), slot, 98 + slot * 18, 36));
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
        return data.get(VacuumCollapseGeneratorBlockEntity.DATA_ENERGY);
    }

    public int depth() {
        return data.get(VacuumCollapseGeneratorBlockEntity.DATA_DEPTH);
    }

    public int progress() {
        return data.get(VacuumCollapseGeneratorBlockEntity.DATA_PROGRESS);
    }

    public int progressMax() {
        return data.get(VacuumCollapseGeneratorBlockEntity.DATA_PROGRESS_MAX);
    }

    /** A depth percentage sets the depth; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < VacuumCollapseDynamics.MIN_DEPTH || id > VacuumCollapseDynamics.MAX_DEPTH) {
            return false;
        }
        generator.setDepth(id);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof VacuumCollapseGeneratorBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Catalysts and gear go to the generator, anything in the generator back to the player. */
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

    private static VacuumCollapseGeneratorBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof VacuumCollapseGeneratorBlockEntity generator) {
            return generator;
        }
        throw new IllegalStateException("Expected a Vacuum Collapse Generator at " + pos);
    }
}
