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
}
