package com.cyvazo.content.menu;

import com.cyvazo.content.block.SolarArrayControllerBlock;
import com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Solar Array Controller's panel: the battery-cell slot, the player inventory, and the synced
 * charge and capacity of the whole controller and of its cell. Slot order is cell 0, player
 * inventory 1..27, hotbar 28..36. Shift-clicks move a cell to the controller, the controller's cell
 * back to the player.
 */
public class SolarArrayControllerMenu extends MachinePanelMenu {
    /** Client side: the buffer holds the block position. */
    public SolarArrayControllerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, SolarArrayControllerBlockEntity.class,
                "a Solar Array Controller"), new SimpleContainerData(SolarArrayControllerBlockEntity.DATA_COUNT));
    }

    public SolarArrayControllerMenu(int id, Inventory inventory, SolarArrayControllerBlockEntity controller,
            ContainerData data) {
        super(ModMenus.SOLAR_ARRAY_CONTROLLER.get(), id, data, SolarArrayControllerBlockEntity.DATA_COUNT,
                nearBlock(controller, SolarArrayControllerBlock.class));
        addSlot(new MachineSlot(controller.getGearInventory(), 0, 80, 36));
        addPlayerInventory(inventory, 8, 84);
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
}
