package com.cyvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The start: the launcher boots the mod, which registers its client config; the client alone loads it. */
class CyvaZoStartTest {
    @Test
    void bootRegistersClientConfigLoadedOnlyOnTheClient() throws Exception {
        StandInLauncher.Game server = StandInLauncher.boot(false);
        assertTrue(server.mod() instanceof CyvaZo);
        ModConfig config = server.container().getConfigs().getFirst();
        assertEquals(ModConfig.Type.CLIENT, config.getType());
        assertFalse(CyvaZoClientConfig.SPEC.isLoaded());
        // Unloaded, the panels animate by default.
        assertTrue(CyvaZoClientConfig.animatedSolarPanels());

        StandInLauncher.boot(true);
        assertTrue(CyvaZoClientConfig.SPEC.isLoaded());
        CyvaZoClientConfig.ANIMATED_SOLAR_PANELS.set(false);
        assertFalse(CyvaZoClientConfig.animatedSolarPanels());
    }
}
