// Stand-in for Minecraft's net.minecraft.network.chat.Component (the game is not available here).
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

/** A piece of text: literal or translatable, with a style and appended siblings. */
public interface Component {
    ComponentContents getContents();

    Style getStyle();

    java.util.List<Component> getSiblings();

    /** The text as shown, translatable parts in the loaded language. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().text());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents(), getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new ComponentContents.Literal(text), Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args), Style.EMPTY);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args), Style.EMPTY);
    }
}
