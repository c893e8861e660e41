package com.cyvazo.content.menu;

import com.cyvazo.content.block.FurnaceBlock;
import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MegaPassiveNode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Furnace's panel, in the Identifier's tab layout: processing, gear, stats, refinement,
 * mastery, orders and jewels, plus the heat slider. Slot order follows the furnace's inventory:
 * lane inputs 0-3, cell or fuel 4, lane outputs 5-8; then the Heat Core 9, refinement consumable 10,
 * refinement display 11, player inventory 12-38, hotbar 39-47, drive bays 48-50 and jewel sockets
 * 51-63. Lanes the chassis lacks stay hidden.
 */
public class FurnaceMenu extends MasteryTreeMachineMenu<FurnaceBlockEntity> {
    private static final int DATA_COUNT = FurnaceBlockEntity.DATA_COUNT;
    private static final int CELL_OR_FUEL_SLOT = FurnaceBlockEntity.SLOT_CELL_OR_FUEL;
    private static final int HEAT_CORE_SLOT = FurnaceBlockEntity.SLOT_COUNT;
    private static final int REFINEMENT_CONSUMABLE_SLOT = HEAT_CORE_SLOT + 1;

    /** Client side: the buffer holds the block position, then the traits. */
    public FurnaceMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, blockEntity(inventory, data.readBlockPos(), FurnaceBlockEntity.class, "a Furnace"),
                new SimpleContainerData(DATA_COUNT), MachineTraits.STREAM_CODEC.decode(data));
    }

    public FurnaceMenu(int id, Inventory inventory, FurnaceBlockEntity furnace, ContainerData data) {
        this(id, inventory, furnace, data, furnace.machineTraits());
    }

    private FurnaceMenu(int id, Inventory inventory, FurnaceBlockEntity furnace, ContainerData data,
            MachineTraits machineTraits) {
        super(ModMenus.FURNACE.get(), id, inventory, furnace, data, DATA_COUNT, machineTraits, FurnaceBlock.class,
                REFINEMENT_CONSUMABLE_SLOT, FurnaceBlockEntity.DATA_MACHINE_PROGRESSION_START);
        ItemStackHandler furnaceInventory = furnace.getInventory();
        for (int lane = 0; lane < FurnaceBlockEntity.LANES; lane++) {
            int shown = lane;
            addSlot(new MachineSlot(furnaceInventory, lane, 44 + lane * 18, 30,
                    () -> selectedTab() == TAB_PROCESSING && shown < furnace.activeProcessingSlots()));
        }
        // A fuel-fired furnace stokes slot 4 on the processing tab; an electric one holds its cell as gear.
        addSlot(new MachineSlot(furnaceInventory, CELL_OR_FUEL_SLOT, 26, 66,
                () -> selectedTab() == (furnace.chassis().electric() ? TAB_GEAR : TAB_PROCESSING)));
        for (int lane = 0; lane < FurnaceBlockEntity.LANES; lane++) {
            int shown = lane;
            addSlot(new MachineSlot(furnaceInventory, FurnaceBlockEntity.FIRST_OUTPUT + lane, 44 + lane * 18, 66,
                    () -> selectedTab() == TAB_PROCESSING && shown < furnace.activeProcessingSlots()));
        }
        addSlot(new MachineSlot(furnace.getGearInventory(), FurnaceBlockEntity.SLOT_HEAT_CORE, 98, 48,
                shownOnTab(TAB_GEAR)));
        addSharedSlots(inventory);
    }

    // ---- processing values, from the synced data ----

    /** The furthest lane's work done, in ticks. */
    public int progress() {
        return data.get(FurnaceBlockEntity.DATA_PROGRESS);
    }

    public int energy() {
        return data.get(FurnaceBlockEntity.DATA_ENERGY);
    }

    public int energyCapacity() {
        return data.get(FurnaceBlockEntity.DATA_ENERGY_CAPACITY);
    }

    /** The hottest lane's temperature. */
    public int heat() {
        return data.get(FurnaceBlockEntity.DATA_HEAT);
    }

    public int maxHeat() {
        return data.get(FurnaceBlockEntity.DATA_MAX_HEAT);
    }

    /** The heat slider, 0 to 100. */
    public int heatSlider() {
        return data.get(FurnaceBlockEntity.DATA_SLIDER);
    }

    public int nitrogen() {
        return data.get(FurnaceBlockEntity.DATA_NITROGEN);
    }

    /** How much of the current fuel item is left, 0 to 1; 0 while nothing burns. */
    public float burnProgress() {
        int duration = data.get(FurnaceBlockEntity.DATA_BURN_DURATION);
        return duration <= 0 ? 0.0F : Mth.clamp((float) data.get(FurnaceBlockEntity.DATA_BURN_TIME) / duration, 0.0F, 1.0F);
    }

    public int lanes() {
        return data.get(FurnaceBlockEntity.DATA_LANES);
    }

    @Override
    public int workOrderStage() {
        return data.get(FurnaceBlockEntity.DATA_STAGE);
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

    /** Heat and Kiln Cores go to the gear slot, cells and fuel to slot 4, smeltables to the lanes. */
    @Override
    protected boolean moveIntoMachine(ItemStack stack) {
        if (getSlot(HEAT_CORE_SLOT).mayPlace(stack)) {
            return moveItemStackTo(stack, HEAT_CORE_SLOT, HEAT_CORE_SLOT + 1, false);
        } else if (getSlot(CELL_OR_FUEL_SLOT).mayPlace(stack)) {
            return moveItemStackTo(stack, CELL_OR_FUEL_SLOT, CELL_OR_FUEL_SLOT + 1, false);
        }
        return moveItemStackTo(stack, 0, machine.activeProcessingSlots(), false);
    }
}
