/*
 * Builds the Crusher's panel on the tab layout shared with the mastery-tree menus, and reads its
 * processing state back from the synced data for the screen. The input and output slots show on
 * the Processing tab, the cell and crush head on the Gear tab, and addSharedSlots appends
 * everything from the refinement slots onward. Both constructors finish in the private one; the
 * client decodes the block position and then the traits, and the server takes the traits from the
 * block entity. Passive-node unlocks and the stat breakdown go straight to the block entity.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.block.CrusherBlock;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MegaPassiveNode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Crusher's panel, in the Identifier's tab layout: processing, gear, stats, refinement,
 * mastery, orders and jewels. Slot order is input 0, output 1, battery cell 2, crush head 3,
 * refinement consumable 4, refinement display 5, player inventory 6-32, hotbar 33-41, drive bays
 * 42-44 and jewel sockets 45-57.
 */
public class CrusherMenu extends MasteryTreeMachineMenu<CrusherBlockEntity> {
    private static final int DATA_COUNT = CrusherBlockEntity.DATA_COUNT;
    /**
     * These indices match the order of the addSlot calls in the constructor: input 0, output 1,
     * cell 2, head 3.
     */
    private static final int INPUT_SLOT = 0;
    private static final int CELL_SLOT = 2;
    private static final int HEAD_SLOT = 3;
    /**
     * This only holds if addSharedSlots adds the refinement consumable first, right after the four
     * machine slots.
     */
    private static final int REFINEMENT_CONSUMABLE_SLOT = 4;

    /** Client side: the buffer holds the block position, then the traits. */
    public CrusherMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        // The position is read before the traits, matching how the buffer was written.
        this(id, inventory, blockEntity(inventory, data.readBlockPos(), CrusherBlockEntity.class, "a Crusher"),
                new SimpleContainerData(DATA_COUNT), MachineTraits.STREAM_CODEC.decode(data));
    }

    public CrusherMenu(int id, Inventory inventory, CrusherBlockEntity crusher, ContainerData data) {
        this(id, inventory, crusher, data, crusher.machineTraits());
    }

    private CrusherMenu(int id, Inventory inventory, CrusherBlockEntity crusher, ContainerData data,
            MachineTraits machineTraits) {
        // The progression start index tells the base menu where the mastery fields sit in the
        // synced data.
        super(ModMenus.CRUSHER.get(), id, inventory, crusher, data, DATA_COUNT, machineTraits, CrusherBlock.class,
                REFINEMENT_CONSUMABLE_SLOT, CrusherBlockEntity.DATA_MACHINE_PROGRESSION_START);
        ItemStackHandler crusherInventory = crusher.getInventory();
        addSlot(new MachineSlot(crusherInventory, CrusherBlockEntity.SLOT_INPUT, 56, 40, shownOnTab(TAB_PROCESSING)));
        addSlot(new MachineSlot(crusherInventory, CrusherBlockEntity.SLOT_OUTPUT, 116, 40, shownOnTab(TAB_PROCESSING)));
        addSlot(new MachineSlot(crusherInventory, CrusherBlockEntity.SLOT_BATTERY_CELL, 62, 48, shownOnTab(TAB_GEAR)));
        addSlot(new MachineSlot(crusherInventory, CrusherBlockEntity.SLOT_CRUSH_HEAD, 98, 48, shownOnTab(TAB_GEAR)));
        addSharedSlots(inventory);
    }

    // ---- processing values, from the synced data ----

    /** The -1 progress sentinel of an instant finish shows a full bar. */
    public float processingProgress() {
        if (data.get(CrusherBlockEntity.DATA_PROGRESS) == -1) {
            return 1.0F;
        }
        // A zero or negative maximum gives an empty bar rather than a division by zero; otherwise
        // the ratio is clamped, so progress 30 of 120 ticks shows 0.25 and progress past the
        // maximum shows 1.0.
        int max = data.get(CrusherBlockEntity.DATA_PROCESSING_TICKS);
        return max <= 0 ? 0.0F : Mth.clamp((float) data.get(CrusherBlockEntity.DATA_PROGRESS) / max, 0.0F, 1.0F);
    }

    public int energy() {
        return data.get(CrusherBlockEntity.DATA_ENERGY);
    }

    public int energyCapacity() {
        return data.get(CrusherBlockEntity.DATA_ENERGY_CAPACITY);
    }

    public int energyPerTick() {
        return data.get(CrusherBlockEntity.DATA_ENERGY_PER_TICK);
    }

    public int statusCode() {
        return data.get(CrusherBlockEntity.DATA_STATUS);
    }

    public int processingLevel() {
        return data.get(CrusherBlockEntity.DATA_PROCESSING_LEVEL);
    }

    @Override
    public int workOrderStage() {
        return data.get(CrusherBlockEntity.DATA_STAGE);
    }

    @Override
    public MachineStatAccumulator breakdownStats() {
        return machine.effectiveStats();
    }

    @Override
    protected boolean unlockPassiveNode(MegaPassiveNode passiveNode) {
        return machine.unlockPassiveNode(passiveNode);
    }

    /** Cells and heads go to the gear, anything else to the input. */
    @Override
    protected boolean moveIntoMachine(ItemStack stack) {
        // Cells are checked before heads, and each kind goes to exactly one slot through the range
        // [slot, slot + 1); the output slot is never a shift-click target.
        if (BatteryCellItem.isBatteryCell(stack)) {
            return moveItemStackTo(stack, CELL_SLOT, CELL_SLOT + 1, false);
        } else if (CrusherBlockEntity.isCrushHead(stack)) {
            return moveItemStackTo(stack, HEAD_SLOT, HEAD_SLOT + 1, false);
        }
        return moveItemStackTo(stack, INPUT_SLOT, INPUT_SLOT + 1, false);
    }
}
