package com.cyvazo.content.menu;

import com.cyvazo.content.block.CavitationGeneratorBlock;
import com.cyvazo.content.blockentity.CavitationGeneratorBlockEntity;
import com.cyvazo.content.energy.CavitationRotorDynamics;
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
 * The Cavitation Generator's panel: the rotor, nozzle and heat-core gear slots, the player
 * inventory, and the synced buffer, throttle, rotor speed, strain and cycle. A menu button whose id
 * is a throttle percentage (40..100) sets the throttle. Slot order is gear 0..2, player inventory
 * 3..29, hotbar 30..38.
 */
public class CavitationGeneratorMenu extends AbstractContainerMenu {
    private static final int MACHINE_SLOTS = 3;

    private final ContainerLevelAccess access;
    private final CavitationGeneratorBlockEntity generator;
    private final ContainerData data;

    /** Client side: the buffer holds the block position. */
    public CavitationGeneratorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(CavitationGeneratorBlockEntity.DATA_COUNT));
    }

    public CavitationGeneratorMenu(int id, Inventory inventory, CavitationGeneratorBlockEntity generator, ContainerData data) {
        super(ModMenus.CAVITATION_GENERATOR.get(), id);
        checkContainerDataCount(data, CavitationGeneratorBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(generator.getLevel(), generator.getBlockPos());
        this.generator = generator;
        this.data = data;
        for (int slot = 0; slot < generator.getGearInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(generator.getGearInventory(), slot, 62 + slot * 18, 36));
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
        return data.get(CavitationGeneratorBlockEntity.DATA_ENERGY);
    }

    public int throttle() {
        return data.get(CavitationGeneratorBlockEntity.DATA_THROTTLE);
    }

    /** Rotor RPM. */
    public int rpm() {
        return data.get(CavitationGeneratorBlockEntity.DATA_RPM);
    }

    /** Heat strain in whole points. */
    public int strain() {
        return data.get(CavitationGeneratorBlockEntity.DATA_STRAIN);
    }

    public int progress() {
        return data.get(CavitationGeneratorBlockEntity.DATA_PROGRESS);
    }

    /** A throttle percentage sets the throttle; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < CavitationRotorDynamics.MIN_THROTTLE || id > CavitationRotorDynamics.MAX_THROTTLE) {
            return false;
        }
        generator.setThrottle(id);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof CavitationGeneratorBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Gear goes to the generator, anything in the generator back to the player. */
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

    private static CavitationGeneratorBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof CavitationGeneratorBlockEntity generator) {
            return generator;
        }
        throw new IllegalStateException("Expected a Cavitation Generator at " + pos);
    }
}
