/*
 * Builds the Alloy Furnace panel on the shared mastery-machine menu, adding the process and gear
 * slots and handing the shared slots, tabs and progression to the base class. The server passes
 * the furnace's own traits, while the client decodes them from the opening buffer after the block
 * position. Button presses go to the heat slider first and then to the base class, and
 * shift-clicks into the furnace are routed between gear and hoppers.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.block.AlloyFurnaceBlock;
import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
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
 * The Alloy Furnace's panel, in the Identifier's tab layout: processing, gear, stats, refinement,
 * mastery and orders. Slot order is hoppers 0-3, alloy 4, gear 5-8, refinement consumable 9,
 * refinement display 10, player inventory 11-37, hotbar 38-46 and drive bays 47-49.
 */
public class AlloyFurnaceMenu extends MasteryMachineMenu<AlloyFurnaceBlockEntity> {
    private static final int DATA_COUNT = AlloyFurnaceBlockEntity.DATA_COUNT;
    private static final int GEAR_SLOT_START = AlloyFurnaceBlockEntity.PROCESS_SLOT_COUNT;
    /**
     * With five process slots and four gear slots this is 5 + 4 = 9, matching the documented slot
     * order.
     */
    private static final int REFINEMENT_CONSUMABLE_SLOT = GEAR_SLOT_START + AlloyFurnaceBlockEntity.GEAR_SLOT_COUNT;

    /** Client side: the buffer holds the block position, then the traits. */
    public AlloyFurnaceMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        // The block position must be read before the traits, in the order the buffer was written.
        this(id, inventory, blockEntity(inventory, data.readBlockPos(), AlloyFurnaceBlockEntity.class,
                "an Alloy Furnace"), new SimpleContainerData(DATA_COUNT), MachineTraits.STREAM_CODEC.decode(data));
    }

    public AlloyFurnaceMenu(int id, Inventory inventory, AlloyFurnaceBlockEntity furnace, ContainerData data) {
        this(id, inventory, furnace, data, furnace.machineTraits());
    }

    private AlloyFurnaceMenu(int id, Inventory inventory, AlloyFurnaceBlockEntity furnace, ContainerData data,
            MachineTraits machineTraits) {
        // The base class receives the block class for its validity check and the index where this
        // machine's progression values start in the synced data.
        super(ModMenus.ALLOY_FURNACE.get(), id, inventory, furnace, data, DATA_COUNT, machineTraits,
                AlloyFurnaceBlock.class, REFINEMENT_CONSUMABLE_SLOT,
                AlloyFurnaceBlockEntity.DATA_MACHINE_PROGRESSION_START);
        ItemStackHandler process = furnace.getProcessInventory();
        for (int slot = 0; slot < AlloyFurnaceBlockEntity.PROCESS_SLOT_COUNT; slot++) {
            // The output slot gets an extra 18-pixel gap: with the output at 4, its x is 44 + 72 +
            // 18 = 134.
            addSlot(new MachineSlot(process, slot, 44 + slot * 18 + (slot == AlloyFurnaceBlockEntity.SLOT_OUTPUT ? 18 : 0),
                    40, shownOnTab(TAB_PROCESSING)));
        }
        ItemStackHandler gear = furnace.getGearInventory();
        for (int slot = 0; slot < AlloyFurnaceBlockEntity.GEAR_SLOT_COUNT; slot++) {
            addSlot(new MachineSlot(gear, slot, 44 + slot * 18, 48, shownOnTab(TAB_GEAR)));
        }
        // Must come after the process and gear slots, so the refinement, player and drive-bay
        // slots get the indices the class comment lists.
        addSharedSlots(inventory);
    }

    /** The heat slider, 0 to 100. */
    public int heatSlider() {
        // Reads the synced value, so the client sees the server's setting.
        return data.get(AlloyFurnaceBlockEntity.DATA_SLIDER);
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return machine.effectiveStats();
    }

    /** The heat slider, before the passive nodes. */
    @Override
    protected boolean clickMachineButton(Player player, int id) {
        // A button the heat slider does not claim falls through to the base class, which handles
        // the passive-node buttons.
        return HeatSliderSupport.handle(player, id, machine::setHeatSlider) || super.clickMachineButton(player, id);
    }

    @Override
    protected boolean unlockPassiveNode(MegaPassiveNode passiveNode) {
        return machine.unlockPassiveNode(passiveNode);
    }

    /** Parts go to the gear on the Gear tab, the rest to the hoppers. */
    @Override
    protected boolean moveIntoMachine(ItemStack stack) {
        // Passing the output slot as the limit keeps shift-clicked items out of the alloy output.
        return moveToGearOrInputs(stack, GEAR_SLOT_START, AlloyFurnaceBlockEntity.SLOT_OUTPUT);
    }
}
