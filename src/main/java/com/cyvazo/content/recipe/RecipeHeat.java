/*
 * Works out a recipe's heat, either given directly or derived from legacy energy at 0.6 heat per
 * unit, and supplies a temperature scale factor.
 */
package com.cyvazo.content.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * Recipe-side heat terms.
 *
 * <p>Recipes can provide a {@code heat} value directly. Legacy recipes provide
 * {@code energy}; this helper derives heat from those values.
 */
public final class RecipeHeat {
	public static final double HEAT_PER_LEGACY_FE = 0.6;
	public static final int TEMPERATURE_SCALE_BASE = 800;
	public static final double TEMPERATURE_SCALE_EXPONENT = 0.8;
	public static final double PRESS_HEAT_SCALE = 0.6;

	public static final MapCodec<Fields> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("heat").forGetter(Fields::heat),
			Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("energy").forGetter(Fields::energy))
			.apply(instance, Fields::new));

	private RecipeHeat() {
	}

	public static Fields of(int heat) {
		return new Fields(Optional.of(heat), Optional.empty());
	}

	/**
	 * Targets up to 800 give 1.0, and above that the ratio is raised to 0.8, so 1600 gives about
	 * 1.74.
	 */
	public static double temperatureScale(int target) {
		return Math.pow(Math.max(TEMPERATURE_SCALE_BASE, target) / (double) TEMPERATURE_SCALE_BASE,
				TEMPERATURE_SCALE_EXPONENT);
	}

	public static int fromLegacyEnergy(int energy, double multiplier) {
		// With 1000 energy at multiplier 1.0 this gives 600 heat. At energy 1 and multiplier 0.01
		// it rounds to 0, and the clamp then lifts it to 1.
		long heat = Math.round(Math.max(1, energy) * Math.max(0.01, multiplier) * HEAT_PER_LEGACY_FE);
		return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, heat));
	}

	public record Fields(Optional<Integer> heat, Optional<Integer> energy) {
		public int resolve(int defaultEnergy, double legacyMultiplier) {
			// An explicit heat value wins over energy, and the caller's default energy is used
			// only when neither is present.
			return this.heat.orElseGet(() -> fromLegacyEnergy(this.energy.orElse(defaultEnergy), legacyMultiplier));
		}
	}
}
