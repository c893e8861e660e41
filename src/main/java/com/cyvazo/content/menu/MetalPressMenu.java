package com.cyvazo.content.menu;

import com.cyvazo.content.block.MetalPressBlock;
import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MegaPassiveNode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Metal Press's panel, in the Identifier's tab layout: processing, gear, stats, refinement,
 * mastery and orders. Slot order is die 0, tray 1, gear 2-9 (Heat Core, Servo, selected Mold, four
 * rack Molds, battery cell), refinement consumable 10, refinement display 11, player inventory
 * 12-38, hotbar 39-47 and drive bays 48-50.
 */
public class MetalPressMenu extends MasteryMachineMenu<MetalPressBlockEntity> {
    private static final int DATA_COUNT = MetalPressBlockEntity.DATA_COUNT;
    private static final int GEAR_SLOT_START = 2;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + MetalPressBlockEntity.GEAR_SLOT_COUNT;

    /** Client side: the buffer holds the block position, then the traits. */
    public MetalPressMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos(), MetalPressBlockEntity.class, "a Metal Press"),
                new SimpleContainerData(DATA_COUNT), MachineTraits.STREAM_CODEC.decode(data));
    }

    public MetalPressMenu(int id, Inventory inventory, MetalPressBlockEntity press, ContainerData data) {
        this(id, inventory, press, data, press.machineTraits());
    }

    private MetalPressMenu(int id, Inventory inventory, MetalPressBlockEntity press, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.METAL_PRESS.get(), id, inventory, press, data, DATA_COUNT, machineTraits, MetalPressBlock.class,
                REFINEMENT_CONSUMABLE_SLOT, MetalPressBlockEntity.DATA_MACHINE_PROGRESSION_START);
        ItemStackHandler process = press.getProcessInventory();
        addSlot(new MachineSlot(process, 0, 62, 40, shownOnTab(TAB_PROCESSING)));
        addSlot(new MachineSlot(process, 1, 80, 40, shownOnTab(TAB_PROCESSING)));
        ItemStackHandler gear = press.getGearInventory();
        for (int slot = 0; slot < MetalPressBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 26 + slot * 18, 48, shownOnTab(TAB_GEAR)));
        }
        addSharedSlots(inventory);
    }

    /** The heat slider, 0 to 100. */
    public int heatSlider() {
        return data.get(MetalPressBlockEntity.DATA_SLIDER);
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return machine.effectiveStats();
    }

    /** The heat slider, before the passive nodes. */
    @Override
    protected boolean clickMachineButton(Player player, int id) {
        return HeatSliderSupport.handle(player, id, machine::setHeatSlider) || super.clickMachineButton(player, id);
    }

    @Override
    protected boolean unlockPassiveNode(MegaPassiveNode passiveNode) {
        return machine.unlockPassiveNode(passiveNode);
    }

    /** Parts go to the gear on the Gear tab, the rest to the die. */
    @Override
    protected boolean moveIntoMachine(ItemStack stack) {
        return moveToGearOrInputs(stack, GEAR_SLOT_START, GEAR_SLOT_START);
    }
}
