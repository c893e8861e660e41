package com.cyvazo.content.blockentity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * What an in-world Potential Reactor renders: the parts held in it and the
 * state of the fuel inside.
 *
 * @param chamber   held reaction chamber part, or {@code ""}
 * @param filter    held filter part, or {@code ""}
 * @param lining    held lining part, or {@code ""}
 * @param core      core state, one of {@link #CORE_OFF}, {@link #CORE_HELD},
 *                  {@link #CORE_REACTING}
 * @param burn      burn result shown, or {@link #BURN_SALVAGE}
 * @param intensity run intensity 0..1
 * @param stability fuel stability
 * @param charge    charge meter level 0..1
 * @param residue   residue gauge level 0..1
 */
public record PotentialReactorVisualState(
        String chamber,
        String filter,
        String lining,
        int core,
        int burn,
        float intensity,
        float stability,
        float charge,
        float residue) {

    public static final int CORE_OFF = 0;
    public static final int CORE_HELD = 1;
    public static final int CORE_REACTING = 2;
    /** Burn value meaning the core runs on salvage. */
    public static final int BURN_SALVAGE = -1;

    /**
     * Idle stability of 1 reads as an instability of (1.2 - 1) / 0.5 = 0.4, not 0.
     */
    public static final PotentialReactorVisualState IDLE = new PotentialReactorVisualState(
            "", "", "", CORE_OFF, BURN_SALVAGE, 0f, 1f, 0f, 0f);

    /** Lowest energy rate the intensity scale starts from. */
    private static final double INTENSITY_FLOOR_FE = 10.0;
    /** log10 decades from floor to full intensity. */
    private static final double INTENSITY_DECADES = 2.0;

    /**
     * Map an energy rate (FE/t) to the visual intensity. Log scale, so small and
     * very large rates spread over the range instead of saturating at the big end;
     * any positive rate yields at least 0.1.
     */
    public static float intensity(double rate) {
        if (rate <= 0) {
            return 0f;
        }
        // Rates below 10 FE/t are lifted to the floor. For example, 10 FE/t gives 0 and is clamped
        // up to 0.1, 100 FE/t gives 0.5, and 1000 FE/t or more gives 1.
        double decades = Math.log10(Math.max(rate, INTENSITY_FLOOR_FE) / INTENSITY_FLOOR_FE) / INTENSITY_DECADES;
        return Mth.clamp((float) decades, 0.1f, 1f);
    }

    /** 0 at stability 1.2 and above, 1 (maximum jitter) at stability 0.7 and below. */
    public float instability() {
        // For example, a stability of 0.95 gives (1.2 - 0.95) / 0.5 = 0.5.
        return Mth.clamp((1.2f - stability) / 0.5f, 0f, 1f);
    }

    /** Quantized signature for cheap change detection on the client. */
    public Key key() {
        // Intensity and stability are kept in steps of 1/20, and charge and residue in steps of
        // 1/32. A change smaller than half a step leaves the key unchanged, so it triggers no
        // update.
        return new Key(chamber, filter, lining, core, burn,
                Math.round(intensity * 20), Math.round(stability * 20),
                Math.round(charge * 32), Math.round(residue * 32));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Chamber", chamber);
        tag.putString("Filter", filter);
        tag.putString("Lining", lining);
        tag.putInt("Core", core);
        tag.putInt("Burn", burn);
        tag.putFloat("Intensity", intensity);
        tag.putFloat("Stability", stability);
        tag.putFloat("Charge", charge);
        tag.putFloat("Residue", residue);
        return tag;
    }

    /** A missing or empty tag reads as {@link #IDLE}. */
    public static PotentialReactorVisualState load(CompoundTag tag) {
        // Only an absent or empty tag maps to IDLE. A partial tag reads its missing keys as 0 or
        // "", so a missing stability loads as 0 instead of IDLE's 1.
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        return new PotentialReactorVisualState(
                tag.getString("Chamber"),
                tag.getString("Filter"),
                tag.getString("Lining"),
                tag.getInt("Core"),
                tag.getInt("Burn"),
                tag.getFloat("Intensity"),
                tag.getFloat("Stability"),
                tag.getFloat("Charge"),
                tag.getFloat("Residue"));
    }

    /**
     * Quantized equality signature used to skip redundant client updates.
     *
     * @param chamber   held chamber part
     * @param filter    held filter part
     * @param lining    held lining part
     * @param core      core state
     * @param burn      burn result, or {@link PotentialReactorVisualState#BURN_SALVAGE}
     * @param intensity intensity in steps of 1/20
     * @param stability stability in steps of 1/20
     * @param charge    charge in steps of 1/32
     * @param residue   residue in steps of 1/32
     */
    public record Key(
            String chamber,
            String filter,
            String lining,
            int core,
            int burn,
            int intensity,
            int stability,
            int charge,
            int residue) {
    }

    /** Client-side animation levels. */
    public static final class Animation {
        public float glow;
        public float intensity;
        public float needle = -1f;
        public double lastTime = Double.NaN;
    }
}
