package com.cyvazo.content.recycling;

import java.util.Locale;

/**
 * Disassembly-head materials: the stage sets the Recycler's Processing Level, and harder heads
 * pull parts apart faster. The name is the claw model the renderer draws ({@code claw_<name>}).
 */
public enum DisassemblyHeadMaterial {
    /** Columns: stage, Processing Speed increase in percent. */
    IRON(1, 0),
    STEEL(4, 47),
    ALUMINUM(5, 88),
    TITANIUM(6, 125),
    EXOTIC(8, 172);

    private final int stage;
    private final int speedPercent;
    private final String serializedName = name().toLowerCase(Locale.ROOT);

    DisassemblyHeadMaterial(int stage, int speedPercent) {
        this.stage = stage;
        this.speedPercent = speedPercent;
    }

    public int stage() {
        return stage;
    }

    public int speedPercent() {
        return speedPercent;
    }

    /** Item id of the head, e.g. {@code iron_disassembly_head}. */
    public String itemId() {
        return serializedName + "_disassembly_head";
    }

    public String getSerializedName() {
        return serializedName;
    }
}
