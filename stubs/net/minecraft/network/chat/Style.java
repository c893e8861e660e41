// Stand-in for Minecraft's net.minecraft.network.chat.Style (the game is not available here).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** A text style: a colour, formats and what the text shows on hover. */
public record Style(Integer color, Set<ChatFormatting> formats, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, Set.of(), null);

    /**
     * Keeps rgb as given, alpha bits included, where the game's Style passes it through
     * TextColor.fromRgb, which drops them.
     */
    public Style withColor(int rgb) {
        return new Style(rgb, formats, hoverEvent);
    }

    public Style withColor(TextColor textColor) {
        return withColor(textColor.getValue());
    }

    public Style withColor(ChatFormatting format) {
        return applyFormat(format);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, formats, event);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return new Style(format.getColor(), formats, hoverEvent);
        }
        Set<ChatFormatting> more = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        more.add(format);
        return new Style(color, Set.copyOf(more), hoverEvent);
    }

    public Integer getColor() {
        return color;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }
}
