package com.cyvazo.content.tool;

import java.util.Locale;

/** Tool rod materials; the stage caps the traits a rod rolls. */
public enum ToolRodMaterial {
    WOODEN(0),
    IRON(1);

    private final int stage;

    ToolRodMaterial(int stage) {
        this.stage = stage;
    }

    public int stage() {
        return stage;
    }

    /** The rod's item id, e.g. {@code wooden_tool_rod}. */
    public String itemId() {
        return name().toLowerCase(Locale.ROOT) + "_tool_rod";
    }
}
