package com.cyvazo.content.energy;

import java.util.function.DoubleSupplier;

/**
 * Pure cavitation-rotor model: throttle, speed stepping, and the generation, flow,
 * wear, heat and resonance curves.
 *
 * <p>Below the onset speed the fluid does not cavitate and the turbine converts
 * nothing; past it, generation rises while wear and heat grow steeply with speed.
 * A resonance notch punishes running a rotor near its hidden mode.
 */
public final class CavitationRotorDynamics {

    /** Rotor RPM at full speed. */
    public static final int MAX_RPM = 3000;

    /** Lowest accepted throttle. */
    public static final int MIN_THROTTLE = 40;

    /** Highest accepted throttle. */
    public static final int MAX_THROTTLE = 100;

    /** Rated throttle used by generation calibration. */
    public static final int RATED_THROTTLE = 70;

    /** Band a rotor's hidden resonance can occupy. */
    public static final int MIN_RESONANCE = 55;
    /**
     * Rolled values land in 55..90, which is speed 0.55..0.90.
     */
    public static final int MAX_RESONANCE = 90;

    /** Speed below which the rotor does not cavitate, about 900 RPM. */
    public static final double ONSET_SPEED = 0.3;

    /** Speed at which generation reaches rated per-tick output. */
    public static final double RATED_SPEED = speedOf(RATED_THROTTLE);

    /** Top-speed generation ceiling as a multiple of rated. */
    public static final double MAX_GENERATION = 1.35;

    /** Wear scale at rated speed. */
    public static final double WEAR_SCALE = 1.0 / 6.0;

    /** Fraction of generation lost at the dead centre of the resonance band. */
    public static final double RESONANCE_DEPTH = 0.67;

    /** Width of the resonance notch, in speed units. */
    private static final double RESONANCE_WIDTH = 0.03;

    /** Per-tick spool-up rate before the spool multiplier. */
    private static final double SPOOL_UP_PER_TICK = 0.01;

    /** Per-tick coast-down rate once inlet flow stops. */
    private static final double COAST_DOWN_PER_TICK = 0.005;

    /** Per-tick slow-down rate while above the target speed. */
    private static final double BRAKE_PER_TICK = 0.02;

    private CavitationRotorDynamics() {}

    /** Speed of a throttle percentage. */
    public static double speedOf(int throttlePercent) {
        return throttlePercent / 100.0;
    }

    /** Clamps a throttle to the accepted band. */
    public static int clampThrottle(int throttlePercent) {
        return Math.max(MIN_THROTTLE, Math.min(MAX_THROTTLE, throttlePercent));
    }

    /** Speed commanded by a throttle. */
    public static double targetSpeed(int throttlePercent) {
        return speedOf(clampThrottle(throttlePercent));
    }

    /** Whether a speed cavitates at all. */
    public static boolean cavitating(double speed) {
        return speed >= ONSET_SPEED;
    }

    /** Per-tick generation relative to rated output. */
    public static double generation(double speed) {
        // Below speed 0.3 nothing is generated.
        if (!cavitating(speed)) return 0.0;
        if (speed <= RATED_SPEED) {
            // Linear from 0 at speed 0.3 to 1 at the rated 0.7. Speed 0.5 gives 0.5.
            return Math.min(1.0, (speed - ONSET_SPEED) / (RATED_SPEED - ONSET_SPEED));
        }
        // Rises linearly to 1.35 at speed 1.0, and any faster speed is treated as 1.0. Speed 0.85
        // gives 1.175.
        return 1.0
                + (Math.min(1.0, speed) - RATED_SPEED) / (1.0 - RATED_SPEED) * (MAX_GENERATION - 1.0);
    }

    /** Inlet-flow need relative to the rated rotor, rising linearly with speed. */
    public static double flow(double speed) {
        // 1.0 at speed 0.7 and about 1.43 at 1.0, with no upper clamp.
        return Math.max(0.0, speed) / RATED_SPEED;
    }

    /** Wear rate relative to rated speed, cubic in speed. */
    public static double wear(double speed) {
        // Speed 1.0 gives about 2.92. Speed 0.4 gives about 0.19.
        return Math.pow(speed / RATED_SPEED, 3.0);
    }

    /** Heat relative to rated speed, steeper than wear. */
    public static double heat(double speed) {
        // Speed 1.0 gives about 17.3, so running above rated costs heat far faster than wear.
        return Math.pow(speed / RATED_SPEED, 8.0);
    }

    /**
     * Resonance loss multiplier: a Gaussian notch at the rotor's hidden mode.
     *
     * @param speed            Rotor speed.
     * @param resonancePercent Resonance band, or {@code <= 0} for a smooth rotor.
     * @return Generation multiplier.
     */
    public static double resonance(double speed, int resonancePercent) {
        // A non-positive band marks a smooth rotor with no loss.
        if (resonancePercent <= 0) return 1.0;
        // Exactly on the mode the multiplier is 0.33. At 0.03 away it is about 0.75, and at 0.06
        // away about 0.99.
        double delta = (speed - speedOf(resonancePercent)) / RESONANCE_WIDTH;
        return 1.0 - RESONANCE_DEPTH * Math.exp(-(delta * delta));
    }

    /**
     * Rolls a rotor's hidden resonance band. Without precision the roll is uniform;
     * higher precision biases it toward {@link #MAX_RESONANCE}.
     */
    public static int rollResonance(DoubleSupplier uniform, double quality) {
        // Quality is clamped to 0..1. The exponent falls from 1 (uniform) to 1/3, which pulls
        // rolls toward 1.
        double exponent = 1.0 / (1.0 + 2.0 * Math.max(0.0, Math.min(1.0, quality)));
        double biased = Math.pow(uniform.getAsDouble(), exponent);
        // With quality 1, a draw of 0.125 becomes 0.5, which gives 72.5 and rounds to 73. Draws in
        // 0..1 stay within 55..90.
        return (int) Math.round(MIN_RESONANCE + (MAX_RESONANCE - MIN_RESONANCE) * biased);
    }

    /**
     * One tick of rotor spool-up, coast-down, or throttle braking.
     *
     * @param speed      Current speed.
     * @param target     Throttle target speed.
     * @param flowing    Whether inlet flow drives the rotor.
     * @param spoolRate  Spin-up multiplier.
     */
    public static double step(double speed, double target, boolean flowing, double spoolRate) {
        // Without flow the rotor ignores the target and coasts toward 0, never below it.
        if (!flowing) return Math.max(0.0, speed - COAST_DOWN_PER_TICK);
        // The spool multiplier is floored at 0.1, and the step never overshoots the target.
        if (speed < target) return Math.min(target, speed + SPOOL_UP_PER_TICK * Math.max(0.1, spoolRate));
        // Also covers speed equal to target. Braking stops at the target and is twice the base
        // spool-up rate.
        return Math.max(target, speed - BRAKE_PER_TICK); // fast close
    }

    /** Integer RPM from speed. */
    public static int rpm(double speed) {
        // Negative speeds read as 0 RPM.
        return (int) Math.round(Math.max(0.0, speed) * MAX_RPM);
    }

    /** Integer RPM from a throttle. */
    public static int rpmOf(int throttlePercent) {
        // Integer maths truncates and the throttle is not clamped. 70 gives 2100.
        return throttlePercent * MAX_RPM / 100;
    }
}
