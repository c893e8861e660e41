package com.cyvazo.content.menu;

import com.cyvazo.rpg.MachineStatAccumulator;

/**
 * A machine menu that can supply its accumulated stats for a per-stat breakdown.
 */
public interface StatBreakdownMenu {
    /**
     * Returns the accumulated stats that the per-stat breakdown is built from.
     */
    MachineStatAccumulator breakdownStats();
}
