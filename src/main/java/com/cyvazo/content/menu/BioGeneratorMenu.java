package com.cyvazo.content.menu;

import com.cyvazo.content.block.BioGeneratorBlock;
import com.cyvazo.content.blockentity.BioGeneratorBlockEntity;
import com.cyvazo.content.energy.BiogasDigestion;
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
 * The Bio Generator's panel: the fuel slot, the four gear slots, the player inventory, and the
 * synced buffer, gas, feed, retention and tank levels. Slot order is fuel 0, gear 1..4, player
 * inventory 5..31, hotbar 32..40.
 *
 * <p>A menu button whose id is a retention in days ({@link BiogasDigestion#MIN_RETENTION_DAYS} to
 * {@link BiogasDigestion#MAX_RETENTION_DAYS}, 10..40) sets the retention.
 */
public class BioGeneratorMenu extends AbstractContainerMenu {
    private static final int MACHINE_SLOTS = 5;

    private final ContainerLevelAccess access;
    private final BioGeneratorBlockEntity generator;
    private final ContainerData data;

    /** Client side: the buffer holds the block position. */
    public BioGeneratorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(BioGeneratorBlockEntity.DATA_COUNT));
    }

    public BioGeneratorMenu(int id, Inventory inventory, BioGeneratorBlockEntity generator, ContainerData data) {
        super(ModMenus.BIO_GENERATOR.get(), id);
        checkContainerDataCount(data, BioGeneratorBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(generator.getLevel(), generator.getBlockPos());
        this.generator = generator;
        this.data = data;
        addSlot(new MachineSlot(generator.getFuelInventory(), 0, 44, 36));
        for (int slot = 0; slot < generator.getGearInventory().getSlots(); slot++) {
            addSlot(new MachineSlot(generator.getGearInventory(), slot, 80 + slot * 18, 36));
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
        return data.get(BioGeneratorBlockEntity.DATA_ENERGY);
    }

    public int gas() {
        return data.get(BioGeneratorBlockEntity.DATA_GAS);
    }

    public int retentionDays() {
        return data.get(BioGeneratorBlockEntity.DATA_RETENTION);
    }

    /** The generation multiplier the Stats tab shows. */
    public double generationMultiplier() {
        return GenerationMenuSupport.packMultiplier(data.get(BioGeneratorBlockEntity.DATA_GENERATION));
    }

    /** A retention in days sets the retention; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < BiogasDigestion.MIN_RETENTION_DAYS || id > BiogasDigestion.MAX_RETENTION_DAYS) {
            return false;
        }
        generator.setRetentionDays(id);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof BioGeneratorBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Fuel and gear go to the machine, anything in the machine back to the player. */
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

    private static BioGeneratorBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof BioGeneratorBlockEntity generator) {
            return generator;
        }
        throw new IllegalStateException("Expected a Bio Generator at " + pos);
    }
}
