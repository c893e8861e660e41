package com.cyvazo.content.tool;

import java.util.Locale;

/** What a Modular Tool's head makes of it: each family is its own tool item. */
public enum ToolHeadFamily {
    HAMMER,
    PICK;

    /** The id part, e.g. {@code hammer}. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
