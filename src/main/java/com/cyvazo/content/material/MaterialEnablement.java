package com.cyvazo.content.material;

import com.cyvazo.CyvaZoConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Whether a material is switched on: it must be catalogued and its config switch on. */
public final class MaterialEnablement {
    private MaterialEnablement() {
    }

    public static boolean isEnabled(String materialId) {
        // An unknown material has no switch and is never enabled.
        ModConfigSpec.BooleanValue value = CyvaZoConfig.MATERIALS_ENABLED.get(materialId);
        return value != null && value.get();
    }
}
