package com.cyvazo.content.menu;

import com.cyvazo.content.block.AmmoniaFuelCellBlock;
import com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Ammonia Fuel Cell's panel: the membrane slot, the player inventory, and the synced buffer,
 * cycle, fuel and trap. Slot order is membrane 0, player inventory 1..27, hotbar 28..36.
 */
public class AmmoniaFuelCellMenu extends MachinePanelMenu {
    /** Client side: the buffer holds the block position. */
    public AmmoniaFuelCellMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, AmmoniaFuelCellBlockEntity.class, "a Ammonia Fuel Cell"),
                new SimpleContainerData(AmmoniaFuelCellBlockEntity.DATA_COUNT));
    }

    public AmmoniaFuelCellMenu(int id, Inventory inventory, AmmoniaFuelCellBlockEntity machine, ContainerData data) {
        super(ModMenus.AMMONIA_FUEL_CELL.get(), id, data, AmmoniaFuelCellBlockEntity.DATA_COUNT,
                nearBlock(machine, AmmoniaFuelCellBlock.class));
        addSlot(new MachineSlot(machine.getGearInventory(), 0, 80, 36).singleItem());
        addPlayerInventory(inventory, 8, 84);
    }
}
