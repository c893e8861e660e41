package com.cyvazo.rpg;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * How a modifier changes a stat. MachineStatAccumulator applies them in a fixed order: every ADD
 * to the base, then one factor from the sum of increased and decreased percents, then each LESS
 * and MORE as its own factor. LESS and MORE hold the factor itself, so LESS 0.80 leaves 80%.
 */
public enum ModifierOperation implements StringRepresentable {
    ADD,
    INCREASED_PERCENT,
    DECREASED_PERCENT,
    LESS,
    MORE;

    public static final Codec<ModifierOperation> CODEC = StringRepresentable.fromEnum(ModifierOperation::values);

    private final String serializedName = name().toLowerCase(Locale.ROOT);

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
