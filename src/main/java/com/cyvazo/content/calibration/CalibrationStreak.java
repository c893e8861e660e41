package com.cyvazo.content.calibration;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;

/**
 * A Harmonist's calibration streak: how many rolls in a row landed in the upper half of their
 * range, on which family, the component the streak is on, whether the last roll broke it, the best
 * run so far and whether the run reached the ceiling.
 *
 * <p>Equality compares the sample by item, count and components, since {@link ItemStack} itself
 * compares by identity.
 */
public record CalibrationStreak(int length, String family, ItemStack sample, boolean broken, int best, boolean capped) {
    public static final CalibrationStreak NONE = new CalibrationStreak(0, "", ItemStack.EMPTY, false, 0, false);
    public static final Codec<CalibrationStreak> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("length").forGetter(CalibrationStreak::length),
            Codec.STRING.optionalFieldOf("family", "").forGetter(CalibrationStreak::family),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("sample", ItemStack.EMPTY).forGetter(CalibrationStreak::sample),
            Codec.BOOL.optionalFieldOf("broken", false).forGetter(CalibrationStreak::broken),
            Codec.INT.optionalFieldOf("best", 0).forGetter(CalibrationStreak::best),
            Codec.BOOL.optionalFieldOf("capped", false).forGetter(CalibrationStreak::capped)
    ).apply(instance, CalibrationStreak::new));

    /**
     * The streak after one roll: a good roll on the same family extends it up to {@code cap}; a
     * poor roll or a new family starts over.
     */
    public CalibrationStreak next(String rolledFamily, ItemStack made, boolean good, int cap) {
        int run = !good ? 0 : rolledFamily.equals(family) ? Math.min(cap, length + 1) : 1;
        return new CalibrationStreak(run, rolledFamily, made.copyWithCount(1), !good && length > 0,
                Math.max(best, run), run >= cap);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CalibrationStreak streak && length == streak.length && family.equals(streak.family)
                && ItemStack.matches(sample, streak.sample) && broken == streak.broken && best == streak.best
                && capped == streak.capped;
    }

    @Override
    public int hashCode() {
        return Objects.hash(length, family, ItemStack.hashItemAndComponents(sample), sample.getCount(), broken, best,
                capped);
    }
}
