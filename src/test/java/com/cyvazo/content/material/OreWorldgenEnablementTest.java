package com.cyvazo.content.material;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.CyvaZoConfig;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** An ore generates only while the global switch, its material's switch and its own ore entry are all on. */
class OreWorldgenEnablementTest {
    @Test
    void everySwitchMustBeOn() throws Exception {
        StandInLauncher.boot(false);
        assertTrue(OreWorldgenEnablement.isEnabled("tin"));
        assertFalse(OreWorldgenEnablement.isEnabled("steel"), "an alloy has no ore entry");
        assertFalse(OreWorldgenEnablement.isEnabled("unobtainium"));
        for (var value : new net.neoforged.neoforge.common.ModConfigSpec.BooleanValue[] {
                CyvaZoConfig.ORE_WORLDGEN_ENABLED, CyvaZoConfig.MATERIALS_ENABLED.get("tin"), CyvaZoConfig.ORE_WORLDGEN.get("tin")}) {
            value.set(false);
            assertFalse(OreWorldgenEnablement.isEnabled("tin"), value.getPath());
            value.set(true);
        }
    }

    /** The ore's features and biome modifier carry its condition, so a switched-off ore's data is not loaded. */
    @Test
    void aSwitchedOffOreLoadsNoWorldgenData() throws Exception {
        var game = StandInLauncher.boot(false);
        CyvaZoConfig.ORE_WORLDGEN.get("tin").set(false);
        try {
            net.neoforged.fml.loading.StandInDataLoader.load(game.server());
            assertFalse(net.neoforged.fml.loading.StandInFeatures.biomeModifiers().containsKey(com.cyvazo.CyvaZo.id("tin_ore")));
            assertFalse(net.neoforged.fml.loading.StandInFeatures.placedFeatures().containsKey(com.cyvazo.CyvaZo.id("tin_ore")));
            assertTrue(net.neoforged.fml.loading.StandInFeatures.biomeModifiers().containsKey(com.cyvazo.CyvaZo.id("lead_ore")));
        } finally {
            CyvaZoConfig.ORE_WORLDGEN.get("tin").set(true);
        }
    }
}
