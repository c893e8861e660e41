package com.cyvazo.rpg.jewel;

import com.cyvazo.rpg.MachineStat;

import java.util.Map;
import java.util.Set;

import net.minecraft.util.RandomSource;

/**
 * Mod-group names, threshold affix ids and tuning constants for jewel affixes.
 */
public final class JewelAffixes {
  public static final String CAPACITIVE_GROUP = "jewel_capacitive";
  public static final String FRUGAL_GROUP = "jewel_frugal";
  public static final String STEADY_GROUP = "jewel_steady";
  public static final String DEEP_GROUP = "jewel_deep";
  public static final String INSULATED_GROUP = "jewel_insulated";
  public static final String CONDUCTIVE_GROUP = "jewel_conductive";
  public static final String THRIFTY_GROUP = "jewel_thrifty";
  public static final String YIELDING_GROUP = "jewel_yielding";
  public static final String FORTUNATE_GROUP = "jewel_fortunate";
  public static final String PACE_GROUP = "jewel_pace";
  public static final String OUTPUT_GROUP = "jewel_output";
  public static final String CONTROL_GROUP = "jewel_control";
  public static final String DRIVE_GROUP = "jewel_drive";
  public static final String RESERVE_GROUP = "jewel_reserve";
  public static final String STUDY_GROUP = "jewel_study";
  public static final String FLASHES_GROUP = "jewel_flashes";
  /** The chase words' groups. */
  public static final String HEADROOM_GROUP = "jewel_headroom";
  public static final String MOMENTUM_GROUP = "jewel_momentum";
  public static final String POISE_GROUP = "jewel_poise";
  public static final String DEPTH_GROUP = "jewel_depth";
  /** Affix ids of the threshold-gated chase words. */
  public static final String MOMENTUM_ID = "jewel_momentum";
  public static final String POISE_ID = "jewel_poise";
  public static final String DEPTH_ID = "jewel_depth";
  /** Every chase group; these roll at their definition's own weight rather than home/away weight. */
  public static final Set<String> CHASE_GROUPS =
      Set.of(HEADROOM_GROUP, MOMENTUM_GROUP, POISE_GROUP, DEPTH_GROUP);
  /** The colour-attribute value a threshold-gated chase word needs before it applies. */
  public static final int ATTRIBUTE_THRESHOLD = 100;

  /** Which colour's attribute gates each threshold chase word. */
  private static final Map<String, JewelColour> THRESHOLD_COLOURS = Map.of(
      MOMENTUM_GROUP, JewelColour.DRIVE,
      POISE_GROUP, JewelColour.CONTROL,
      DEPTH_GROUP, JewelColour.RESERVE);

  /** Bounds of the refinement potential range. */
  public static final int MIN_REFINEMENT_POTENTIAL = 2;
  public static final int MAX_REFINEMENT_POTENTIAL = 4;

  private JewelAffixes() {
  }

  /** Which colour's attribute a threshold chase word reads, or {@code null} for any ordinary affix. */
  public static JewelColour thresholdColour(String affixId) {
    // Returns null for every id other than the three threshold chase words.
    return THRESHOLD_COLOURS.get(affixId);
  }

  /** The attribute a chase word's threshold reads, or {@code null} for any other affix. */
  public static MachineStat thresholdAttribute(String affixId) {
    JewelColour colour = thresholdColour(affixId);
    return colour == null ? null : colour.attribute();
  }

  /** Refinement potential from a cut stone's stability: 4 at 80 or more, 3 at 50 or more, otherwise 2. */
  public static int refinementPotential(int stability) {
    // For example, stability 80 gives 4, 79 and 50 give 3, and 49 gives 2. Negative readings also
    // fall to 2.
    if (stability >= 80) return MAX_REFINEMENT_POTENTIAL;
    if (stability >= 50) return 3;
    return MIN_REFINEMENT_POTENTIAL;
  }

  /** A random potential across the whole range, for jewels without a stability reading. */
  public static int uncutRefinementPotential(RandomSource random) {
    // nextInt(3) yields 0 to 2, so the result is 2, 3 or 4 with equal chance.
    return MIN_REFINEMENT_POTENTIAL + random.nextInt(MAX_REFINEMENT_POTENTIAL - MIN_REFINEMENT_POTENTIAL + 1);
  }
}
