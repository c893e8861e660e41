package com.cyvazo.content.menu;

import com.cyvazo.content.block.BatteryAssemblerBlock;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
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
 * The Battery Assembler's panel: processing, gear, stats, refinement and orders; the Assembler has
 * no mastery tab. Slot order is inputs 0-3, remainder 4, rack 5-8, battery cell 9, refinement
 * consumable 10, refinement display 11, player inventory 12-38, hotbar 39-47 and drive bays 48-50.
 */
public class BatteryAssemblerMenu extends TabbedMachineMenu<BatteryAssemblerBlockEntity> {
    public static final int TAB_ORDERS = 4;
    private static final int DATA_COUNT = BatteryAssemblerBlockEntity.DATA_COUNT;
    private static final int GEAR_SLOT_START = BatteryAssemblerBlockEntity.PROCESS_SLOT_COUNT;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + BatteryAssemblerBlockEntity.GEAR_SLOT_COUNT;

    /** Client side: the buffer holds the block position, then the traits. */
    public BatteryAssemblerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos(), BatteryAssemblerBlockEntity.class,
                "a Battery Assembler"), new SimpleContainerData(DATA_COUNT), MachineTraits.STREAM_CODEC.decode(data));
    }

    public BatteryAssemblerMenu(int id, Inventory inventory, BatteryAssemblerBlockEntity assembler, ContainerData data) {
        this(id, inventory, assembler, data, assembler.machineTraits());
    }

    private BatteryAssemblerMenu(int id, Inventory inventory, BatteryAssemblerBlockEntity assembler, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.BATTERY_ASSEMBLER.get(), id, inventory, assembler, data, DATA_COUNT, machineTraits,
                BatteryAssemblerBlock.class, REFINEMENT_CONSUMABLE_SLOT, TAB_ORDERS);
        ItemStackHandler process = assembler.getProcessInventory();
        for (int slot = 0; slot < BatteryAssemblerBlockEntity.PROCESS_SLOT_COUNT; slot++) {
            // Inputs on the left, the remainder in the middle, the rack on the right.
            addSlot(new MachineSlot(process, slot, 26 + slot * 18, 40, shownOnTab(TAB_PROCESSING)));
        }
        ItemStackHandler gear = assembler.getGearInventory();
        for (int slot = 0; slot < BatteryAssemblerBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 62 + slot * 18, 48, shownOnTab(TAB_GEAR)));
        }
        addSharedSlots(inventory);
    }

    @Override
    public WorkOrderMenuSupport.View workOrderView() {
        return WorkOrderMenuSupport.view(data, BatteryAssemblerBlockEntity.DATA_WORK_ORDERS_START);
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return machine.effectiveStats();
    }

    /** Parts go to the gear on the Gear tab, the rest to the inputs. */
    @Override
    protected boolean moveIntoMachine(ItemStack stack) {
        return moveToGearOrInputs(stack, GEAR_SLOT_START, BatteryAssemblerBlockEntity.INPUT_SLOTS);
    }
}
