/*
 * Describes one filter rule: a route, and conditions on base item or tag, stage range, rarities,
 * affix tiers, quality thresholds and corrupted/mirrored state. Every instance goes through the
 * compact constructor, whether it is decoded by CODEC, built as DEFAULT or copied by a with*
 * method. That constructor replaces nulls, clamps numbers and caps lists, so code reading a rule
 * can rely on bounded, non-null values. The nested enums serialize as lowercase names, and
 * StateMatch supplies the tri-state test for boolean roll outcomes.
 */
package com.cyvazo.content.affixsorter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.rpg.Rarity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;

/**
 * One sorter rule: a route plus the conditions a rolled item is checked
 * against (base items or tag, stage range, rarities, affixes, quality
 * thresholds and corruption/mirroring state).
 *
 * <p>All values are clamped and de-duplicated on construction.
 */
public record SorterRule(
		boolean enabled,
		Route route,
		boolean pulse,
		List<Item> items,
		Optional<ResourceLocation> tag,
		int minStage,
		int maxStage,
		List<Rarity> rarities,
		List<AffixCondition> affixes,
		int minAffixMatches,
		int minQuality,
		int minRefinementPotential,
		int minUniqueQuality,
		StateMatch corrupted,
		StateMatch mirrored
) {

	/**
	 * Applied after de-duplication in the constructor, so a rule keeps at most the first six
	 * distinct items and silently drops the rest.
	 */
	public static final int MAX_ITEMS = 6;
	public static final int MAX_AFFIXES = 6;
	public static final int MIN_STAGE = 0;
	/**
	 * Stages form an inclusive range from MIN_STAGE to MAX_STAGE, and DEFAULT spans all of it.
	 */
	public static final int MAX_STAGE = 8;
	public static final int MAX_QUALITY = 60;
	public static final int MAX_REFINEMENT_POTENTIAL = 100;

	/** Where a matched item is routed. */
	public enum Route implements StringRepresentable {
		PASS,
		REJECT;

		/**
		 * fromEnum reads and writes getSerializedName, so routes appear in data as "pass" and
		 * "reject".
		 */
		public static final Codec<Route> CODEC = StringRepresentable.fromEnum(Route::values);

		public Route toggled() {
			return this == PASS ? REJECT : PASS;
		}

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** Tri-state requirement for a boolean roll outcome. */
	public enum StateMatch implements StringRepresentable {
		ANY,
		YES,
		NO;

		public static final Codec<StateMatch> CODEC = StringRepresentable.fromEnum(StateMatch::values);

		/**
		 * Cycles ANY, YES, NO and back to ANY by ordinal, so reordering the constants changes the
		 * cycle.
		 */
		public StateMatch next() {
			return values()[(ordinal() + 1) % values().length];
		}

		public boolean matches(boolean value) {
			// ANY accepts both values; otherwise the value must equal (this == YES), so NO accepts
			// only false.
			return this == ANY || (this == YES) == value;
		}

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * One affix condition: the affix {@code affixId} at tier {@code minTier}
	 * or above (tiers are clamped to 0..7).
	 */
	public record AffixCondition(String affixId, int minTier) {

		public static final int MAX_TIER = 7;

		/**
		 * "min_tier" may be omitted and then decodes as 0; the constructor clamps whatever value
		 * is read.
		 */
		public static final Codec<AffixCondition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.STRING.fieldOf("affix").forGetter(AffixCondition::affixId),
				Codec.INT.optionalFieldOf("min_tier", 0).forGetter(AffixCondition::minTier)
		).apply(instance, AffixCondition::new));

		public AffixCondition {
			// A null id becomes an empty string rather than staying null.
			affixId = affixId == null ? "" : affixId;
			// Keeps tiers in 0..7, e.g. 9 becomes 7 and -2 becomes 0.
			minTier = Mth.clamp(minTier, 0, MAX_TIER);
		}
	}

	/** An enabled rule with no constraints that routes to {@link Route#PASS}. */
	public static final SorterRule DEFAULT = new SorterRule(
			true, Route.PASS, false,
			List.of(), Optional.empty(),
			MIN_STAGE, MAX_STAGE,
			List.of(),
			List.of(),
			1,
			0,
			0,
			0,
			StateMatch.ANY, StateMatch.ANY
	);

	/**
	 * lazyInitialized postpones the call to byNameCodec until the codec is first used; items are
	 * written by their registry name.
	 */
	private static final Codec<Item> ITEM_CODEC = Codec.lazyInitialized(() -> BuiltInRegistries.ITEM.byNameCodec());

	/**
	 * Each optional default matches the corresponding DEFAULT value, so an empty object decodes to
	 * a rule equal to DEFAULT.
	 */
	public static final Codec<SorterRule> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.BOOL.optionalFieldOf("enabled", true).forGetter(SorterRule::enabled),
			Route.CODEC.optionalFieldOf("route", Route.PASS).forGetter(SorterRule::route),
			Codec.BOOL.optionalFieldOf("pulse", false).forGetter(SorterRule::pulse),
			ITEM_CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(SorterRule::items),
			ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(SorterRule::tag),
			Codec.INT.optionalFieldOf("min_stage", MIN_STAGE).forGetter(SorterRule::minStage),
			Codec.INT.optionalFieldOf("max_stage", MAX_STAGE).forGetter(SorterRule::maxStage),
			Rarity.CODEC.listOf().optionalFieldOf("rarities", List.of()).forGetter(SorterRule::rarities),
			AffixCondition.CODEC.listOf().optionalFieldOf("affixes", List.of()).forGetter(SorterRule::affixes),
			Codec.INT.optionalFieldOf("min_affix_matches", 1).forGetter(SorterRule::minAffixMatches),
			Codec.INT.optionalFieldOf("min_quality", 0).forGetter(SorterRule::minQuality),
			Codec.INT.optionalFieldOf("min_refinement_potential", 0).forGetter(SorterRule::minRefinementPotential),
			Codec.INT.optionalFieldOf("min_unique_quality", 0).forGetter(SorterRule::minUniqueQuality),
			StateMatch.CODEC.optionalFieldOf("corrupted", StateMatch.ANY).forGetter(SorterRule::corrupted),
			StateMatch.CODEC.optionalFieldOf("mirrored", StateMatch.ANY).forGetter(SorterRule::mirrored)
	).apply(instance, SorterRule::new));

	public SorterRule {
		// A null route falls back to PASS, matching the codec default.
		route = route == null ? Route.PASS : route;
		items = distinctLimited(items, MAX_ITEMS);
		tag = tag == null ? Optional.empty() : tag;
		// Both bounds are clamped before the swap, so min 10 and max -3 become 8 and 0 and are
		// then swapped to 0..8.
		minStage = Mth.clamp(minStage, MIN_STAGE, MAX_STAGE);
		maxStage = Mth.clamp(maxStage, MIN_STAGE, MAX_STAGE);
		if (minStage > maxStage) {
			int swap = minStage;
			minStage = maxStage;
			maxStage = swap;
		}
		// After de-duplication there can be no more rarities than enum constants, so this limit
		// only drops nulls and repeats.
		rarities = distinctLimited(rarities, Rarity.values().length);
		// Unlike items and rarities, affixes are not de-duplicated; only the first six entries are
		// kept, in order.
		affixes = affixes == null ? List.of() : List.copyOf(affixes.subList(0, Math.min(affixes.size(), MAX_AFFIXES)));
		// This must run after affixes is reassigned so the clamp uses the truncated size, e.g. 3
		// kept affixes with 5 requested matches gives 3. With no affixes the value is fixed at 1.
		minAffixMatches = affixes.isEmpty() ? 1 : Mth.clamp(minAffixMatches, 1, affixes.size());
		minQuality = Mth.clamp(minQuality, 0, MAX_QUALITY);
		minRefinementPotential = Mth.clamp(minRefinementPotential, 0, MAX_REFINEMENT_POTENTIAL);
		// Bounded to 0..100 by a literal, unlike the other thresholds, which use named constants.
		minUniqueQuality = Mth.clamp(minUniqueQuality, 0, 100);
		corrupted = corrupted == null ? StateMatch.ANY : corrupted;
		mirrored = mirrored == null ? StateMatch.ANY : mirrored;
	}

	/**
	 * Each with* copy calls the canonical constructor, so all values are normalized again, e.g.
	 * removing affixes can lower minAffixMatches.
	 */
	public SorterRule withEnabled(boolean value) {
		return new SorterRule(value, route, pulse, items, tag, minStage, maxStage, rarities, affixes, minAffixMatches, minQuality, minRefinementPotential, minUniqueQuality, corrupted, mirrored);
	}

	public SorterRule withRoute(Route value) {
		return new SorterRule(enabled, value, pulse, items, tag, minStage, maxStage, rarities, affixes, minAffixMatches, minQuality, minRefinementPotential, minUniqueQuality, corrupted, mirrored);
	}

	public SorterRule withPulse(boolean value) {
		return new SorterRule(enabled, route, value, items, tag, minStage, maxStage, rarities, affixes, minAffixMatches, minQuality, minRefinementPotential, minUniqueQuality, corrupted, mirrored);
	}

	/**
	 * Items and tag are replaced together, so callers must pass the current tag to keep it.
	 */
	public SorterRule withItems(List<Item> value, Optional<ResourceLocation> nextTag) {
		return new SorterRule(enabled, route, pulse, value, nextTag, minStage, maxStage, rarities, affixes, minAffixMatches, minQuality, minRefinementPotential, minUniqueQuality, corrupted, mirrored);
	}

	public SorterRule withStages(int min, int max) {
		return new SorterRule(enabled, route, pulse, items, tag, min, max, rarities, affixes, minAffixMatches, minQuality, minRefinementPotential, minUniqueQuality, corrupted, mirrored);
	}

	public SorterRule withRarities(List<Rarity> value) {
		return new SorterRule(enabled, route, pulse, items, tag, minStage, maxStage, value, affixes, minAffixMatches, minQuality, minRefinementPotential, minUniqueQuality, corrupted, mirrored);
	}

	public SorterRule withAffixes(List<AffixCondition> value, int matches) {
		return new SorterRule(enabled, route, pulse, items, tag, minStage, maxStage, rarities, value, matches, minQuality, minRefinementPotential, minUniqueQuality, corrupted, mirrored);
	}

	public SorterRule withThresholds(int quality, int refinementPotential, int uniqueQuality) {
		return new SorterRule(enabled, route, pulse, items, tag, minStage, maxStage, rarities, affixes, minAffixMatches, quality, refinementPotential, uniqueQuality, corrupted, mirrored);
	}

	public SorterRule withStates(StateMatch nextCorrupted, StateMatch nextMirrored) {
		return new SorterRule(enabled, route, pulse, items, tag, minStage, maxStage, rarities, affixes, minAffixMatches, minQuality, minRefinementPotential, minUniqueQuality, nextCorrupted, nextMirrored);
	}

	/**
	 * LinkedHashSet drops repeats while keeping first-occurrence order, and nulls are removed
	 * before the limit is applied. For example, [a, b, a, null, c] with limit 2 gives [a, b].
	 * Empty or null input yields an empty immutable list.
	 */
	private static <T> List<T> distinctLimited(List<T> values, int limit) {
		if (values == null || values.isEmpty()) {
			return List.of();
		}
		List<T> distinct = new ArrayList<>(new LinkedHashSet<>(values));
		distinct.removeIf(java.util.Objects::isNull);
		return List.copyOf(distinct.subList(0, Math.min(distinct.size(), limit)));
	}
}
