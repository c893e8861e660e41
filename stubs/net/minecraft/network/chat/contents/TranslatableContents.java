// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents (the game is not available here).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key with arguments. No language file is loaded here, so the text is the fallback
 * if any, else the key followed by its arguments in brackets.
 */
public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String text() {
        if (fallback != null) {
            return fallback;
        }
        if (args.length == 0) {
            return key;
        }
        StringBuilder text = new StringBuilder(key).append('[');
        for (int i = 0; i < args.length; i++) {
            text.append(i == 0 ? "" : ", ").append(args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]));
        }
        return text.append(']').toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslatableContents contents && key.equals(contents.key) && Arrays.equals(args, contents.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }
}
