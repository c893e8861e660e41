/*
 * Holds one machine site definition loaded from JSON and turns a machine level into its wake cost.
 * parse reads and checks each field, throwing IllegalArgumentException on bad values. archetype
 * and family convert the nested builds and the family names. The compact constructors copy the
 * maps and target lists into unmodifiable collections.
 */
package com.cyvazo.rpg.dormant;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.progression.PassiveNodeKind;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A data-declared band of machines: weighted families, a level range, and a wake cost that grows
 * from its minimum to its maximum along a curve over that level range.
 *
 * An optional {@code builds} map lists weighted Mastery archetypes per family.
 */
public record DormantSite(
		String id,
		Map<MachineMasteryFamily, Integer> families,
		int minLevel,
		int maxLevel,
		long minWakeFe,
		long maxWakeFe,
		double wakeCurve,
		int wakeInput,
		int releaseStage,
		Map<MachineMasteryFamily, List<Archetype>> builds) {
	/**
	 * Highest release stage a site may declare; parse accepts 0 to MAX_STAGE inclusive.
	 */
	public static final int MAX_STAGE = 8;

	/** A weighted build: target node ids, routed to in order from the start node. */
	public record Archetype(int weight, List<String> targets) {
		public Archetype {
			targets = List.copyOf(targets);
		}
	}

	public DormantSite {
		// Map.copyOf rejects null keys and values and has no defined iteration order, so the order
		// built up in parse's LinkedHashMap is not kept; DormantSoul.weighted walks enum order
		// instead.
		families = Map.copyOf(families);
		builds = Map.copyOf(builds);
	}

	public long wakeFe(int level) {
		// A single-level site has no range to interpolate over and costs the maximum.
		if (maxLevel <= minLevel) {
			return maxWakeFe;
		}
		// Levels outside the range clamp to its ends. Example: levels 10-20, wake 100-1100, curve
		// 2, level 15: share 0.5, 0.5^2 = 0.25, 1000 * 0.25 = 250, cost 350.
		double share = Math.clamp((double) (level - minLevel) / (maxLevel - minLevel), 0, 1);
		return minWakeFe + Math.round(
				(maxWakeFe - minWakeFe) * Math.pow(share, wakeCurve));
	}

	public static DormantSite parse(String id, JsonObject json) {
		Map<MachineMasteryFamily, Integer> families = new LinkedHashMap<>();
		JsonObject familyWeights = object(json, "families");
		// Family keys are matched case-insensitively by family(); zero and negative weights are
		// rejected, so every listed family has a chance to be picked.
		for (Map.Entry<String, JsonElement> entry : familyWeights.entrySet()) {
			int weight = entry.getValue().getAsInt();
			if (weight <= 0) {
				throw new IllegalArgumentException(id + ": family weights must be positive");
			}
			families.put(family(id, entry.getKey()), weight);
		}
		if (families.isEmpty()) {
			throw new IllegalArgumentException(id + ": a site needs at least one family");
		}

		JsonObject level = object(json, "level");
		int minLevel = level.get("min").getAsInt();
		int maxLevel = level.get("max").getAsInt();
		// Both bounds are inclusive, so a site may hold a single level with min equal to max.
		if (minLevel < 1 || maxLevel > 100 || minLevel > maxLevel) {
			throw new IllegalArgumentException(id + ": level must run low to high within 1-100");
		}

		JsonObject wake = object(json, "wake_fe");
		long minWakeFe = wake.get("min").getAsLong();
		long maxWakeFe = wake.get("max").getAsLong();
		if (minWakeFe <= 0 || minWakeFe > maxWakeFe) {
			throw new IllegalArgumentException(id + ": wake_fe must run low to high above 0");
		}

		double curve = json.has("wake_curve") ? json.get("wake_curve").getAsDouble() : 2.0D;
		// The check is written as a negated >= so that NaN, which fails every comparison, is
		// rejected too; a curve of 1 is linear, and larger curves push the cost toward maxLevel.
		if (!(curve >= 1)) {
			throw new IllegalArgumentException(id + ": wake_curve must be at least 1");
		}
		// Required; no default.
		int wakeInput = json.get("wake_input").getAsInt();
		if (wakeInput <= 0) {
			throw new IllegalArgumentException(id + ": wake_input must be positive");
		}
		// An absent release_stage means stage 0.
		int releaseStage = json.has("release_stage") ? json.get("release_stage").getAsInt() : 0;
		if (releaseStage < 0 || releaseStage > MAX_STAGE) {
			throw new IllegalArgumentException(id + ": release_stage must be 0-" + MAX_STAGE);
		}

		Map<MachineMasteryFamily, List<Archetype>> builds =
				new EnumMap<>(MachineMasteryFamily.class);
		// builds is optional; a family with no entry gets a generated build in DormantSoul.
		if (json.has("builds")) {
			for (Map.Entry<String, JsonElement> entry : object(json, "builds").entrySet()) {
				MachineMasteryFamily family = family(id, entry.getKey());
				List<Archetype> archetypes = new ArrayList<>();
				for (JsonElement element : entry.getValue().getAsJsonArray()) {
					archetypes.add(archetype(id, family, element.getAsJsonObject()));
				}
				builds.put(family, List.copyOf(archetypes));
			}
		}

		return new DormantSite(id, families, minLevel, maxLevel, minWakeFe, maxWakeFe, curve,
				wakeInput, releaseStage, builds);
	}

	private static Archetype archetype(String id, MachineMasteryFamily family, JsonObject json) {
		// Weight defaults to 1; family is used only in the error message.
		int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
		if (weight <= 0) {
			throw new IllegalArgumentException(id + ": build weights must be positive");
		}

		List<String> targets = new ArrayList<>();
		JsonArray array = json.getAsJsonArray("targets");
		for (JsonElement element : array) {
			String target = element.getAsString();
			MegaPassiveNode node = MegaPassiveTree.node(target);
			// Unknown nodes and starter nodes are rejected as targets.
			if (node == null || node.kind() == PassiveNodeKind.STARTER) {
				throw new IllegalArgumentException(
						id + ": unknown build target " + target + " for "
								+ family.name().toLowerCase(Locale.ROOT));
			}
			targets.add(target);
		}
		if (targets.isEmpty()) {
			throw new IllegalArgumentException(id + ": a build needs at least one target");
		}
		return new Archetype(weight, targets);
	}

	private static MachineMasteryFamily family(String id, String name) {
		try {
			// Names are upper-cased before valueOf, so JSON may write families in any case; the
			// rethrow adds the site id to the message.
			return MachineMasteryFamily.valueOf(name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException exception) {
			throw new IllegalArgumentException(id + ": unknown Mastery family " + name, exception);
		}
	}

	private static JsonObject object(JsonObject json, String key) {
		// Missing keys and non-object values both fail here; the message names only the key.
		if (!json.has(key) || !json.get(key).isJsonObject()) {
			throw new IllegalArgumentException("missing object " + key);
		}
		return json.getAsJsonObject(key);
	}
}
