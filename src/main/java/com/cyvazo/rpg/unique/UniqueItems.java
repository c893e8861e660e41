/*
 * Keeps a fixed catalogue of unique machine parts and battery cells, each with a stage and two
 * stat lines given as min-max ranges, and maps an item stack back to its entry. A stack resolves
 * only when its item is registered under this mod's namespace and its registry path equals a
 * catalogue id. definition() does that lookup, and isUnique() and slotStage() are thin views over
 * it. Entries are built once through part() and cell(), which differ only in the part type (none
 * for cells) and the machine type each fills in.
 */
package com.cyvazo.rpg.unique;

import static com.cyvazo.rpg.unique.UniqueDefinition.line;

import com.cyvazo.CyvaZo;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierOperation;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The catalogue of uniques, found by item id. The three odd battery cells (the shipwreck anode,
 * the bastion coin stack and the potato) are registered with the other cells; the rest are parts.
 */
public final class UniqueItems {
    /**
     * Eleven entries: eight parts, then three cells. Every id is distinct, so definition() never
     * has to choose between matches. List.of makes the list unmodifiable, so handing it out from
     * all() cannot let callers change the catalogue.
     */
    private static final List<UniqueDefinition> ALL = List.of(
            // A Stage 3 head that works one Processing Level above its stage.
            part("trial_vault_tempered_pawl", MachinePartType.DISASSEMBLY_HEAD, MachineType.COMPONENT_RECYCLER, 3,
                    MachineStat.PROCESSING_LEVEL, ModifierOperation.ADD, 1, 1,
                    MachineStat.PROCESSING_SPEED, ModifierOperation.INCREASED_PERCENT, 15, 25),
            part("trial_vault_escapement", MachinePartType.SERVO, MachineType.METAL_PRESS, 4,
                    MachineStat.PROCESSING_SPEED, ModifierOperation.INCREASED_PERCENT, 30, 45,
                    MachineStat.ENERGY_USAGE, ModifierOperation.DECREASED_PERCENT, 5, 10),
            // Worn teeth bite lightly: less power drawn, more ore left whole.
            part("mineshaft_worn_pick_jaw", MachinePartType.CRUSH_HEAD, MachineType.CRUSHER, 2,
                    MachineStat.OUTPUT_AMOUNT, ModifierOperation.INCREASED_PERCENT, 10, 20,
                    MachineStat.ENERGY_USAGE, ModifierOperation.DECREASED_PERCENT, 5, 10),
            part("igloo_basement_thermostat", MachinePartType.HEAT_CORE, MachineType.FURNACE, 3,
                    MachineStat.HEAT_TRANSFER, ModifierOperation.INCREASED_PERCENT, 15, 25,
                    MachineStat.ENERGY_USAGE, ModifierOperation.DECREASED_PERCENT, 8, 12),
            part("fortress_heater_element", MachinePartType.HEAT_CORE, MachineType.FURNACE, 4,
                    MachineStat.MAX_TEMPERATURE, ModifierOperation.ADD, 100, 150,
                    MachineStat.HEAT_TRANSFER, ModifierOperation.INCREASED_PERCENT, 10, 20),
            part("crying_crucible", MachinePartType.ALLOY_CRUCIBLE, MachineType.ALLOY_FURNACE, 5,
                    MachineStat.OUTPUT_AMOUNT, ModifierOperation.INCREASED_PERCENT, 15, 25,
                    MachineStat.BATCH_SIZE, ModifierOperation.ADD, 1, 2),
            part("witch_bottle_reflux_pump", MachinePartType.FLUID_PUMP, MachineType.MELTER, 4,
                    MachineStat.FLUID_TRANSFER, ModifierOperation.INCREASED_PERCENT, 20, 35,
                    MachineStat.INSTANT_PROCESS_CHANCE, ModifierOperation.ADD, 2, 4),
            part("ancient_echo_control_board", MachinePartType.CONTROL_BOARD, MachineType.RESONANCE_CALIBRATOR, 6,
                    MachineStat.STABILITY, ModifierOperation.INCREASED_PERCENT, 10, 20,
                    MachineStat.BATCH_SIZE, ModifierOperation.ADD, 1, 1),
            // The cells' stages are their BatteryCellMaterial stages.
            cell("shipwreck_salt_zinc_anode", 1,
                    MachineStat.ENERGY_CAPACITY, ModifierOperation.INCREASED_PERCENT, 10, 20,
                    MachineStat.STABILITY, ModifierOperation.INCREASED_PERCENT, 10, 20),
            cell("bastion_coin_stack", 3,
                    MachineStat.ENERGY_TRANSFER, ModifierOperation.INCREASED_PERCENT, 20, 40,
                    MachineStat.ENERGY_CAPACITY, ModifierOperation.INCREASED_PERCENT, 5, 15),
            cell("potato_battery_cell", 0,
                    MachineStat.ENERGY_CAPACITY, ModifierOperation.INCREASED_PERCENT, 1, 5,
                    MachineStat.ENERGY_TRANSFER, ModifierOperation.INCREASED_PERCENT, 1, 5));

    /**
     * Only static lookups exist, so no instance is ever made.
     */
    private UniqueItems() {
    }

    /** Every unique, in catalogue order. */
    public static List<UniqueDefinition> all() {
        return ALL;
    }

    /**
     * Returns null for an empty stack, for an item from another namespace, or for a mod item whose
     * path no entry uses.
     */
    @Nullable
    public static UniqueDefinition definition(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // The registry key supplies both halves of the check below: its namespace and its path.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The namespace is checked before the path, so an item from another mod with the same
        // path, such as a potato_battery_cell, never matches.
        if (!CyvaZo.MODID.equals(key.getNamespace())) {
            return null;
        }
        // A linear scan over eleven entries that returns the first id equal to the path.
        for (UniqueDefinition definition : ALL) {
            if (definition.id().equals(key.getPath())) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Runs the full lookup, so it costs the same as definition().
     */
    public static boolean isUnique(ItemStack stack) {
        return definition(stack) != null;
    }

    /** The stage the unique counts as in its slot; 0 for anything else. */
    public static int slotStage(ItemStack stack) {
        // A unique cell reports its cell stage, for example 3 for bastion_coin_stack. Every
        // non-unique stack reports 0.
        UniqueDefinition definition = definition(stack);
        return definition == null ? 0 : definition.stage();
    }

    /**
     * The stat lines keep argument order: the first stat becomes the first line and the second
     * becomes the second. The id is passed to line() as well.
     */
    private static UniqueDefinition part(String id, MachinePartType part, MachineType machine, int stage,
                                         MachineStat first, ModifierOperation firstOperation, int firstMin, int firstMax,
                                         MachineStat second, ModifierOperation secondOperation, int secondMin,
                                         int secondMax) {
        return new UniqueDefinition(id, part, machine, stage, List.of(
                line(id, first, firstOperation, firstMin, firstMax),
                line(id, second, secondOperation, secondMin, secondMax)));
    }

    /**
     * The part type is always null here and the machine is always BATTERY_CELL. This null part
     * type is what sets a cell apart from a part entry.
     */
    private static UniqueDefinition cell(String id, int stage,
                                         MachineStat first, ModifierOperation firstOperation, int firstMin, int firstMax,
                                         MachineStat second, ModifierOperation secondOperation, int secondMin,
                                         int secondMax) {
        return new UniqueDefinition(id, null, MachineType.BATTERY_CELL, stage, List.of(
                line(id, first, firstOperation, firstMin, firstMax),
                line(id, second, secondOperation, secondMin, secondMax)));
    }
}
