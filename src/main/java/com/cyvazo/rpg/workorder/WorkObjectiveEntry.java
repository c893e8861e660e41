package com.cyvazo.rpg.workorder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvazo.rpg.MachineStat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;

import net.minecraft.resources.ResourceLocation;

/**
 * One row of {@code work_objective/*.json}. These files define random job generation rather than a single job.
 */
public record WorkObjectiveEntry(ResourceLocation id, String family, WorkObjectiveType type, WorkFilter filter,
		int weight, int minParts, int maxParts, List<Option> options, List<Goal> tiers, String stat) {

	/** Creates an entry with no stat target. */
	public WorkObjectiveEntry(
			ResourceLocation id,
			String family,
			WorkObjectiveType type,
			WorkFilter filter,
			int weight,
			int minParts,
			int maxParts,
			List<Option> options,
			List<Goal> tiers) {
		this(id, family, type, filter, weight, minParts, maxParts, options, tiers, "");
	}

	/**
	 * Lists are copied before checking, so later changes to the caller's lists cannot reach this
	 * entry. Tiers must hold exactly one goal per tier, in order, with tier 1 at index 0.
	 */
	public WorkObjectiveEntry {
		tiers = List.copyOf(tiers);
		options = List.copyOf(options);
		if (tiers.size() != WorkOrder.MAX_TIER)
			throw new IllegalArgumentException(id + ": a job needs one goal per tier");
		if (weight <= 0)
			throw new IllegalArgumentException(id + ": weight must be positive");
		if (filter.named() && options.isEmpty())
			throw new IllegalArgumentException(id + ": an item or group job needs options");

		// Every group option must name a group the family's machines report.
		if (filter == WorkFilter.GROUP)
			for (Option option : options)
				if (!WorkOrderFamilies.group(family, option.item()))
					throw new IllegalArgumentException(
							id + ": " + family + " machines report no group " + option.item());
		// Part counts are clamped rather than rejected: min 0 and max 5 become 1 and 3; min 3 and
		// max 1 become 3 and 3.
		minParts = Math.clamp(minParts, 1, 3);
		maxParts = Math.clamp(maxParts, minParts, 3);

		// A null stat is stored as "", so the record never holds null. Only a stat filter then
		// requires the family to accept the named stat.
		stat = stat == null ? "" : stat;
		if (filter == WorkFilter.STAT && !WorkOrderFamilies.goalStat(family, MachineStat.bySerializedName(stat)))
			throw new IllegalArgumentException(id + ": a " + family + " stat goal cannot name " + stat);
		if (filter == WorkFilter.STREAK && !WorkOrderFamilies.streaks(family))
			throw new IllegalArgumentException(
					id + ": " + family + " machines report no failures to break a streak");
	}

	/**
	 * One input option for a job part.
	 *
	 * @param item recipe item identifier
	 * @param stage stage that unlocks the option
	 * @param weight selection weight compared with sibling options
	 */
	public record Option(String item, int stage, int weight) {
		public Option {
			if (item == null || item.isEmpty() || stage < 0 || weight <= 0)
				throw new IllegalArgumentException("an option needs an item, a stage, and a weight");
		}
	}

	/**
	 * Target range and guaranteed minimum for one tier. Where the rolled work lands in the range sets a bounty
	 * bonus.
	 *
	 * @param min smallest possible rolled work
	 * @param max largest possible rolled work
	 * @param step quantisation and sample step
	 * @param minimum minimum accepted work
	 */
	public record Goal(long min, long max, long step, int minimum) {
		public Goal {
			// A step below 1 is raised to 1, so roll never divides by zero.
			step = Math.max(1, step);
			if (min <= 0 || max < min || minimum < 0)
				throw new IllegalArgumentException("a goal's counts must run low to high above 0");
		}

		/** Returns a fixed-size goal whose sample step is one unit. */
		public Goal(long count, int minimum) {
			this(count, count, 1, minimum);
		}

		/** Samples one quantised work target from the goal range. */
		public long roll(RandomGenerator random) {
			// First and last count the multiples of step that lie inside the range. With min 250,
			// max 1000 and step 100, first is 3 and last is 10, giving 300 to 1000 in hundreds. If
			// no multiple fits, as with min 150, max 180 and step 100, min is returned
			// unquantised.
			long first = (min + step - 1) / step;
			long last = max / step;
			return first > last ? min : (first + random.nextLong(last - first + 1)) * step;
		}

		/**
		 * A bounty bonus in percent. A fixed-size goal pays none. A range pays by the third of the range the
		 * count falls in, from nothing at the bottom to twenty at the top.
		 */
		public int bonus(long count) {
			// A fixed goal has no range to divide by, so it always pays the bottom band.
			if (max == min)
				return BAND_BONUS[0];
			// Counts outside the range are clamped first. With min 100 and max 400, a count of 250
			// is halfway through, lands in the middle third and pays 10.
			double through = (double) (Math.clamp(count, min, max) - min) / (max - min);
			return BAND_BONUS[through < 1.0 / 3.0 ? 0 : through < 2.0 / 3.0 ? 1 : 2];
		}
	}

	/** Bonus per third of a goal's range, bottom to top. */
	private static final int[] BAND_BONUS = { 0, 10, 20 };

	/**
	 * Returns the goal for a tier.
	 *
	 * @param tier one-based template tier
	 */
	public Goal goal(int tier) {
		// An out-of-range tier clamps to 1 or 5, then shifts to a zero-based index.
		return tiers.get(Math.clamp(tier, WorkOrder.MIN_TIER, WorkOrder.MAX_TIER) - 1);
	}

	/**
	 * The parts this entry can roll at a stage. Item pools require a registered recipe. Group pools trust
	 * {@link WorkOrderFamilies#group} to have only named groups machines really report.
	 */
	public List<Option> options(int stageCap, Predicate<String> itemAvailable) {
		// The stage check is inclusive. Group options skip the recipe check because groups have no
		// recipe item.
		return options.stream()
				.filter(option -> option.stage() <= stageCap
						&& (filter == WorkFilter.GROUP || itemAvailable.test(option.item())))
				.toList();
	}

	/**
	 * Rolls an order from this entry for the given tier, or {@code null} if the pool is empty at this stage.
	 * The number of parts lands in the authored range, capped by the pool size, and each part gets an even
	 * share of the rolled work.
	 *
	 * @param tier one-based order tier
	 * @param stageCap highest stage currently accepted
	 * @param random random source
	 * @param itemAvailable predicate for registered recipe items
	 */
	public WorkObjective roll(int tier, int stageCap, RandomGenerator random, Predicate<String> itemAvailable) {
		// Draw order is goal, then part count, then each pick. Reordering changes what a seeded
		// generator produces.
		Goal goal = goal(tier);
		long rolled = goal.roll(random);
		int bonus = goal.bonus(rolled);
		// A stat job has a single part naming the stat.
		if (filter == WorkFilter.STAT)
			return new WorkObjective(id, List.of(
					new WorkPart(type, filter, 0, MachineStat.bySerializedName(stat).getSerializedName(), rolled)),
					bonus);
		// Named jobs split the rolled work evenly across the rolled part count. Unnamed jobs keep the work
		// on one part, because there is nothing to split it across.
		if (!filter.named())
			return new WorkObjective(
					id, List.of(new WorkPart(type, filter, goal.minimum(), "", rolled)), bonus);

		// The pool is copied because picks are removed from it.
		var pool = new ArrayList<>(options(stageCap, itemAvailable));
		if (pool.isEmpty())
			return null;
		// The part count is capped at the pool size so every part can name a different option. The
		// count is drawn even when min equals max.
		int parts = Math.min(pool.size(), minParts + random.nextInt(maxParts - minParts + 1));
		// Each share is rounded down to the step and is at least one step. With rolled 1000, 3
		// parts and step 100, each part gets 300, so the parts total 900. With rolled 150, each
		// part gets 100.
		long share = Math.max(goal.step(), rolled / parts / goal.step() * goal.step());
		List<WorkPart> result = new ArrayList<>();
		for (int index = 0; index < parts; index++) {
			Option chosen = pick(pool, random);
			// The picked option is removed so no item appears twice in one order.
			pool.remove(chosen);
			result.add(new WorkPart(type, filter, 0, chosen.item(), share));
		}
		return new WorkObjective(id, result, bonus);
	}

	/**
	 * Weighted pick. Option weights are always positive, so a non-empty list has a positive total.
	 * With weights 1 and 3, a marker of 0 picks the first option and 1 to 3 pick the second.
	 */
	private static Option pick(List<Option> options, RandomGenerator random) {
		int total = options.stream().mapToInt(Option::weight).sum();
		int marker = random.nextInt(total);
		for (Option option : options)
			if ((marker -= option.weight()) < 0)
				return option;
		return options.getLast();
	}

	/** Parses one JSON generation entry. */
	public static WorkObjectiveEntry parse(ResourceLocation id, JsonObject json) {
		// Lowercasing uses the root locale so family names match regardless of the server's
		// language.
		String family = json.get("family").getAsString().toLowerCase(Locale.ROOT);
		if (!WorkOrderFamilies.known(family))
			throw new IllegalArgumentException(id + ": unknown family " + family);
		WorkObjectiveType type = WorkObjectiveType.byId(json.get("type").getAsString());
		if (type == null)
			throw new IllegalArgumentException(id + ": unknown job type " + json.get("type"));
		WorkFilter filter = WorkFilter.byId(json.has("filter") ? json.get("filter").getAsString() : "any");
		if (filter == null)
			throw new IllegalArgumentException(id + ": unknown filter " + json.get("filter"));
		// A missing weight defaults to 1. Zero or negative weights are rejected by the
		// constructor.
		int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
		// Without a parts object the job has exactly one part. Out-of-range values are clamped
		// later, not rejected.
		int minParts = 1;
		int maxParts = 1;
		if (json.has("parts")) {
			JsonObject parts = json.getAsJsonObject("parts");
			minParts = parts.get("min").getAsInt();
			maxParts = parts.get("max").getAsInt();
		}
		List<Option> options = new ArrayList<>();
		if (json.has("options"))
			for (JsonElement element : json.getAsJsonArray("options")) {
				JsonObject option = element.getAsJsonObject();
				try {
					options.add(new Option(
							option.get("item").getAsString(),
							option.get("stage").getAsInt(),
							option.has("weight") ? option.get("weight").getAsInt() : 1));
				} catch (IllegalArgumentException exception) {
					// Prefix the entry id so a broken row can be traced to its file.
					throw new IllegalArgumentException(id + ": " + exception.getMessage(), exception);
				}
			}
		// The stat is optional for every filter; only stat jobs use it.
		String stat = json.has("stat") ? json.get("stat").getAsString() : "";

		List<Goal> goals = new ArrayList<>();
		for (JsonElement element : json.getAsJsonArray("tiers")) {
			JsonObject goal = element.getAsJsonObject();
			// Stat goals are scaled by 100.
			int step = filter == WorkFilter.STAT ? 100 : 1;
			// This "min" is the tier's accepted minimum and is never scaled. It is distinct from
			// "min" inside a target range.
			int minimum = goal.has("min") ? goal.get("min").getAsInt() : 0;
			// "target" wins when both keys are present.
			JsonElement size = goal.has("target") ? goal.get("target") : goal.get("count");
			try {
				goals.add(goal(size, minimum, step));
			} catch (IllegalArgumentException exception) {
				throw new IllegalArgumentException(id + ": " + exception.getMessage(), exception);
			}
		}
		return new WorkObjectiveEntry(id, family, type, filter, weight, minParts, maxParts, options, goals, stat);
	}

	/**
	 * Reads one tier's target count as a fixed amount or a {@code {min,max,step}} range. Fractional amounts are
	 * allowed and are rounded after scaling.
	 *
	 * @param above multiplier for values, such as a stat goal working in whole percentages
	 */
	static Goal goal(JsonElement element, int minimum, int above) {
		if (element.isJsonObject()) {
			JsonObject range = element.getAsJsonObject();
			// A missing range step defaults to the multiplier, one whole unit. For a stat, {min
			// 1.5, max 4, step 0.5} becomes 150 to 400 in steps of 50.
			return new Goal(
					Math.round(range.get("min").getAsDouble() * above),
					Math.round(range.get("max").getAsDouble() * above),
					range.has("step") ? Math.round(range.get("step").getAsDouble() * above) : above,
					minimum);
		}
		// A fixed amount keeps a step of 1 whatever the multiplier.
		return new Goal(Math.round(element.getAsDouble() * above), minimum);
	}
}
