/*
 * Represents a machine rolled from a DormantSite and persists it through CODEC. roll draws the
 * family, the level and the build from one seeded SplittableRandom, in that order, so a seed fixes
 * every draw, and reordering them changes the result for that seed. build either picks a declared
 * archetype by weight and routes it with DormantArchetype.through, or falls back to
 * DormantArchetype.generate. The resulting state then passes through MegaPassiveTree.follow before
 * the soul is built.
 */
package com.cyvazo.rpg.dormant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveTree;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.random.RandomGenerator;

/**
 * The contents of a dormant machine: its Mastery family, progression state, wake cost and
 * release stage.
 */
public record DormantSoul(
		MachineMasteryFamily family,
		MachineProgressionState state,
		long wakeFe,
		int wakeInput,
		int releaseStage) {
	/**
	 * Families are written in lowercase and read in any case; an unknown name makes valueOf throw
	 * instead of producing a decode error.
	 */
	private static final Codec<MachineMasteryFamily> FAMILY_CODEC = Codec.STRING
			.xmap(name -> MachineMasteryFamily.valueOf(name.toUpperCase(Locale.ROOT)),
					family -> family.name().toLowerCase(Locale.ROOT));

	public static final Codec<DormantSoul> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			FAMILY_CODEC.fieldOf("family").forGetter(DormantSoul::family),
			MachineProgressionState.CODEC.fieldOf("progression").forGetter(DormantSoul::state),
			Codec.LONG.fieldOf("wake_fe").forGetter(DormantSoul::wakeFe),
			Codec.INT.fieldOf("wake_input").forGetter(DormantSoul::wakeInput),
			Codec.INT.optionalFieldOf("release_stage", 0)
					.forGetter(DormantSoul::releaseStage))
			.apply(instance, DormantSoul::new));

	public DormantSoul {
		// Runs on every construction, decoded ones included, so the state is always put through
		// forFamily for this family, and both costs are raised to at least 1.
		state = state.forFamily(family);
		wakeFe = Math.max(1, wakeFe);
		wakeInput = Math.max(1, wakeInput);
		releaseStage = Math.max(0, releaseStage);
	}

	public int level() {
		return state.level();
	}

	public DormantSoul withState(MachineProgressionState next) {
		// Going through the constructor applies forFamily and the clamps to the new state again.
		return new DormantSoul(family, next, wakeFe, wakeInput, releaseStage);
	}

	/**
	 * Rolls family, level and Mastery build from the site, seeded for reproducibility, then passes
	 * the new state through {@link MegaPassiveTree#follow}.
	 */
	public static DormantSoul roll(DormantSite site, long seed) {
		RandomGenerator random = new SplittableRandom(seed);
		MachineMasteryFamily family = weighted(site.families(), random);
		// Inclusive range: levels 10-20 give nextInt(11), which yields offsets 0-10.
		int level = site.minLevel()
				+ random.nextInt(site.maxLevel() - site.minLevel() + 1);
		List<String> build = build(site, family, random);

		MachineProgressionState state = new MachineProgressionState(
				MachineProgressionState.xpForLevel(level), 0, level, java.util.List.of(),
				family.startNodeId(), build, true, "", java.util.List.of(), 0, true);
		state = MegaPassiveTree.follow(state, ignored -> true);
		return new DormantSoul(family, state, site.wakeFe(level), site.wakeInput(),
				Math.min(site.releaseStage(), family.topStage()));
	}

	/**
	 * Picks one of the site's declared builds for this family by weight and routes through it;
	 * without declared builds, generates a random route over usable nodes.
	 */
	private static List<String> build(DormantSite site, MachineMasteryFamily family,
			RandomGenerator random) {
		// The point budget comes from the site's maxLevel, not the rolled level; a site topping
		// out at level 40 allows 39 points.
		int maxPoints = site.maxLevel() - 1;
		List<DormantSite.Archetype> archetypes = site.builds().getOrDefault(family, java.util.List.of());
		if (archetypes.isEmpty()) {
			return DormantArchetype.generate(family, random, maxPoints);
		}

		int total = archetypes.stream().mapToInt(DormantSite.Archetype::weight).sum();
		// Example: with weights 3 and 1, picks 0-2 land on the first archetype and 3 lands on the
		// second.
		int pick = random.nextInt(total);
		for (DormantSite.Archetype archetype : archetypes) {
			pick -= archetype.weight();
			if (pick < 0) {
				return DormantArchetype.through(family, archetype.targets(), maxPoints);
			}
		}
		// Reached only when the weights don't cover pick, which parse's positive weights rule out.
		return java.util.List.of();
	}

	private static MachineMasteryFamily weighted(
			Map<MachineMasteryFamily, Integer> weights, RandomGenerator random) {
		int total = weights.values().stream().mapToInt(Integer::intValue).sum();
		int pick = random.nextInt(total);
		// Walks enum declaration order rather than the map's undefined order, so a seed picks the
		// same family each time; families the site does not list add 0.
		for (MachineMasteryFamily family : MachineMasteryFamily.values()) {
			pick -= weights.getOrDefault(family, 0);
			if (pick < 0) {
				return family;
			}
		}
		// Unreachable for a validated site.
		throw new IllegalStateException("A site needs at least one family");
	}
}
