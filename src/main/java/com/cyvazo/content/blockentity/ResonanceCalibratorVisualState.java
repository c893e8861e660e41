package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * What an in-world Resonance Calibrator renders.
 *
 * @param lanes             lane count
 * @param input             lane-one input item, {@code AIR} when empty
 * @param pattern           lane-two input item, {@code AIR} when empty
 * @param output            output item, {@code AIR} when idle
 * @param working           whether a cycle is running
 * @param progress          cycle progress, 0..1
 * @param cycleTicks        cycle tick count
 * @param stabilityMin      lowest stability shown
 * @param stabilityMax      highest stability shown
 * @param lastStability     last result, or -1 when unknown
 * @param completions       completed-cycle counter
 * @param streak            current streak
 * @param streakCap         streak ceiling, 0 when unknown
 * @param coil              held coil part, or ""
 * @param board             held board part, or ""
 * @param matrix            held matrix part, or ""
 * @param cell              held cell part, or ""
 * @param charge            charge meter level, or {@code -1} when no readout is shown
 */
public record ResonanceCalibratorVisualState(
        int lanes,
        Item input,
        Item pattern,
        Item output,
        boolean working,
        float progress,
        int cycleTicks,
        int stabilityMin,
        int stabilityMax,
        int lastStability,
        int completions,
        int streak,
        int streakCap,
        String coil,
        String board,
        String matrix,
        String cell,
        float charge) {

    /** LEDs in the charge meter. */
    public static final int CHARGE_SEGMENTS = 8;
    /** LEDs in the streak meter. */
    public static final int STREAK_PIPS = 8;

    /**
     * IDLE uses -1 for an unknown last result and -1 for the charge meter, which means no readout
     * at all.
     */
    public static final ResonanceCalibratorVisualState IDLE = new ResonanceCalibratorVisualState(
            0, Items.AIR, Items.AIR, Items.AIR,
            false, 0f, 0, 0, 0, -1, 0, 0, 0, "", "", "", "", -1f);

    /** Lit LEDs of the charge meter for {@link #charge}, 0..{@link #CHARGE_SEGMENTS}. */
    public int chargeSegments() {
        // Any positive charge lights at least one LED. For example, 0.05 rounds to 0 and is lifted
        // to 1, 0.5 gives 4, and anything above 1 caps at 8. A charge of -1 lights none.
        return charge <= 0f ? 0
                : Math.max(1, Math.min(CHARGE_SEGMENTS, Math.round(charge * CHARGE_SEGMENTS)));
    }

    /** Lit LEDs of the streak meter, 0..{@link #STREAK_PIPS}. */
    public int streakPips() {
        // With an unknown ceiling (0) or no streak, no LEDs are lit.
        if (streakCap <= 0 || streak <= 0) {
            return 0;
        }
        // For example, a streak of 3 with a ceiling of 10 gives round(2.4) = 2. A streak of 1 with
        // a ceiling of 20 rounds to 0 and is lifted to 1. A streak past the ceiling caps at 8.
        return Math.max(1, Math.min(STREAK_PIPS, Math.round((float) (streak * STREAK_PIPS) / streakCap)));
    }

    /** Quantized signature for cheap change detection on the client. */
    public Key key() {
        // Progress is kept in eighths, so 0.5 becomes 4. Cycle ticks use integer division, so 100
        // to 104 all give 20. A charge of -1 stays -1, keeping "no readout" apart from an empty
        // meter, which gives 0.
        return new Key(lanes, input, pattern, output, working,
                Math.round(progress * STREAK_PIPS), cycleTicks / 5,
                stabilityMin, stabilityMax, lastStability,
                completions, streakPips(), streakCap > 0,
                coil, board, matrix, cell,
                charge < 0f ? -1 : chargeSegments());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Lanes", lanes);
        // Items are stored by registry id. An empty lane is saved as the id of air.
        tag.putString("Input", BuiltInRegistries.ITEM.getKey(input).toString());
        tag.putString("Pattern", BuiltInRegistries.ITEM.getKey(pattern).toString());
        tag.putString("Output", BuiltInRegistries.ITEM.getKey(output).toString());
        tag.putBoolean("Working", working);
        tag.putFloat("Progress", progress);
        tag.putInt("CycleTicks", cycleTicks);
        tag.putInt("StabilityMin", stabilityMin);
        tag.putInt("StabilityMax", stabilityMax);
        tag.putInt("LastStability", lastStability);
        tag.putInt("Completions", completions);
        tag.putInt("Streak", streak);
        tag.putInt("StreakCap", streakCap);
        tag.putString("Coil", coil);
        tag.putString("Board", board);
        tag.putString("Matrix", matrix);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        return tag;
    }

    /** A missing or empty tag reads as {@link #IDLE}. */
    public static ResonanceCalibratorVisualState load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        return new ResonanceCalibratorVisualState(
                Math.max(0, tag.getInt("Lanes")),
                item(tag.getString("Input")),
                item(tag.getString("Pattern")),
                item(tag.getString("Output")),
                tag.getBoolean("Working"),
                tag.getFloat("Progress"),
                tag.getInt("CycleTicks"),
                tag.getInt("StabilityMin"),
                tag.getInt("StabilityMax"),
                tag.contains("LastStability") ? tag.getInt("LastStability") : -1,
                tag.getInt("Completions"),
                tag.getInt("Streak"),
                tag.getInt("StreakCap"),
                tag.getString("Coil"),
                tag.getString("Board"),
                tag.getString("Matrix"),
                tag.getString("Cell"),
                tag.contains("Charge") ? tag.getFloat("Charge") : -1f);
    }

    /** Resolves a stored item id; an unparsable id falls back to {@code AIR}. */
    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // An id that fails to parse falls back to AIR. A well-formed id goes to the item registry,
        // which returns its default, air, for an id it does not know.
        return key == null ? Items.AIR : BuiltInRegistries.ITEM.get(key);
    }

    /**
     * Signature for the client's re-render gate.
     *
     * @param lanes         lane count
     * @param input         lane-one item shown
     * @param pattern       lane-two item shown
     * @param output        output item shown
     * @param working       whether a cycle is running
     * @param progress      progress quantized to eight steps
     * @param cycleTicks    cycle ticks quantized in steps of five
     * @param stabilityMin  lowest stability shown
     * @param stabilityMax  highest stability shown
     * @param lastStability last result, or -1
     * @param completions   completed-cycle count
     * @param streakPips    lit streak LEDs
     * @param harmonist     whether a streak ceiling is known
     * @param coil          held coil part, or ""
     * @param board         held board part, or ""
     * @param matrix        held matrix part, or ""
     * @param cell          held cell part, or ""
     * @param charge        lit charge-meter LEDs (0..{@link #CHARGE_SEGMENTS}),
     *                      or -1 when no readout is shown
     */
    public record Key(
            int lanes,
            Item input,
            Item pattern,
            Item output,
            boolean working,
            int progress,
            int cycleTicks,
            int stabilityMin,
            int stabilityMax,
            int lastStability,
            int completions,
            int streakPips,
            boolean harmonist,
            String coil,
            String board,
            String matrix,
            String cell,
            int charge) {
    }

    /** Client-side animation levels. */
    public static final class Animation {
        /** Time of the last frame, NaN before the first. */
        public double lastTime = Double.NaN;
        public float progress;
        public float field;
        public float flash;
        public float spin;
        public float matrixTurn;
        /** Observed completion counter; -1 before init. */
        public int completions = -1;
    }
}
