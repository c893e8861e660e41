package com.cyvazo.rpg;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.util.StringRepresentable;

/**
 * Item rarity, from plain to unique. Screens index colours by ordinal() and reforges keep the rarer
 * of two rolls by ordinal, so the order must stay. Each rarity carries its name colour, how many
 * affixes it may hold in each of the prefix and suffix slots, how many a fresh roll gives, and its
 * weight when MachineTraitRoller draws a rarity (UNIQUE is never drawn; uniques are defined items).
 */
public enum Rarity implements StringRepresentable {
    NORMAL(ChatFormatting.WHITE, 0, 0, 0, 50),
    MAGIC(ChatFormatting.BLUE, 1, 1, 2, 35),
    RARE(ChatFormatting.YELLOW, 3, 3, 4, 15),
    UNIQUE(ChatFormatting.GOLD, 0, 0, 0, 0);

    /** Saves by the lowercase name. */
    public static final Codec<Rarity> CODEC = StringRepresentable.fromEnum(Rarity::values);

    private static final Rarity[] BY_ID = values();

    private final ChatFormatting color;
    private final int affixesPerSlot;
    private final int minAffixes;
    private final int maxAffixes;
    private final int rollWeight;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    Rarity(ChatFormatting color, int affixesPerSlot, int minAffixes, int maxAffixes, int rollWeight) {
        this.color = color;
        this.affixesPerSlot = affixesPerSlot;
        this.minAffixes = minAffixes;
        this.maxAffixes = maxAffixes;
        this.rollWeight = rollWeight;
    }

    public ChatFormatting color() {
        return color;
    }

    /** Prefixes, and separately suffixes, an item of this rarity may hold. */
    public int affixesPerSlot() {
        return affixesPerSlot;
    }

    public int minAffixes() {
        return minAffixes;
    }

    public int maxAffixes() {
        return maxAffixes;
    }

    public int rollWeight() {
        return rollWeight;
    }

    public String translationKey() {
        return "cyvazo.rarity." + serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    /** The rarity at this ordinal; callers check the range first. */
    public static Rarity byId(int id) {
        return BY_ID[id];
    }
}
