package com.cyvazo.content.menu;

import com.cyvazo.content.block.ResonanceCalibratorBlock;
import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MegaPassiveNode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Resonance Calibrator's panel, in the Identifier's tab layout: processing, gear, stats,
 * refinement, mastery and orders. Slot order is process 0-4 (input, spare, catalyst, stabilizer,
 * output), gear 5-9 (battery cell, coil, board, matrix, pattern), refinement consumable 10,
 * refinement display 11, player inventory 12-38, hotbar 39-47 and drive bays 48-50.
 */
public class ResonanceCalibratorMenu extends MasteryMachineMenu<ResonanceCalibratorBlockEntity> {
    private static final int DATA_COUNT = ResonanceCalibratorBlockEntity.DATA_COUNT;
    private static final int GEAR_SLOT_START = ResonanceCalibratorBlockEntity.PROCESS_SLOT_COUNT;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + ResonanceCalibratorBlockEntity.GEAR_SLOT_COUNT;

    /** Client side: the buffer holds the block position, then the traits. */
    public ResonanceCalibratorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos(), ResonanceCalibratorBlockEntity.class,
                "a Resonance Calibrator"), new SimpleContainerData(DATA_COUNT), MachineTraits.STREAM_CODEC.decode(data));
    }

    public ResonanceCalibratorMenu(int id, Inventory inventory, ResonanceCalibratorBlockEntity calibrator, ContainerData data) {
        this(id, inventory, calibrator, data, calibrator.machineTraits());
    }

    private ResonanceCalibratorMenu(int id, Inventory inventory, ResonanceCalibratorBlockEntity calibrator, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.RESONANCE_CALIBRATOR.get(), id, inventory, calibrator, data, DATA_COUNT, machineTraits,
                ResonanceCalibratorBlock.class, REFINEMENT_CONSUMABLE_SLOT,
                ResonanceCalibratorBlockEntity.DATA_MACHINE_PROGRESSION_START);
        ItemStackHandler process = calibrator.getProcessInventory();
        for (int slot = 0; slot < ResonanceCalibratorBlockEntity.PROCESS_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(process, slot, 44 + slot * 18, 40, shownOnTab(TAB_PROCESSING)));
        }
        ItemStackHandler gear = calibrator.getGearInventory();
        for (int slot = 0; slot < ResonanceCalibratorBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 26 + slot * 18, 48, shownOnTab(TAB_GEAR)));
        }
        addSharedSlots(inventory);
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return machine.effectiveStats();
    }

    @Override
    protected boolean unlockPassiveNode(MegaPassiveNode passiveNode) {
        return machine.unlockPassiveNode(passiveNode);
    }

    /** Parts go to the gear on the Gear tab, the rest to the process slots. */
    @Override
    protected boolean moveIntoMachine(ItemStack stack) {
        return moveToGearOrInputs(stack, GEAR_SLOT_START, GEAR_SLOT_START);
    }
}
