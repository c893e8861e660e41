package com.cyvazo.content.menu;

import com.cyvazo.content.block.AlgaePhotobioreactorBlock;
import com.cyvazo.content.blockentity.AlgaeCultureDynamics;
import com.cyvazo.content.blockentity.AlgaePhotobioreactorBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Algae Photobioreactor's panel: the five harvest slots and the Urea slot, the player
 * inventory, and the synced culture, progress, aeration and media. A button id from 40 to 100 sets
 * the aeration in percent. Slot order is harvest 0..4, Urea 5, player inventory 6..32, hotbar 33..41.
 */
public class AlgaePhotobioreactorMenu extends MachinePanelMenu {
    private final AlgaePhotobioreactorBlockEntity reactor;

    /** Client side: the buffer holds the block position. */
    public AlgaePhotobioreactorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, AlgaePhotobioreactorBlockEntity.class, "a Algae Photobioreactor"),
                new SimpleContainerData(AlgaePhotobioreactorBlockEntity.DATA_COUNT));
    }

    public AlgaePhotobioreactorMenu(int id, Inventory inventory, AlgaePhotobioreactorBlockEntity machine, ContainerData data) {
        super(ModMenus.ALGAE_PHOTOBIOREACTOR.get(), id, data, AlgaePhotobioreactorBlockEntity.DATA_COUNT,
                nearBlock(machine, AlgaePhotobioreactorBlock.class));
        addMachineSlotRow(machine.getInventory(), 26, 36);
        this.reactor = machine;
        addPlayerInventory(inventory, 8, 84);
    }

    /** Aeration buttons: the id is the new setting, in percent. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        return setByButton(id, AlgaeCultureDynamics.MIN_AERATION, AlgaeCultureDynamics.MAX_AERATION, reactor::setAeration);
    }
}
