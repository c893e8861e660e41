/*
 * Builds the Component Recycler's tabbed panel on the server from the block entity and on the
 * client from the opened-menu buffer; both routes meet in the private constructor, which adds the
 * input and tray slots for the Processing tab and the gear slots for the Gear tab before handing
 * the player inventory, refinement and drive-bay slots to addSharedSlots. The order in which slots
 * are added fixes the menu indices that the constants below rely on, so the machine slots must be
 * added before the shared ones.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.block.ComponentRecyclerBlock;
import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Component Recycler's panel: processing, gear, stats, refinement and orders; the Recycler has
 * no mastery tab. Slot order is input 0, trays 1-3, gear 4-6, refinement consumable 7, refinement
 * display 8, player inventory 9-35, hotbar 36-44 and drive bays 45-47.
 */
public class ComponentRecyclerMenu extends TabbedMachineMenu<ComponentRecyclerBlockEntity> {
    public static final int TAB_ORDERS = 4;
    private static final int DATA_COUNT = ComponentRecyclerBlockEntity.DATA_COUNT;
    /**
     * Gear slots follow the process slots in the menu, so their first index equals the process
     * slot count: 4 here, with gear at 4-6.
     */
    private static final int GEAR_SLOT_START = ComponentRecyclerBlockEntity.PROCESS_SLOT_COUNT;
    /**
     * The refinement consumable comes right after the gear, 4 + 3 = 7, and lines up only because
     * addSharedSlots runs after both loops.
     */
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + ComponentRecyclerBlockEntity.GEAR_SLOT_COUNT;

    /** Client side: the buffer holds the block position, then the traits. */
    public ComponentRecyclerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        // The block position has to be read before the traits are decoded, in the same order the
        // server wrote them.
        this(id, inventory, blockEntity(inventory, data.readBlockPos(), ComponentRecyclerBlockEntity.class,
                "a Component Recycler"), new SimpleContainerData(DATA_COUNT), MachineTraits.STREAM_CODEC.decode(data));
    }

    public ComponentRecyclerMenu(int id, Inventory inventory, ComponentRecyclerBlockEntity recycler, ContainerData data) {
        // The server already has the traits on the block entity, so nothing is read from a buffer
        // here.
        this(id, inventory, recycler, data, recycler.machineTraits());
    }

    private ComponentRecyclerMenu(int id, Inventory inventory, ComponentRecyclerBlockEntity recycler, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.COMPONENT_RECYCLER.get(), id, inventory, recycler, data, DATA_COUNT, machineTraits,
                ComponentRecyclerBlock.class, REFINEMENT_CONSUMABLE_SLOT, TAB_ORDERS);
        ItemStackHandler process = recycler.getProcessInventory();
        addSlot(new MachineSlot(process, ComponentRecyclerBlockEntity.SLOT_INPUT, 44, 40, shownOnTab(TAB_PROCESSING)));
        // Every process slot but the input is a tray, so the loop runs PROCESS_SLOT_COUNT - 1
        // times and gives menu indices 1-3 at x 98, 116 and 134.
        for (int tray = 0; tray < ComponentRecyclerBlockEntity.PROCESS_SLOT_COUNT - 1; tray++) {
            addSlot(new MachineSlot(process, ComponentRecyclerBlockEntity.FIRST_TRAY + tray, 98 + tray * 18, 40,
                    shownOnTab(TAB_PROCESSING)));
        }
        ItemStackHandler gear = recycler.getGearInventory();
        for (int slot = 0; slot < ComponentRecyclerBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 62 + slot * 18, 48, shownOnTab(TAB_GEAR)));
        }
        addSharedSlots(inventory);
    }

    @Override
    public WorkOrderMenuSupport.View workOrderView() {
        return WorkOrderMenuSupport.view(data, ComponentRecyclerBlockEntity.DATA_WORK_ORDERS_START);
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return machine.effectiveStats();
    }

    /** Parts go to the gear on the Gear tab, the rest to the input. */
    @Override
    protected boolean moveIntoMachine(ItemStack stack) {
        // The 1 is the number of input slots, only menu slot 0, so the trays are left out of the
        // shift-click targets for ordinary items.
        return moveToGearOrInputs(stack, GEAR_SLOT_START, 1);
    }
}
