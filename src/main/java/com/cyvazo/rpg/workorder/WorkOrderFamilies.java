package com.cyvazo.rpg.workorder;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.progression.MachineMasteryFamily;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Per-family data for work orders: stages, goal stats, groups, work ticks
 * and job speeds. Families of the mastery enum take their top stage from it.
 */
public final class WorkOrderFamilies {

    /** A family without stages. */
    public static final String COMPONENT_ASSEMBLER = "component_assembler";

    /** A staged family outside the mastery enum, with its top stage declared here. */
    public static final String COMPONENT_RECYCLER = "component_recycler";
    /**
     * Any family not listed here counts as staged.
     */
    private static final Set<String> STAGELESS = Set.of(COMPONENT_ASSEMBLER);
    /**
     * This declares a top stage for a family outside the mastery enum. Enum families take theirs
     * from the enum in topStage().
     */
    private static final Map<String, Integer> STAGED = Map.of(COMPONENT_RECYCLER, 8);

    /** Stages skipped when deep ore raises a stage minimum. */
    private static final Map<String, Set<Integer>> EMPTY_STAGES = Map.of(
            "crusher", Set.of(7),
            "alloy_furnace", Set.of(5));

    /** Stats a family's goals may ask about. */
    private static final Map<String, Set<MachineStat>> GOAL_STATS = Map.of(
            "crusher", Set.of(MachineStat.PROCESSING_SPEED, MachineStat.SUPER_OUTPUT_CHANCE,
                    MachineStat.OUTPUT_AMOUNT, MachineStat.INSTANT_PROCESS_CHANCE, MachineStat.BATCH_SIZE),
            "furnace", Set.of(MachineStat.PROCESSING_SPEED, MachineStat.SUPER_OUTPUT_CHANCE,
                    MachineStat.HEAT_TRANSFER, MachineStat.TEMPERATURE_STABILITY, MachineStat.MAX_TEMPERATURE,
                    MachineStat.BATCH_SIZE));

    /** Groups declared per family. */
    private static final Map<String, List<String>> GROUPS = Map.of(
            "metal_press", List.of("plate", "gear", "casing", "connector"),
            "resonance_calibrator", List.of("structural", "kinetic", "thermal", "conductive", "storage", "logic"),
            "forestry", List.of("logs", "crops"));

    /** Every group of every family, sorted and without duplicates. */
    private static final List<String> ALL_GROUPS = GROUPS.values().stream()
            .flatMap(Collection::stream).distinct().sorted().toList();

    private WorkOrderFamilies() {
    }

    /** Whether the group is declared for this family. */
    public static boolean group(String id, String group) {
        // An unknown family has no groups, so this is false.
        return GROUPS.getOrDefault(id, List.of()).contains(group);
    }

    /**
     * ALL_GROUPS is sorted because Map.of has no fixed iteration order; sorting keeps the list
     * stable between runs.
     */
    public static List<String> allGroups() {
        return ALL_GROUPS;
    }

    /** Work ticks per family; families not listed have none. */
    private static final Map<String, Integer> WORK_TICKS = Map.of(
            "crusher", 120, "furnace", 200, "alloy_furnace", 600, "metal_press", 240,
            "resonance_calibrator", 300, "component_assembler", 240, "component_recycler", 144,
            "identifier", 100);

    /** Job speed per family for tiers 1 to 5. */
    private static final Map<String, int[]> JOB_SPEED = Map.of(
            "crusher", new int[] {450, 690, 690, 990, 990},
            "furnace", new int[] {160, 350, 430, 430, 490},
            "alloy_furnace", new int[] {280, 280, 490, 490, 490},
            "metal_press", new int[] {200, 200, 200, 200, 200},
            "resonance_calibrator", new int[] {460, 460, 510, 800, 800},
            "component_assembler", new int[] {400, 400, 400, 400, 400},
            "component_recycler", new int[] {470, 600, 720, 720, 870},
            "identifier", new int[] {460, 460, 480, 480, 500});

    /** Families whose work is not sized by time. */
    private static final Set<String> MATERIAL_BOUND = Set.of(
            "resonance_calibrator", "component_assembler", "component_recycler", "identifier");

    /** A family is known when it has a top stage or is stageless. */
    public static boolean known(String id) {
        // An unknown id has top stage zero and is not stageless, so it is not known.
        return topStage(id) > 0 || STAGELESS.contains(id);
    }

    public static int workTicks(String id) {
        return WORK_TICKS.getOrDefault(id, 0);
    }

    /** Whether work ticks count toward a part with this filter. */
    public static boolean countsWork(String id, String filter) {
        // Families without work ticks never count work, whatever the filter.
        return workTicks(id) > 0 && (WorkFilter.ANY.id().equals(filter) || WorkFilter.STAGE.id().equals(filter)
                || WorkFilter.SETTING.id().equals(filter));
    }

    public static boolean sizedByTime(String id) {
        return workTicks(id) > 0 && !MATERIAL_BOUND.contains(id);
    }

    public static boolean staged(String id) {
        // Unknown ids count as staged here; their top stage is zero, so stageCap gives
        // min(tierStage, 0).
        return !STAGELESS.contains(id);
    }

    /** The tier's stage, capped at the family's top stage when the family is staged. */
    public static int stageCap(String id, int tier) {
        return staged(id) ? Math.min(WorkOrder.tierStage(tier), topStage(id)) : WorkOrder.tierStage(tier);
    }

    /** Top stage from the mastery enum, else the declared one, else zero. */
    public static int topStage(String id) {
        // Enum names are lowercased with Locale.ROOT, so the match does not depend on the default
        // locale.
        for (MachineMasteryFamily family : MachineMasteryFamily.values()) {
            if (of(family).equals(id)) {
                return family.topStage();
            }
        }
        return STAGED.getOrDefault(id, 0);
    }

    public static String of(MachineMasteryFamily family) {
        return family.name().toLowerCase(Locale.ROOT);
    }

    public static boolean goalStat(String id, MachineStat stat) {
        // Only crusher and furnace declare goal stats; other families and a null stat give false.
        return stat != null && GOAL_STATS.getOrDefault(id, Set.of()).contains(stat);
    }

    public static boolean streaks(String id) {
        return STREAKS.contains(id);
    }

    public static int jobSpeed(String id, int tier) {
        int[] speeds = JOB_SPEED.get(id);
        // Tiers outside 1..5 are clamped; an unlisted family gives 0.
        return speeds == null ? 0 : speeds[Math.clamp(tier, 1, 5) - 1];
    }

    /** The next stage above the minimum, up to the stage cap, that is not empty; else the minimum. */
    public static int deepMinimum(String id, int tier, int minimum) {
        Set<Integer> empty = EMPTY_STAGES.getOrDefault(id, Set.of());
        // Empty stages are skipped. A crusher with minimum 6 and cap 8 returns 8. With cap 7
        // nothing qualifies, so the minimum stays 6.
        for (int stage = minimum + 1; stage <= stageCap(id, tier); stage++) {
            if (!empty.contains(stage)) {
                return stage;
            }
        }
        return minimum;
    }

    /** The stage cap for staged families, zero otherwise. */
    public static int requiredStage(String id, int tier) {
        if (!staged(id)) {
            return 0;
        }
        return stageCap(id, tier);
    }

    /** Families with streaks. */
    private static final Set<String> STREAKS = Set.of("metal_press", "resonance_calibrator");
}
