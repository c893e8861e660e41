/*
 * Reports whether ore generation runs for one material: the global ore switch, the material's
 * enablement and its own config entry must all be true, and a material with no entry counts as
 * off.
 */
package com.cyvazo.content.material;

import com.cyvazo.CyvaZoConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class OreWorldgenEnablement {
    public static boolean isEnabled(String materialId) {
        ModConfigSpec.BooleanValue value = CyvaZoConfig.ORE_WORLDGEN.get(materialId);
        return CyvaZoConfig.ORE_WORLDGEN_ENABLED.get()
                && MaterialEnablement.isEnabled(materialId)
                && value != null
                && value.get();
    }

    private OreWorldgenEnablement() {
    }
}
