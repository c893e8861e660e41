package com.cyvazo.rpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.RandomSource;

/**
 * The values one tier of a modifier can roll, min and max inclusive. A whole range draws whole
 * numbers, which the percent displays rely on; otherwise the draw is fractional.
 */
public record ModifierValueRange(double min, double max, boolean whole) {
    public static final Codec<ModifierValueRange> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("min").forGetter(ModifierValueRange::min),
            Codec.DOUBLE.fieldOf("max").forGetter(ModifierValueRange::max),
            Codec.BOOL.optionalFieldOf("whole", false).forGetter(ModifierValueRange::whole))
            .apply(instance, ModifierValueRange::new));

    /** A range that always rolls exactly this value. */
    public static ModifierValueRange fixed(double value) {
        return new ModifierValueRange(value, value, false);
    }

    public double roll(RandomSource random) {
        if (max <= min) {
            return min;
        }
        if (whole) {
            // Whole ranges hold whole bounds, so the draw is min plus 0..(max - min).
            return min + random.nextInt((int) Math.round(max - min) + 1);
        }
        return min + random.nextDouble() * (max - min);
    }

    public boolean contains(double value) {
        return value >= min && value <= max;
    }
}
