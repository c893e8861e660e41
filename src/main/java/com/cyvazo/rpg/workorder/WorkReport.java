package com.cyvazo.rpg.workorder;

/**
 * Report of a completed action, matched against work parts.
 *
 * <p>
 * {@code stage} and {@code setting} are compared with a part's minimum,
 * {@code item} is matched by ITEM filters and {@code group} by GROUP filters.
 */
public record WorkReport(
        WorkObjectiveType type,
        int stage,
        int setting,
        String item,
        long amount,
        String group,
        int ticks) {

    /**
     * Null item and group become empty strings and negative ticks become 0; an empty group never
     * matches a GROUP part, since those require a non-empty item.
     */
    public WorkReport {
        item = item == null ? "" : item;
        group = group == null ? "" : group;
        ticks = Math.max(0, ticks);
    }

    public WorkReport(final WorkObjectiveType type, final int stage, final int setting,
                      final String item, final long amount, final String group) {
        this(type, stage, setting, item, amount, group, 0);
    }

    public WorkReport(final WorkObjectiveType type, final int stage, final int setting, final String item, final long amount) {
        // Defaults group to empty and ticks to 0.
        this(type, stage, setting, item, amount, "", 0);
    }

    /** Copy with the given tick count. */
    public WorkReport withTicks(final int ticks) {
        return new WorkReport(type, stage, setting, item, amount, group, ticks);
    }
}
