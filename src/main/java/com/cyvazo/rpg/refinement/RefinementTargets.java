package com.cyvazo.rpg.refinement;

import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.item.MachineBlockItem;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierEligibilityProfile;
import com.cyvazo.rpg.ModifierEligibilityProfiles;
import com.cyvazo.rpg.PhaseArrayRules;
import com.cyvazo.rpg.jewel.JewelColour;
import com.cyvazo.rpg.unique.UniqueDefinition;
import com.cyvazo.rpg.unique.UniqueItems;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * What each kind of item allows. Gear (machines, parts, battery cells, jewels) can be refined,
 * corrupted, mirrored and phased; a job chip (a stack carrying a work order; a blank chip carries
 * none) takes the Chaos reroll, corruption and the Mirror but never the Phase Array; a unique can be corrupted but neither mirrored nor phased,
 * and as UNIQUE rarity it refuses every other currency. A corrupted item takes nothing more, and a
 * Mirrored copy is locked against every refinement, the Mirror included.
 */
public final class RefinementTargets {
    private RefinementTargets() {
    }

    /**
     * The stack's traits; never null. A unique that was never rolled reads its lines at their lowest,
     * anything else without traits reads EMPTY.
     */
    public static MachineTraits storedTraits(ItemStack stack) {
        MachineTraits traits = stack.get(ModDataComponents.MACHINE_TRAITS.get());
        if (traits != null) {
            return traits;
        }
        UniqueDefinition unique = UniqueItems.definition(stack);
        return unique == null ? MachineTraits.EMPTY : unique.baseTraits();
    }

    /**
     * Writes the traits component. A job chip's conditions are written through
     * JobChipItem.setConditions instead, so that its bounty and listed rewards follow them.
     */
    public static void setTraits(ItemStack stack, MachineTraits traits) {
        stack.set(ModDataComponents.MACHINE_TRAITS.get(), traits);
    }

    public static boolean isMirrored(ItemStack stack) {
        return stack.has(ModDataComponents.MIRRORED.get());
    }

    public static boolean isCorrupted(ItemStack stack) {
        return storedTraits(stack).isCorrupted();
    }

    /** A gear item or a job chip with an order, neither Mirrored nor corrupted. */
    public static boolean canRefine(ItemStack stack) {
        if (stack.isEmpty() || isMirrored(stack) || isCorrupted(stack)) {
            return false;
        }
        return stack.has(ModDataComponents.WORK_ORDER.get()) || isGear(stack.getItem());
    }

    /** Whatever can be refined can be corrupted, once. */
    public static boolean canCorrupt(ItemStack stack) {
        return canRefine(stack);
    }

    /** A refinable item that is no unique; a Mirrored copy is never a source, so mirroring is one generation deep. */
    public static boolean canMirror(ItemStack stack) {
        return canRefine(stack) && !UniqueItems.isUnique(stack);
    }

    /**
     * Gear the Phase Array takes into its target and donor slots. Job chips and uniques stay out; a
     * Mirrored or corrupted copy still fits the slot, and the Cradle reports it locked.
     */
    public static boolean canPhase(ItemStack stack) {
        return !stack.isEmpty() && isGear(stack.getItem()) && !UniqueItems.isUnique(stack)
                && !stack.has(ModDataComponents.WORK_ORDER.get());
    }

    /**
     * The pool the stack's affixes roll from, or null when it rolls none (uniques, blank chips and
     * anything that is no gear). A part without a pool of its own rolls its machine's.
     */
    @Nullable
    public static ModifierEligibilityProfile eligibilityProfile(ItemStack stack) {
        Item item = stack.getItem();
        if (stack.isEmpty() || UniqueItems.isUnique(stack)) {
            return null;
        }
        WorkOrder order = stack.get(ModDataComponents.WORK_ORDER.get());
        if (order != null) {
            return WorkOrderConditions.profile(order);
        }
        if (item instanceof BatteryCellItem) {
            return ModifierEligibilityProfiles.BATTERY_CELL;
        }
        if (item instanceof MachinePartItem part) {
            ModifierEligibilityProfile own = profile(part.partType().name());
            return own != null ? own : machineProfile(part.machineType());
        }
        if (item instanceof MachineBlockItem machine) {
            return machineProfile(machine.machineType());
        }
        return jewel(item) ? profile(BuiltInRegistries.ITEM.getKey(item).getPath()) : null;
    }

    /**
     * The stage the item counts as: a unique's slot stage, a job chip's order stage, stage 8 for the
     * Phase Array's own parts, a jewel's cut stage, otherwise the part's or machine's stage.
     * EXALT needs stage 8.
     */
    public static int componentStage(ItemStack stack) {
        if (UniqueItems.isUnique(stack)) {
            return UniqueItems.slotStage(stack);
        }
        if (stack.getItem() instanceof MachineBlockItem machine
                && (machine.machineType() == MachineType.PHASE_COIL || machine.machineType() == MachineType.PHASE_EMITTER)) {
            return PhaseArrayRules.PART_STAGE;
        }
        return modifierRollComponentStage(stack);
    }

    /** The stage that caps the tiers the stack's affixes roll at. */
    public static int modifierRollComponentStage(ItemStack stack) {
        Item item = stack.getItem();
        WorkOrder order = stack.get(ModDataComponents.WORK_ORDER.get());
        if (order != null) {
            return WorkOrder.tierStage(order.tier());
        }
        if (jewel(item)) {
            return JewelColour.COMPONENT_STAGE;
        }
        if (item instanceof MachineBlockItem machine
                && (machine.machineType() == MachineType.PHASE_COIL || machine.machineType() == MachineType.PHASE_EMITTER)) {
            return PhaseArrayRules.PART_STAGE;
        }
        return CraftedTraitOutputs.componentStage(stack);
    }

    private static boolean isGear(Item item) {
        return item instanceof MachinePartItem || item instanceof BatteryCellItem || item instanceof MachineBlockItem
                || jewel(item);
    }

    /** A jewel's pool shares its item id, as each colour names its profile after its item. */
    private static boolean jewel(Item item) {
        return JewelColour.forProfile(BuiltInRegistries.ITEM.getKey(item).getPath()) != null;
    }

    @Nullable
    private static ModifierEligibilityProfile profile(String id) {
        String wanted = id.toLowerCase(Locale.ROOT);
        for (ModifierEligibilityProfile profile : ModifierEligibilityProfiles.allProfiles()) {
            if (profile.id().equals(wanted)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * A machine's own pool, or the pool of the machines it works like: worked machines roll the
     * crusher's, fired ones the furnace's, generators the solar panel's, the chassis the cell's and
     * tanks the pump's. Tools roll none.
     */
    @Nullable
    private static ModifierEligibilityProfile machineProfile(MachineType type) {
        ModifierEligibilityProfile own = profile(type.name());
        if (own != null) {
            return own;
        }
        return switch (type) {
            case COMPONENT_RECYCLER, BATTERY_ASSEMBLER, RESONANCE_CALIBRATOR, MINERS_COMPANION, FORESTRY_COMPANION ->
                    ModifierEligibilityProfiles.CRUSHER;
            case ELECTRIC_FURNACE, ALLOY_FURNACE, METAL_PRESS, MELTER, COAL_GASIFIER, STEAM_METHANE_REFORMER,
                 AMMONIA_SYNTHESIZER -> ModifierEligibilityProfiles.FURNACE;
            case SOLID_FUEL_BURNER, BIO_GENERATOR, SOLAR_ARRAY_CONTROLLER, POTENTIAL_REACTOR, CORROSION_CELL,
                 VACUUM_COLLAPSE_GENERATOR, SYNGAS_COMBUSTOR, AMMONIA_FUEL_CELL, CAVITATION_GENERATOR ->
                    ModifierEligibilityProfiles.SOLAR_PANEL;
            case BATTERY_CHASSIS -> ModifierEligibilityProfiles.BATTERY_CELL;
            case FLUID_TANK, COMPRESSOR_TANK -> ModifierEligibilityProfiles.FLUID_PUMP;
            default -> null;
        };
    }
}
