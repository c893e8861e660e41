package com.cyvazo.client;

import javax.annotation.Nullable;

import net.minecraft.world.item.DyeColor;

/** The colour tinted cable quads take: the dye's colour, or white (no tint) when undyed. */
public final class CableTintClient {
    /** Opaque white: an undyed cable keeps its texture's own colour. */
    private static final int UNDYED = 0xFFFFFFFF;

    private CableTintClient() {
    }

    /** ARGB tint for a cable of this colour; null means undyed. */
    public static int tint(@Nullable DyeColor color) {
        return color == null ? UNDYED : 0xFF000000 | color.getTextureDiffuseColor();
    }
}
