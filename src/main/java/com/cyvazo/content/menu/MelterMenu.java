package com.cyvazo.content.menu;

import com.cyvazo.content.block.MelterBlock;
import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.purge.FluidPurgeSupport;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MegaPassiveNode;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Melter's panel, in the Identifier's tab layout: processing, gear, stats, refinement,
 * mastery and orders. Slot order is process 0-1, gear 2-6, refinement consumable 7, refinement
 * display 8, player inventory 9-35, hotbar 36-44 and drive bays 45-47.
 */
public class MelterMenu extends MasteryMachineMenu<MelterBlockEntity> {
    private static final int DATA_COUNT = MelterBlockEntity.DATA_COUNT;
    private static final int GEAR_SLOT_START = 2;
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + MelterBlockEntity.GEAR_SLOT_COUNT;

    /** Client side: the buffer holds the block position, then the traits. */
    public MelterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos(), MelterBlockEntity.class, "a Melter"),
                new SimpleContainerData(DATA_COUNT), MachineTraits.STREAM_CODEC.decode(data));
    }

    public MelterMenu(int id, Inventory inventory, MelterBlockEntity melter, ContainerData data) {
        this(id, inventory, melter, data, melter.machineTraits());
    }

    private MelterMenu(int id, Inventory inventory, MelterBlockEntity melter, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.MELTER.get(), id, inventory, melter, data, DATA_COUNT, machineTraits, MelterBlock.class,
                REFINEMENT_CONSUMABLE_SLOT, MelterBlockEntity.DATA_MACHINE_PROGRESSION_START);
        ItemStackHandler process = melter.getProcessInventory();
        addSlot(new MachineSlot(process, 0, 62, 40, shownOnTab(TAB_PROCESSING)));
        addSlot(new MachineSlot(process, 1, 80, 40, shownOnTab(TAB_PROCESSING)));
        ItemStackHandler gear = melter.getGearInventory();
        for (int slot = 0; slot < MelterBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 44 + slot * 18, 48, shownOnTab(TAB_GEAR)));
        }
        addSharedSlots(inventory);
    }

    /** The input tank's contents, from the synced fluid and amount. */
    public FluidStack inputFluid() {
        Fluid fluid = BuiltInRegistries.FLUID.byId(data.get(MelterBlockEntity.DATA_INPUT_FLUID_ID) - 1);
        return new FluidStack(fluid == null ? Fluids.EMPTY : fluid, data.get(MelterBlockEntity.DATA_INPUT_FLUID));
    }

    /** The heat slider, 0 to 100. */
    public int heatSlider() {
        return data.get(MelterBlockEntity.DATA_SLIDER);
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return machine.effectiveStats();
    }

    /** The heat slider and the tank purge, before the passive nodes. */
    @Override
    protected boolean clickMachineButton(Player player, int id) {
        return HeatSliderSupport.handle(player, id, machine::setHeatSlider)
                || FluidPurgeSupport.handleMenuButton(player, machine, id) || super.clickMachineButton(player, id);
    }

    @Override
    protected boolean unlockPassiveNode(MegaPassiveNode passiveNode) {
        return machine.unlockPassiveNode(passiveNode);
    }

    /** Parts go to the gear on the Gear tab, the rest to the crucible. */
    @Override
    protected boolean moveIntoMachine(ItemStack stack) {
        return moveToGearOrInputs(stack, GEAR_SLOT_START, GEAR_SLOT_START);
    }
}
