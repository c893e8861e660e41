package com.cyvazo.rpg.jewel;

import com.mojang.serialization.Codec;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.ModifierDefinition;

import java.util.Locale;
import java.util.Set;

import net.minecraft.util.StringRepresentable;

/**
 * The jewel colours. Each points at the {@linkplain MachineStat attribute} it builds and favours its
 * own home affix groups when rolling.
 */
public enum JewelColour implements StringRepresentable {
  /**
   * Chase groups listed here never reach the home/away split in rollWeight, which returns earlier
   * for them.
   */
  CONTROL(MachineStat.CONTROL,
      Set.of(
          JewelAffixes.FRUGAL_GROUP,
          JewelAffixes.STEADY_GROUP,
          JewelAffixes.INSULATED_GROUP,
          JewelAffixes.CONTROL_GROUP,
          JewelAffixes.STUDY_GROUP,
          JewelAffixes.POISE_GROUP)),
  DRIVE(MachineStat.DRIVE,
      Set.of(
          JewelAffixes.CONDUCTIVE_GROUP,
          JewelAffixes.YIELDING_GROUP,
          JewelAffixes.FORTUNATE_GROUP,
          JewelAffixes.PACE_GROUP,
          JewelAffixes.DRIVE_GROUP,
          JewelAffixes.FLASHES_GROUP,
          JewelAffixes.MOMENTUM_GROUP)),
  RESERVE(MachineStat.RESERVE,
      Set.of(
          JewelAffixes.CAPACITIVE_GROUP,
          JewelAffixes.DEEP_GROUP,
          JewelAffixes.THRIFTY_GROUP,
          JewelAffixes.OUTPUT_GROUP,
          JewelAffixes.RESERVE_GROUP,
          JewelAffixes.DEPTH_GROUP));

  /**
   * Encodes by getSerializedName, the lowercase constant name, so renaming a constant changes how
   * it is saved.
   */
  public static final Codec<JewelColour> CODEC = StringRepresentable.fromEnum(JewelColour::values);

  /** Roll weights for affixes inside and outside this colour's home groups. */
  public static final int HOME_WEIGHT = 150;
  public static final int AWAY_WEIGHT = 60;

  public static final int COMPONENT_STAGE = 3;

  private final MachineStat attribute;
  private final Set<String> homeGroups;
  private final String serializedName;

  JewelColour(MachineStat attribute, Set<String> homeGroups) {
    this.attribute = attribute;
    this.homeGroups = homeGroups;
    // Locale.ROOT keeps the lowercase form independent of the JVM default locale.
    this.serializedName = name().toLowerCase(Locale.ROOT);
  }

  public MachineStat attribute() {
    return attribute;
  }

  /**
   * Same string as profileId; forProfile matches against that form.
   */
  public String itemId() {
    return serializedName + "_jewel";
  }

  /** The machine-profile id for this colour's jewel (same as the item id). */
  public String profileId() {
    return serializedName + "_jewel";
  }

  public String translationKey() {
    return "cyvazo.jewel.colour." + serializedName;
  }

  public String descriptionKey() {
    return translationKey() + ".description";
  }

  /** The {@link JewelColour} whose profile id equals {@code profileId}, or {@code null}. */
  public static JewelColour forProfile(String profileId) {
    // A null or unknown id matches no colour and falls through to null.
    for (JewelColour colour : values()) {
      if (colour.profileId().equals(profileId)) {
        return colour;
      }
    }
    return null;
  }

  /**
   * This colour's roll weight for {@code definition}. Three answers, by precedence:
   *
   * <ol>
   *   <li>threshold chase words are colour-specific: the definition's own weight for its colour,
   *       zero for the others;</li>
   *   <li>any other chase group rolls at the definition's own weight;</li>
   *   <li>everything else splits home/away by {@link #homeGroups}.</li>
   * </ol>
   */
  public int rollWeight(ModifierDefinition definition) {
    String group = definition.modGroup();
    // Threshold words are recognised by definition id, not by mod group.
    JewelColour thresholdColour = JewelAffixes.thresholdColour(definition.id());
    if (thresholdColour != null) {
      // The other colours get 0, so they can never roll this colour's threshold word.
      return thresholdColour == this ? definition.rollWeight() : 0;
    }
    if (JewelAffixes.CHASE_GROUPS.contains(group)) {
      return definition.rollWeight();
    }
    // For example, a frugal-group line weighs 150 on CONTROL and 60 on DRIVE or RESERVE.
    return homeGroups.contains(group) ? HOME_WEIGHT : AWAY_WEIGHT;
  }

  @Override
  public String getSerializedName() {
    return serializedName;
  }
}
