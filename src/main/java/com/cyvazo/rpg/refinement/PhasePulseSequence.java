package com.cyvazo.rpg.refinement;

/**
 * The pulse's animation, told in ticks: engaged coils light in order, a
 * slipped coil flashes, then the lit coils darken one by one. A full hold
 * holds its lit coils for a beat; a fracture plays its own fixed span.
 * Past the end every frame is DONE.
 */
public final class PhasePulseSequence {
    /** Ticks per coil fill. */
    public static final int ENGAGE_TICKS = 8;
    /** Ticks the slipped coil flashes before the unwind begins. */
    public static final int SLIP_TICKS = 12;
    /** Ticks per coil the unwind darkens. */
    public static final int UNWIND_TICKS = 5;
    /** Ticks a full hold stays lit. */
    public static final int HOLD_TICKS = 16;
    /**
     * A fracture plays this fixed span whatever the coil count.
     */
    public static final int FRACTURE_TICKS = 20;

    public enum Stage {
        /** Coils filling up, in pulse order. */
        ENGAGING,
        /** The slipped coil flashes; held coils stay lit. */
        SLIPPED,
        /** Lit coils darken one by one. */
        UNWINDING,
        /** Full hold: all held coils stay lit. */
        HOLDING,
        /** Fracture. */
        FRACTURED,
        /** The sequence is over. */
        DONE
    }

    /**
     * One tick's picture: how many coils are lit, and which coil is flashing
     * (0 = none).
     */
    public record Frame(Stage stage, int lit, int flashing) {
        public boolean done() {
            return stage == Stage.DONE;
        }
    }

    private PhasePulseSequence() {
    }

    /**
     * The coils the engage phase traverses: up to the slipped coil, or all
     * held coils when nothing slipped.
     */
    public static int engagedCoils(PhasePulse.Result result) {
        // Example: held 2 and slipped 3 engage 3 coils; a full hold of 4 engages 4.
        return result.slippedPosition() > 0 ? result.slippedPosition() : result.held();
    }

    /** Total ticks until DONE. */
    public static int totalTicks(PhasePulse.Result result) {
        if (result.outcome() == PhasePulse.Outcome.FRACTURE) {
            return FRACTURE_TICKS;
        }
        int engaged = engagedCoils(result);
        int engaging = engaged * ENGAGE_TICKS;
        if (result.slippedPosition() > 0) {
            // Example: held 2, slipped 3 gives 3 * 8 + 12 + 2 * 5 = 46 ticks; a full hold of 4
            // gives 4 * 8 + 16 = 48.
            return engaging + SLIP_TICKS + result.held() * UNWIND_TICKS;
        }
        return engaging + HOLD_TICKS;
    }

    /** The picture at {@code tick}; DONE past the end (no loop). */
    public static Frame frame(PhasePulse.Result result, int tick) {
        if (tick >= totalTicks(result)) {
            return new Frame(Stage.DONE, 0, 0);
        }
        if (result.outcome() == PhasePulse.Outcome.FRACTURE) {
            return new Frame(Stage.FRACTURED, 0, 0);
        }
        int engaged = engagedCoils(result);
        int engaging = engaged * ENGAGE_TICKS;
        if (tick < engaging) {
            // Coils light in pulse order, one per ENGAGE_TICKS, never past the held count.
            return new Frame(Stage.ENGAGING, Math.min(result.held(), tick / ENGAGE_TICKS + 1), 0);
        }
        if (result.slippedPosition() == 0) {
            return new Frame(Stage.HOLDING, result.held(), 0);
        }
        int sinceSlip = tick - engaging;
        if (sinceSlip < SLIP_TICKS) {
            // The slipped coil flashes while the held coils stay lit.
            return new Frame(Stage.SLIPPED, result.held(), result.slippedPosition());
        }
        // The first coil darkens on the first unwind tick. With held 2, the last UNWIND_TICKS
        // ticks show 0 lit; the max keeps lit from going negative.
        int dark = (sinceSlip - SLIP_TICKS) / UNWIND_TICKS + 1;
        return new Frame(Stage.UNWINDING, Math.max(0, result.held() - dark), 0);
    }

    /**
     * The coil that starts filling on {@code tick} of the engage phase, or 0.
     */
    public static int engagingOn(PhasePulse.Result result, int tick) {
        // Nonzero only on the first tick of each fill. The slipped coil counts too, unlike lit in
        // frame.
        if (result.outcome() == PhasePulse.Outcome.FRACTURE || tick % ENGAGE_TICKS != 0) {
            return 0;
        }
        int position = tick / ENGAGE_TICKS + 1;
        return position <= engagedCoils(result) ? position : 0;
    }

    /**
     * The engage sound's pitch for a coil position, climbing with each coil.
     */
    public static float engagePitch(int position) {
        // Rises by 0.12 per coil with no cap: coil 1 is 0.7, coil 4 is 1.06.
        return 0.7F + 0.12F * (position - 1);
    }
}
