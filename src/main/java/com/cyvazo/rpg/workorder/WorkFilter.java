package com.cyvazo.rpg.workorder;

import java.util.Locale;

/**
 * The kind of filter a work order part applies.
 */
public enum WorkFilter {
    /**
     * Ids are derived from these names, so renaming a constant changes its stored id.
     */
    ANY, STAGE, SETTING, ITEM, STAT, STREAK, GROUP;

    /**
     * Whether this filter carries a name: {@link #ITEM} or
     * {@link #GROUP}.
     */
    public boolean named() {
        return this == ITEM || this == GROUP;
    }

    /**
     * The lower-case name used as this filter's id.
     */
    public String id() {
        // Locale.ROOT keeps ids the same whatever the default locale is.
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * The filter with the given id, or null for an unknown id.
     */
    public static WorkFilter byId(String id) {
        for (WorkFilter filter : values()) {
            // A null id matches nothing and yields null.
            if (filter.id().equals(id)) return filter;
        }
        return null;
    }
}
