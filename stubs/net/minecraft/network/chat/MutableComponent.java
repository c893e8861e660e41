// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the game is not available here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/** A component that can be styled and appended to. */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style;

    MutableComponent(ComponentContents contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    /** Restyles through a function of the current style, e.g. {@code style -> style.withColor(color)}. */
    public MutableComponent withStyle(UnaryOperator<Style> restyle) {
        style = restyle.apply(style);
        return this;
    }

    public MutableComponent withStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public MutableComponent setStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && contents.equals(component.contents)
                && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        // Leaves the style out of the hash, unlike the game's, which mixes it in; equal components
        // still hash alike.
        return contents.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        // Returns the shown text; the game's toString gives a debug form of contents, siblings and
        // style instead.
        return getString();
    }
}
