package com.cyvazo.content.menu;

import com.cyvazo.content.block.WoodenComposterBlock;
import com.cyvazo.content.blockentity.WoodenComposterBlockEntity;
import com.cyvazo.content.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Wooden Composter's panel. Menu slots 0-27 are the composter's own slots in order (compost
 * grid 0-23, output 24, water 25, empty buckets 26, catalyst 27), then the player inventory 28-54
 * and the hotbar 55-63, as JEI's recipe transfer expects. Shift-clicks move compost, water and
 * catalysts to the composter (by each slot's role), its slots back to the player.
 */
public class WoodenComposterMenu extends MachinePanelMenu {
    /** Client side: the buffer holds the block position. */
    public WoodenComposterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, blockEntity(inventory, buffer, WoodenComposterBlockEntity.class, "a Wooden Composter"),
                new SimpleContainerData(WoodenComposterBlockEntity.DATA_COUNT));
    }

    public WoodenComposterMenu(int id, Inventory inventory, WoodenComposterBlockEntity composter, ContainerData data) {
        super(ModMenus.WOODEN_COMPOSTER.get(), id, data, WoodenComposterBlockEntity.DATA_COUNT,
                nearBlock(composter, WoodenComposterBlock.class));
        ItemStackHandler handler = composter.getInventory();
        for (int slot = 0; slot < WoodenComposterBlockEntity.INPUT_SLOTS; slot++) {
            addSlot(new MachineGridSlot(handler, slot, 8 + slot % 6 * 18, 18 + slot / 6 * 18));
        }
        addSlot(new MachineSlot(handler, WoodenComposterBlockEntity.OUTPUT_SLOT, 152, 45));
        addSlot(new MachineSlot(handler, WoodenComposterBlockEntity.WATER_SLOT, 125, 18));
        addSlot(new MachineSlot(handler, WoodenComposterBlockEntity.BUCKET_SLOT, 125, 72));
        addSlot(new MachineSlot(handler, WoodenComposterBlockEntity.CATALYST_SLOT, 152, 18));
        addPlayerInventory(inventory, 8, 102);
    }

    public int progress() {
        return data.get(WoodenComposterBlockEntity.DATA_PROGRESS);
    }

    public int progressMax() {
        return data.get(WoodenComposterBlockEntity.DATA_PROGRESS_MAX);
    }

    public int status() {
        return data.get(WoodenComposterBlockEntity.DATA_STATUS);
    }
}
