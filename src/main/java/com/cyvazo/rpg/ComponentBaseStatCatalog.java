package com.cyvazo.rpg;

import com.cyvazo.content.affixsorter.RuleCoreMaterial;
import com.cyvazo.content.energy.FuelTankMaterial;
import com.cyvazo.rpg.refinement.RefinementTargets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * What an installed part adds to its machine: the part's base stats by item id, its implicit lines,
 * and the affixes rolled on it. The attribute affixes (CONTROL, DRIVE, RESERVE) are left to
 * applyAttributeAffixes, which machines call after the passive attributes. Every line is labelled
 * with the part's name in the stat breakdown.
 */
public final class ComponentBaseStatCatalog {
    private static final Set<MachineStat> ATTRIBUTES = Set.of(MachineStat.CONTROL, MachineStat.DRIVE,
            MachineStat.RESERVE);

    /** Base stats by item id: servos speed a machine up, pumps move fluid and waste less of it. */
    private static final Map<String, List<MachineModifier>> BASE = Map.of(
            "steel_servo", List.of(speed(25)),
            "titanium_servo", List.of(speed(30)),
            "tungstensteel_servo", List.of(speed(35)),
            "exotic_servo", List.of(speed(40)),
            "osmium_fluid_pump", pump(100, 0),
            "titanium_fluid_pump", pump(250, 5),
            "tungstensteel_fluid_pump", pump(500, 10),
            "exotic_fluid_pump", pump(1_000, 20));

    private ComponentBaseStatCatalog() {
    }

    public static void applyEffectiveContribution(MachineStatAccumulator stats, ItemStack part) {
        if (part.isEmpty()) {
            return;
        }
        Component source = part.getHoverName();
        for (MachineModifier modifier : baseModifiers(part)) {
            stats.apply(source, modifier);
        }
        for (MachineModifier modifier : partTraits(part).activeModifiers()) {
            if (!ATTRIBUTES.contains(modifier.stat())) {
                stats.apply(source, modifier);
            }
        }
    }

    public static void applyAttributeAffixes(MachineStatAccumulator stats, ItemStack part) {
        if (part.isEmpty()) {
            return;
        }
        Component source = part.getHoverName();
        for (MachineModifier modifier : partTraits(part).activeModifiers()) {
            if (ATTRIBUTES.contains(modifier.stat())) {
                stats.apply(source, modifier);
            }
        }
    }

    private static List<MachineModifier> baseModifiers(ItemStack part) {
        String id = BuiltInRegistries.ITEM.getKey(part.getItem()).getPath();
        List<MachineModifier> modifiers = new ArrayList<>(BASE.getOrDefault(id, List.of()));
        // Implicit parts are built fresh so config-backed values such as rule capacity stay current.
        for (RuleCoreMaterial material : RuleCoreMaterial.values()) {
            if (material.itemId().equals(id)) {
                modifiers.addAll(MachineImplicitCatalog.ruleCore(material).traits().modifiers());
            }
        }
        for (FuelTankMaterial material : FuelTankMaterial.values()) {
            if (material.itemId().equals(id)) {
                modifiers.addAll(MachineImplicitCatalog.fuelTank(material).traits().modifiers());
            }
        }
        return modifiers;
    }

    /**
     * The traits rolled on the part. They are the only MachineTraits value a stack carries, so this
     * finds them among the stack's components; an unrolled unique reads its lines at their lowest,
     * any other unrolled part reads EMPTY.
     */
    private static MachineTraits partTraits(ItemStack part) {
        for (DataComponentType<?> type : part.getComponents().keySet()) {
            if (part.get(type) instanceof MachineTraits traits) {
                return traits;
            }
        }
        return RefinementTargets.storedTraits(part);
    }

    private static MachineModifier speed(double percent) {
        return new MachineModifier(ModifierSlot.IMPLICIT, MachineStat.PROCESSING_SPEED,
                ModifierOperation.INCREASED_PERCENT, percent);
    }

    private static List<MachineModifier> pump(int transfer, int saving) {
        return List.of(
                new MachineModifier(ModifierSlot.IMPLICIT, MachineStat.FLUID_TRANSFER, ModifierOperation.ADD, transfer),
                new MachineModifier(ModifierSlot.IMPLICIT, MachineStat.FLUID_USAGE,
                        ModifierOperation.DECREASED_PERCENT, saving));
    }
}
