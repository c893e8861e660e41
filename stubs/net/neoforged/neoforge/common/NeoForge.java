// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (the loader is not available here).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** NeoForge's game event bus: game events (ticks, tooltips, player actions) are posted here. */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
