package com.cyvazo.content.menu;

import com.cyvazo.content.block.AmmoniaSynthesizerBlock;
import com.cyvazo.content.blockentity.AmmoniaSynthesizerBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/**
 * The Ammonia Synthesizer's panel: the catalyst bed and the Urea output, the player inventory, and
 * the synced buffer, both lines' progress and the four tanks. Slot order is catalyst 0, Urea 1,
 * player inventory 2..28, hotbar 29..37.
 */
public class AmmoniaSynthesizerMenu extends MachinePanelMenu {
    /** Client side: the buffer holds the block position. */
    public AmmoniaSynthesizerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, AmmoniaSynthesizerBlockEntity.class, "a Ammonia Synthesizer"),
                new SimpleContainerData(AmmoniaSynthesizerBlockEntity.DATA_COUNT));
    }

    public AmmoniaSynthesizerMenu(int id, Inventory inventory, AmmoniaSynthesizerBlockEntity machine, ContainerData data) {
        super(ModMenus.AMMONIA_SYNTHESIZER.get(), id, data, AmmoniaSynthesizerBlockEntity.DATA_COUNT,
                nearBlock(machine, AmmoniaSynthesizerBlock.class));
        addSlot(new MachineSlot(machine.getGearInventory(), 0, 44, 36).singleItem());
        addSlot(new MachineSlot(machine.getUreaOutput(), 0, 116, 36));
        addPlayerInventory(inventory, 8, 84);
    }
}
