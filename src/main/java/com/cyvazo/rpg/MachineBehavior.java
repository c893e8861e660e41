package com.cyvazo.rpg;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Behaviours a machine's traits can carry besides stat modifiers. The machine code reads them;
 * BULK_SPEED raises processing speed after a run of consecutive jobs.
 */
public enum MachineBehavior implements StringRepresentable {
    BULK_SPEED;

    public static final Codec<MachineBehavior> CODEC = StringRepresentable.fromEnum(MachineBehavior::values);

    private final String serializedName = name().toLowerCase(Locale.ROOT);

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
