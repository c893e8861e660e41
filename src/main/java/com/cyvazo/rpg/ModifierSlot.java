package com.cyvazo.rpg;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Where a modifier sits on its traits. Only prefixes and suffixes are affixes that roll and can be
 * refined; implicits are fixed by the item and corruption lines come from a corruption. The name is
 * saved (the phase cradle's selected slot), so constants must not be renamed.
 */
public enum ModifierSlot implements StringRepresentable {
    PREFIX,
    SUFFIX,
    IMPLICIT,
    CORRUPTION;

    public static final Codec<ModifierSlot> CODEC = StringRepresentable.fromEnum(ModifierSlot::values);

    private final String serializedName = name().toLowerCase(Locale.ROOT);

    public boolean isAffix() {
        return this == PREFIX || this == SUFFIX;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
