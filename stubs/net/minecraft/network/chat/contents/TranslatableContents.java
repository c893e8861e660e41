// Stand-in for Minecraft's net.minecraft.network.chat.contents.TranslatableContents (the game is not available here).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/**
 * A translation key with arguments. The text is the loaded language's line for the key with the
 * arguments filled in; a key it lacks shows the fallback if any, else the key followed by its
 * arguments in brackets.
 */
public final class TranslatableContents implements ComponentContents {
    private static final Pattern SLOT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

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
        Language language = Language.getInstance();
        if (language.has(key)) {
            return format(language.getOrDefault(key));
        }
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

    /**
     * Fills a translation's {@code %s} and {@code %1$s} slots with the arguments in order or by
     * number, and {@code %%} with a percent sign, as the game does.
     */
    private String format(String pattern) {
        Matcher matcher = SLOT.matcher(pattern);
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value;
            if (matcher.group().equals("%%")) {
                value = "%";
            } else {
                int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                Object arg = index < args.length ? args[index] : "";
                value = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(text).toString();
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
