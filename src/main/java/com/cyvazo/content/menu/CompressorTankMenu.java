package com.cyvazo.content.menu;

import com.cyvazo.content.block.CompressorTankBlock;
import com.cyvazo.content.blockentity.CompressorTankBlockEntity;
import com.cyvazo.content.purge.FluidPurgeSupport;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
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
public class CompressorTankMenu extends MachinePanelMenu {
    private static final int PLAYER_START = CompressorTankBlockEntity.GEAR_SLOTS;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final CompressorTankBlockEntity tank;

    /** Client side: the buffer holds the block position. */
    public CompressorTankMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, CompressorTankBlockEntity.class, "a Compressor Tank"),
                new SimpleContainerData(CompressorTankBlockEntity.DATA_COUNT));
    }

    public CompressorTankMenu(int id, Inventory inventory, CompressorTankBlockEntity tank, ContainerData data) {
        super(ModMenus.COMPRESSOR_TANK.get(), id, data, CompressorTankBlockEntity.DATA_COUNT,
                nearBlock(tank, CompressorTankBlock.class));
        this.tank = tank;
        for (int slot = 0; slot < CompressorTankBlockEntity.GEAR_SLOTS; slot++) {
            addSlot(new MachineSlot(tank.getGearInventory(), slot, 44 + slot * 18, 40));
        }
        addPlayerInventory(inventory, 39, 116);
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

    /** Player stacks go to the gear the tank accepts; tank stacks go to the player, hotbar last. */
    @Override
    protected boolean moveStack(ItemStack stack, int index) {
        return index < PLAYER_START ? moveItemStackTo(stack, PLAYER_START, PLAYER_END, false)
                : moveItemStackTo(stack, 0, PLAYER_START, false);
    }
}
