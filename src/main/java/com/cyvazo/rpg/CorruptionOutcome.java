package com.cyvazo.rpg;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * What a corruption did to its traits. The serialized name keys the tooltip line
 * {@code cyvazo.tooltip.work_order.corrupted.<name>}.
 */
public enum CorruptionOutcome implements StringRepresentable {
    BLESSED,
    BLIGHTED,
    REFORGED,
    WARPED;

    public static final Codec<CorruptionOutcome> CODEC = StringRepresentable.fromEnum(CorruptionOutcome::values);

    private final String serializedName = name().toLowerCase(Locale.ROOT);

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
