package com.cyvazo.rpg.unique;

import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierDefinition;
import com.cyvazo.rpg.ModifierFlag;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.ModifierValueRange;
import com.cyvazo.rpg.Rarity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * One hand-made unique: the gear slot it takes, the machine it is made for, the stage it counts as
 * in that slot, and its fixed lines. Each line has a range; a unique's
 * traits carry one value per line, as IMPLICIT lines of UNIQUE rarity, so no refinement adds to them.
 *
 * @param id       the item id in the mod's namespace
 * @param part     the gear slot it takes; null for a battery cell, which goes in the cell slot
 * @param machine  the machine it is made for; BATTERY_CELL for a cell, which every machine with a
 *                 cell slot takes
 * @param stage    the stage it counts as, which beats the stage its slot's material would give
 * @param lines    the stats it gives, each one a stat its machine reads
 */
public record UniqueDefinition(String id, @Nullable MachinePartType part, MachineType machine, int stage,
                               List<ModifierDefinition> lines) {
    public UniqueDefinition {
        lines = List.copyOf(lines);
    }

    /** A fixed line of a unique, rolled between {@code min} and {@code max} in whole steps. */
    static ModifierDefinition line(String unique, MachineStat stat, ModifierOperation operation, int min, int max) {
        String id = unique + "/" + stat.getSerializedName();
        return new ModifierDefinition(id, id, ModifierSlot.IMPLICIT, stat, operation,
                List.of(new ModifierValueRange(min, max, true)), 0, EnumSet.of(ModifierFlag.UNTIERED));
    }

    /**
     * How well the lines rolled, 0..1: the mean of where each line's value sits in its range. A
     * fixed line counts as fully rolled, a missing one as not rolled at all.
     */
    public double quality(List<MachineModifier> modifiers) {
        if (lines.isEmpty()) {
            return 0.0;
        }
        double sum = 0.0;
        for (ModifierDefinition line : lines) {
            ModifierValueRange range = line.tierRanges().getFirst();
            for (MachineModifier modifier : modifiers) {
                if (modifier.affixId().equals(line.id())) {
                    sum += range.max() <= range.min() ? 1.0
                            : Math.clamp((modifier.value() - range.min()) / (range.max() - range.min()), 0.0, 1.0);
                    break;
                }
            }
        }
        return sum / lines.size();
    }

    /** Traits with every line rolled afresh, as a unique gets when it is found. */
    public MachineTraits roll(RandomSource random) {
        List<MachineModifier> modifiers = new ArrayList<>(lines.size());
        lines.forEach(line -> modifiers.add(line.roll(0, random)));
        return new MachineTraits(Rarity.UNIQUE, 0, modifiers);
    }

    /** Traits with every line at its lowest, which a unique that was never rolled reads as. */
    public MachineTraits baseTraits() {
        List<MachineModifier> modifiers = new ArrayList<>(lines.size());
        for (ModifierDefinition line : lines) {
            double min = line.tierRanges().getFirst().min();
            modifiers.add(new MachineModifier(line.id(), line.modGroup(), line.slot(), line.stat(), line.operation(), 0,
                    line.tierRanges().getFirst(), min, List.of()));
        }
        return new MachineTraits(Rarity.UNIQUE, 0, modifiers);
    }
}
