// Stand-in for Minecraft's net.minecraft.world.item.DyeColor (the game is not available here).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

/** The sixteen dye colours, saved by their lower-case name, each with the tint it gives a texture. */
public enum DyeColor implements StringRepresentable {
    WHITE(0xF9FFFE), ORANGE(0xF9801D), MAGENTA(0xC74EBD), LIGHT_BLUE(0x3AB3DA), YELLOW(0xFED83D), LIME(0x80C71F),
    PINK(0xF38BAA), GRAY(0x474F52), LIGHT_GRAY(0x9D9D97), CYAN(0x169C9C), PURPLE(0x8932B8), BLUE(0x3C44AA),
    BROWN(0x835432), GREEN(0x5E7C16), RED(0xB02E26), BLACK(0x1D1D21);

    public static final Codec<DyeColor> CODEC = StringRepresentable.fromEnum(DyeColor::values);

    private final String name = name().toLowerCase(Locale.ROOT);
    private final int textureDiffuseColor;

    DyeColor(int rgb) {
        // Opaque ARGB, as the renderers multiply it into vertex colours.
        this.textureDiffuseColor = 0xFF000000 | rgb;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    /** The colour with that name, or {@code fallback} for an unknown one. */
    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor color : values()) {
            if (color.name.equals(name)) {
                return color;
            }
        }
        return fallback;
    }
}
