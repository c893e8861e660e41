package com.cyvazo.rpg.workorder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.Rarity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;

import net.minecraft.resources.ResourceLocation;

/**
 * An authored work order: a hand-made job that either names an objective or writes its parts
 * inline, with optional name, rarity, rewards and overrides.
 *
 * <p>A template with a weight above 0 joins its family's pool and is rolled alongside the
 * objectives; with weight 0 it is never drawn from the pool.
 *
 * @param id the template's identity.
 * @param family the family the job feeds; resolved from the objective when empty.
 * @param tier the tier the job is offered at, or 0 when one is rolled for it.
 * @param objectiveId the objective whose parts the job takes, or null for parts written inline.
 * @param type the type of the inline parts; null when an objective is named.
 * @param parts the inline parts, up to three.
 * @param minStage the lowest stage it runs at, or -1 when the family decides.
 * @param minMasteryLevel the lowest mastery it is offered at, or -1 for none.
 * @param bounty the reward scale, or -1 for 100 plus the objective's bonus.
 * @param prestige prestige banked on fulfilment, or -1 for none.
 * @param name the authored display name; empty when none is given.
 * @param rarity shown on its chip, or null when none is given.
 * @param rewards items handed over on fulfilment, counts included.
 * @param rewardTable loot table granted on fulfilment; empty for none.
 * @param weight the template's share when drawn from the family pool; 0 keeps it out of the pool
 */
public record WorkOrderTemplate(
    ResourceLocation id,
    String family,
    int tier,
    ResourceLocation objectiveId,
    WorkObjectiveType type,
    List<PartSpec> parts,
    int minStage,
    int minMasteryLevel,
    int bounty,
    int prestige,
    String name,
    Rarity rarity,
    List<Reward> rewards,
    String rewardTable,
    int weight
){

    /** A reward handed over on fulfilment. */
    public record Reward(String item, int count) {
        /**
         * @param item the item granted on fulfilment
         * @param count the quantity to give
         */
        public Reward {
            // A reward needs a non-empty item and a positive count.
            if(item == null || item.isEmpty() || count <= 0) {
                throw new IllegalArgumentException("a reward needs an item and a count above 0");
            }
        }
    }

    /** Marks a number the data left out. */
    public static final int UNSET = -1;

    /**
     * Normalizes missing strings to empty and validates the template.
     */
    public WorkOrderTemplate {
        // Nulls become empty strings before validation, so the checks below can rely on isEmpty.
        family = family == null ? "" : family;
        parts = List.copyOf(parts);
        rewards = List.copyOf(rewards);
        name = name == null ? "" : name;
        rewardTable = rewardTable == null ? "" : rewardTable;

        // Tier 0 is allowed and means the tier is rolled.
        if(tier != 0 && (tier < 1 || tier > 5)) {
            throw new IllegalArgumentException(id + ": tier must be 1 to 5");
        }
        if(objectiveId == null && parts.isEmpty()) {
            throw new IllegalArgumentException(id + ": a template needs an objective");
        }
        // Inline parts have no objective to take a family from, so they must name one.
        if(objectiveId == null && (type == null || family.isEmpty())) {
            throw new IllegalArgumentException(id + ": inline parts need a type and a family");
        }
        if(parts.size() > 3) {
            throw new IllegalArgumentException(id + ": a job has at most three parts");
        }
        // An empty family is allowed only when an objective is named, because the check above
        // rejects it otherwise.
        if(!family.isEmpty() && !WorkOrderFamilies.known(family)) {
            throw new IllegalArgumentException(id + ": unknown family " + family);
        }
        if(weight < 0) {
            throw new IllegalArgumentException(id + ": weight must not be negative");
        }
        // The other rarities are accepted, and so is null.
        if(rarity == Rarity.UNIQUE) {
            throw new IllegalArgumentException(id + ": a Job Chip is Normal, Magic, or Rare");
        }
        // Each part's filter must be one the family can report.
        for(PartSpec part : parts) {
            if(part.filter() == WorkFilter.STAT
                && !WorkOrderFamilies.goalStat(family, MachineStat.bySerializedName(part.item()))) {
                throw new IllegalArgumentException(id + ": a " + family
                    + " stat goal cannot name " + part.item());
            }
            if(part.filter() == WorkFilter.GROUP && !WorkOrderFamilies.group(family, part.item())) {
                throw new IllegalArgumentException(id + ": " + family
                    + " machines report no group " + part.item());
            }
            if(part.filter() == WorkFilter.STREAK && !WorkOrderFamilies.streaks(family)) {
                throw new IllegalArgumentException(id + ": " + family
                    + " machines report no failures to break a streak");
            }
        }
    }

    /** Whether the pool may draw this. */
    public boolean pooled() { 
        return weight > 0; 
    }

    /** 
     * @param tier the tier being rolled
     * @return whether this is offered at it; a template written for no tier is offered at every tier 
     */
    public boolean fitsTier(int tier) { 
        return this.tier == 0 || this.tier == tier; 
    }

    /** 
     * The family this job feeds: the template's own, or else the named objective's.
     * 
     * @param objectives loaded objectives by id
     * @return the family this job feeds, or empty when neither names one
     */
    public String family(Map<ResourceLocation, WorkObjectiveEntry> objectives) {
        if(!family.isEmpty()) {
            return family;
        }
        final WorkObjectiveEntry entry = objectives.get(objectiveId);
        return entry == null ? "" : entry.family();
    }

    /**
     * Whether this template can roll a job at the tier: the tier fits, and a named objective
     * exists, matches the family, and has options to roll.
     * 
     * @param tier the tier being rolled
     * @param objectives loaded objectives by id
     * @param itemAvailable true if the subject of a part is available
     * @return true if a job can be rolled at the tier
     */
    public boolean canRoll(int tier, Map<ResourceLocation, WorkObjectiveEntry> objectives,
            Predicate<String> itemAvailable) {
        if(!fitsTier(tier)) {
            return false;
        }
        // An inline template has no options to check, so any fitting tier can roll.
        if(objectiveId == null) {
            return true;
        }
        final WorkObjectiveEntry entry = objectives.get(objectiveId);
        // A template's own family must match the named objective's family. The named entry must
        // also have options under the template's stage cap.
        return entry != null && (family.isEmpty() || family.equals(entry.family()))
            && (!entry.filter().named() || !entry.options(stage(tier, entry.family()), itemAvailable).isEmpty());
    }

    /**
     * Builds one job at a tier, every rolled value taken against the cap at that tier.
     * 
     * @param tier the tier being rolled
     * @param objectives loaded objectives by id
     * @param random the random generator
     * @param itemAvailable true if the subject of a part is available
     * @return one job at a tier, or null when none can be rolled
     */
    public WorkOrder roll(int tier, Map<ResourceLocation, WorkObjectiveEntry> objectives, RandomGenerator random,
            Predicate<String> itemAvailable) {
        // A fixed tier overrides the requested one. Tier 0 takes the requested tier, clamped to 1
        // to 5.
        final int resolvedTier = this.tier == 0 ? Math.clamp(tier, 1, 5) : this.tier;
        if(!canRoll(resolvedTier, objectives, itemAvailable)) {
            return null;
        }
        final String jobFamily = family(objectives);
        WorkObjective objective;
        if(objectiveId != null) {
            // canRoll has already confirmed this entry exists.
            objective = objectives.get(objectiveId)
                .roll(resolvedTier, stage(resolvedTier, jobFamily), random, itemAvailable);
        }
        else {
            objective = inline(random);
        }
        if(objective == null) {
            return null;
        }
        // An authored min_stage replaces both the family's required stage and the stage cap used
        // for rolling.
        final int required = minStage != UNSET ? minStage : WorkOrderFamilies.requiredStage(jobFamily, resolvedTier);
        // Unset numbers fall back to no mastery gate, 100 plus the objective's bonus, and no
        // prestige.
        return new WorkOrder(
            jobFamily, resolvedTier, objective, required,
            minMasteryLevel == UNSET ? 0 : minMasteryLevel,
            bounty == UNSET ? 100 + objective.bonus() : bounty,
            prestige == UNSET ? 0 : prestige)
            .fromTemplate(id.toString(), name, rewardTable);
    }

    private int stage(int tier, String jobFamily) {
        return minStage != UNSET ? minStage : WorkOrderFamilies.stageCap(jobFamily, tier);
    }

    private WorkObjective inline(RandomGenerator random) {
        final List<WorkPart> rolled = new ArrayList<>();
        int bonus = 0;
        for(PartSpec part : parts) {
            final long count = part.count().roll(random);
            // The objective's bonus is the largest part bonus, not their sum.
            bonus = Math.max(bonus, part.count().bonus(count));
            rolled.add(new WorkPart(type, part.filter(), part.count().minimum(), part.item(), count));
        }
        return new WorkObjective(id, rolled, bonus);
    }

    /**
     * Parses a template from its json; every error message starts with the id.
     *
     * @param id the template's identity.
     * @param json the template's data
     * @return the parsed template
     */
    public static WorkOrderTemplate parse(ResourceLocation id, JsonObject json) {
        try {
            // Lowercasing with the root locale makes the family case-insensitive on every locale.
            final String family = json.has("family") ? json.get("family").getAsString()
                .toLowerCase(Locale.ROOT) : "";
            final int tier = json.has("tier") ? json.get("tier").getAsInt() : 0;
            ResourceLocation objectiveId = null;
            WorkObjectiveType type = null;
            final List<PartSpec> parts = new ArrayList<>();
            final JsonElement objective = json.get("objective");
            if(objective == null) {
                throw new IllegalArgumentException("a template needs an objective");
            }
            // A string names an objective; an object writes the parts inline.
            if(objective.isJsonPrimitive()) {
                objectiveId = ResourceLocation.parse(objective.getAsString());
            }
            else {
                final JsonObject inline = objective.getAsJsonObject();
                // A missing "type" key throws here, and the catch below prefixes the id.
                type = WorkObjectiveType.byId(inline.get("type").getAsString());
                if(type == null) {
                    throw new IllegalArgumentException("unknown job type " + inline.get("type"));
                }
                for(JsonElement element : inline.getAsJsonArray("parts")) {
                    parts.add(part(element.getAsJsonObject()));
                }
            }
            final List<Reward> rewards = new ArrayList<>();
            if(json.has("rewards")) {
                for(JsonElement element : json.getAsJsonArray("rewards")) {
                    final JsonObject reward = element.getAsJsonObject();
                    rewards.add(new Reward(reward.get("item").getAsString(),
                        reward.has("count") ? reward.get("count").getAsInt() : 1));
                }
            }
            return new WorkOrderTemplate(id, family, tier, objectiveId, type, parts,
                number(json, "min_stage"), number(json, "min_mastery_level"),
                number(json, "bounty"), number(json, "prestige"),
                json.has("name") ? json.get("name").getAsString() : "",
                rarity(json), rewards,
                json.has("reward_table") ? ResourceLocation.parse(json.get("reward_table").getAsString()).toString() : "",
                json.has("weight") ? json.get("weight").getAsInt() : 0);
        }
        catch(RuntimeException exception) {
            // Constructor messages already start with the id and pass through unchanged. Every
            // other failure is wrapped with the id prefixed.
            throw exception.getMessage() != null && exception.getMessage().startsWith(id.toString())
                ? exception : new IllegalArgumentException(id + ": " + exception.getMessage(), exception);
        }
    }

    /** Parses one inline part: its filter, goal, and the item, group or stat it counts. */
    private static PartSpec part(JsonObject json) {
        // With no filter given, a part that names an item is an item part and any other part
        // counts any item.
        final WorkFilter filter = json.has("filter")
            ? WorkFilter.byId(json.get("filter").getAsString())
            : WorkFilter.byId(json.has("item") ? "item" : "any");
        if(filter == null) {
            throw new IllegalArgumentException("unknown filter " + json.get("filter"));
        }
        final int minimum = json.has("min") ? json.get("min").getAsInt() : 0;
        final boolean stat = filter == WorkFilter.STAT;
        // "target" is preferred when both keys are given.
        final JsonElement value = json.has("target") ? json.get("target") : json.get("count");
        if(value == null) {
            throw new IllegalArgumentException("a part needs a count");
        }
        // Stat parts pass 100 and the rest pass 1; WorkOrderRules.reachStats keeps stat progress
        // in hundredths.
        final WorkObjectiveEntry.Goal count = WorkObjectiveEntry.goal(value, minimum, stat ? 100 : 1);
        if (stat && MachineStat.bySerializedName(json.has("stat") ? json.get("stat").getAsString() : "") == null) {
            throw new IllegalArgumentException("a stat part needs a known stat");
        }
        // Stats are stored under their canonical serialized name. A group part must give "group",
        // or the lookup throws.
        final String item = stat
            ? MachineStat.bySerializedName(json.get("stat").getAsString()).getSerializedName()
            : filter == WorkFilter.GROUP ? json.get("group").getAsString()
                : json.has("item") ? json.get("item").getAsString() : "";
        return new PartSpec(filter, item, count);
    }

    private static Rarity rarity(JsonObject json) {
        if(!json.has("rarity")) {
            return null;
        }
        // Rarity names match regardless of case.
        final String name = json.get("rarity").getAsString().toLowerCase(Locale.ROOT);
        for(Rarity rarity : Rarity.values()) {
            if(rarity.getSerializedName().equals(name)) {
                return rarity;
            }
        }
        throw new IllegalArgumentException("unknown rarity " + name);
    }

    /**
     * An absent key gives UNSET. Explicit negatives are refused, so UNSET only ever means the key
     * was left out.
     */
    private static int number(JsonObject json, String key) {
        if(!json.has(key)) {
            return UNSET;
        }
        final int given = json.get(key).getAsInt();
        if(given < 0) {
            throw new IllegalArgumentException(key + " must not be negative");
        }
        return given;
    }

    /** 
     * One part of a template, its target rolled when it is drawn.
     *
     * @param filter what it counts.
     * @param item the stat serialized name, the group, or the item to count; empty for any item.
     * @param count the goal, read from "target" or "count".
     */
    public record PartSpec(WorkFilter filter, String item, WorkObjectiveEntry.Goal count){
        public PartSpec {
            item = item == null ? "" : item;
            if(filter == WorkFilter.ITEM && item.isEmpty()) {
                throw new IllegalArgumentException("an item part needs an item");
            }
        }
    }
}
