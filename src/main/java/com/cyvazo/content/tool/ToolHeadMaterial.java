package com.cyvazo.content.tool;

import java.util.Locale;

/** Tool head materials; the stage caps the traits a head rolls. */
public enum ToolHeadMaterial {
    FLINT(0),
    IRON(1);

    private final int stage;

    ToolHeadMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** The head's item id, e.g. {@code iron_pick_head}. */
    public String itemId(ToolHeadFamily family) {
        return name().toLowerCase(Locale.ROOT) + "_" + family.id() + "_head";
    }
}
