package com.cyvazo.content.menu;

import com.cyvazo.content.block.CorrosionCellBlock;
import com.cyvazo.content.blockentity.CorrosionCellBlockEntity;
import com.cyvazo.content.energy.CorrosionCellLoad;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Corrosion Cell's panel: plate, electrolyte and sludge slots, the cathode and pump gear
 * slots, the player inventory, and the synced buffer, load, cycle and reservoir. Slot order is
 * process 0..2, gear 3..4, player inventory 5..31, hotbar 32..40. Shift-clicks move plates,
 * electrolyte and gear to the cell, anything in the cell back to the player.
 *
 * <p>A menu button whose id is a load percentage ({@link CorrosionCellLoad#MIN_LOAD} to
 * {@link CorrosionCellLoad#MAX_LOAD}, 40..100) sets the load, snapped to its 5% steps.
 */
public class CorrosionCellMenu extends MachinePanelMenu {
    private final CorrosionCellBlockEntity cell;

    /** Client side: the buffer holds the block position. */
    public CorrosionCellMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, CorrosionCellBlockEntity.class, "a Corrosion Cell"),
                new SimpleContainerData(CorrosionCellBlockEntity.DATA_COUNT));
    }

    public CorrosionCellMenu(int id, Inventory inventory, CorrosionCellBlockEntity cell, ContainerData data) {
        super(ModMenus.CORROSION_CELL.get(), id, data, CorrosionCellBlockEntity.DATA_COUNT,
                nearBlock(cell, CorrosionCellBlock.class));
        this.cell = cell;
        addMachineSlotRow(cell.getProcessInventory(), 44, 36);
        addMachineSlotRow(cell.getGearInventory(), 116, 36);
        addPlayerInventory(inventory, 8, 84);
    }

    public int energy() {
        return data.get(CorrosionCellBlockEntity.DATA_ENERGY);
    }

    public int load() {
        return data.get(CorrosionCellBlockEntity.DATA_LOAD);
    }

    public int progress() {
        return data.get(CorrosionCellBlockEntity.DATA_PROGRESS);
    }

    public int progressMax() {
        return data.get(CorrosionCellBlockEntity.DATA_PROGRESS_MAX);
    }

    /** A load percentage sets the load; any other id is refused. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return setByButton(id, CorrosionCellLoad.MIN_LOAD, CorrosionCellLoad.MAX_LOAD, cell::setLoad);
    }
}
