package com.cyvazo.content.energy;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** Phase of fluid fuel a fuel tank or engine handles. */
public enum FluidFuelForm implements StringRepresentable {
    LIQUID,
    GAS;

    public static final Codec<FluidFuelForm> CODEC = StringRepresentable.fromEnum(FluidFuelForm::values);

    @Override
    public String getSerializedName() {
        // Serializes as "liquid" and "gas"; Locale.ROOT keeps the names locale-independent.
        // Renaming a constant changes its codec name.
        return name().toLowerCase(Locale.ROOT);
    }
}
