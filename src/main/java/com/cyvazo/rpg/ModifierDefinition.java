package com.cyvazo.rpg;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.RandomSource;

/**
 * A modifier that can appear on traits: its id and mod group, where it sits, the stat line it
 * writes and the value range of each tier. Tier 1 is the first range. An untiered definition has a
 * single range and its rolls carry tier 0.
 *
 * @param rollWeight relative chance against the other definitions of a pool
 */
public record ModifierDefinition(String id,
                                 String modGroup,
                                 ModifierSlot slot,
                                 MachineStat stat,
                                 ModifierOperation operation,
                                 List<ModifierValueRange> tierRanges,
                                 int rollWeight,
                                 Set<ModifierFlag> flags) {
    public static final int DEFAULT_ROLL_WEIGHT = 100;

    public ModifierDefinition {
        tierRanges = List.copyOf(tierRanges);
        flags = Set.copyOf(flags);
    }

    public static ModifierDefinition rollable(String id, String modGroup, ModifierSlot slot, MachineStat stat,
                                              ModifierOperation operation, List<ModifierValueRange> tierRanges) {
        return new ModifierDefinition(id, modGroup, slot, stat, operation, tierRanges, DEFAULT_ROLL_WEIGHT,
                EnumSet.of(ModifierFlag.CAN_ROLL));
    }

    public static ModifierDefinition rollableUntiered(String id, String modGroup, ModifierSlot slot, MachineStat stat,
                                                      ModifierOperation operation, ModifierValueRange range) {
        return new ModifierDefinition(id, modGroup, slot, stat, operation, List.of(range), DEFAULT_ROLL_WEIGHT,
                EnumSet.of(ModifierFlag.CAN_ROLL, ModifierFlag.UNTIERED));
    }

    public ModifierDefinition withRollWeight(int weight) {
        return new ModifierDefinition(id, modGroup, slot, stat, operation, tierRanges, weight, flags);
    }

    public boolean isTiered() {
        return !flags.contains(ModifierFlag.UNTIERED);
    }

    /** Rolls a value at the tier, clamped to the tiers there are; untiered rolls ignore it. */
    public MachineModifier roll(int tier, RandomSource random) {
        int index = isTiered() ? Math.clamp(tier, 1, tierRanges.size()) - 1 : 0;
        ModifierValueRange range = tierRanges.get(index);
        return new MachineModifier(id, modGroup, slot, stat, operation, isTiered() ? index + 1 : 0, range,
                range.roll(random), List.of());
    }
}
