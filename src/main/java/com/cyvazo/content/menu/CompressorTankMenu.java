package com.cyvazo.content.menu;

import com.cyvazo.content.block.CompressorTankBlock;
import com.cyvazo.content.blockentity.CompressorTankBlockEntity;
import com.cyvazo.content.purge.FluidPurgeSupport;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * A Fluid or Compressor Tank's panel: the battery cell and servos (a plain Fluid Tank takes none),
 * the loose and compressed fluid, and the purge buttons. Slot order is cell 0, servos 1-4, player
 * inventory 5-31 and hotbar 32-40.
 *
 * <p>Buttons: {@code FluidPurgeSupport.buttonId(CompressorTankBlockEntity.PURGE_LOOSE_TANK)}
 * empties the loose tank, {@code FluidPurgeSupport.buttonId(CompressorTankBlockEntity.PURGE_COMPRESSED_STORE)}
 * the compressed store.
 */
public class CompressorTankMenu extends AbstractContainerMenu {
    private static final int PLAYER_START = CompressorTankBlockEntity.GEAR_SLOTS;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final CompressorTankBlockEntity tank;

    /** Client side: the buffer holds the block position. */
    public CompressorTankMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer.readBlockPos()),
                new SimpleContainerData(CompressorTankBlockEntity.DATA_COUNT));
    }

    public CompressorTankMenu(int id, Inventory inventory, CompressorTankBlockEntity tank, ContainerData data) {
        super(ModMenus.COMPRESSOR_TANK.get(), id);
        checkContainerDataCount(data, CompressorTankBlockEntity.DATA_COUNT);
        this.access = ContainerLevelAccess.create(tank.getLevel(), tank.getBlockPos());
        this.data = data;
        this.tank = tank;
        for (int slot = 0; slot < CompressorTankBlockEntity.GEAR_SLOTS; slot++) {
            addSlot(new MachineSlot(tank.getGearInventory(), slot, 44 + slot * 18, 40));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 39 + col * 18, 116 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 39 + col * 18, 174));
        }
        addDataSlots(data);
    }

    public int looseAmount() {
        return data.get(CompressorTankBlockEntity.DATA_LOOSE);
    }

    public int looseCapacity() {
        return data.get(CompressorTankBlockEntity.DATA_LOOSE_CAPACITY);
    }

    public int compressedAmount() {
        return data.get(CompressorTankBlockEntity.DATA_COMPRESSED);
    }

    /** 0 on a plain Fluid Tank, which has no compressed store. */
    public int compressedCapacity() {
        return data.get(CompressorTankBlockEntity.DATA_COMPRESSED_CAPACITY);
    }

    /** The fluid the tank holds, loose or compressed; EMPTY while it holds none. */
    public Fluid fluid() {
        Fluid fluid = BuiltInRegistries.FLUID.byId(data.get(CompressorTankBlockEntity.DATA_FLUID) - 1);
        return fluid == null ? Fluids.EMPTY : fluid;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        return FluidPurgeSupport.handleMenuButton(player, tank, id);
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof CompressorTankBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }

    /** Player stacks go to the gear the tank accepts; tank stacks go to the player. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < PLAYER_START ? moveItemStackTo(stack, PLAYER_START, PLAYER_END, false)
                : moveItemStackTo(stack, 0, PLAYER_START, false);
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

    private static CompressorTankBlockEntity blockEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof CompressorTankBlockEntity tank) {
            return tank;
        }
        throw new IllegalStateException("Expected a Compressor Tank at " + pos);
    }
}
