// Stand-in for Minecraft's net.minecraft.network.chat.Style (the game is not available here).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** A text style: a colour and formats. */
public record Style(Integer color, Set<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(null, Set.of());

    public Style withColor(int rgb) {
        return new Style(rgb, formats);
    }

    public Style withColor(ChatFormatting format) {
        return applyFormat(format);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return new Style(format.getColor(), formats);
        }
        Set<ChatFormatting> more = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        more.add(format);
        return new Style(color, Set.copyOf(more));
    }

    public Integer getColor() {
        return color;
    }
}
