/*
 * Resource condition that reads the dormant-sites config flag each time it is tested, as a single
 * stateless instance.
 */
package com.cyvazo.content.dormant;

import com.mojang.serialization.MapCodec;
import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.registry.ModConditions;

import net.neoforged.neoforge.common.conditions.ICondition;

/** Resource condition that holds while dormant sites are enabled in the config. */
public record DormantSitesEnabledCondition() implements ICondition {

    public static final DormantSitesEnabledCondition INSTANCE = new DormantSitesEnabledCondition();
    /**
     * The unit codec writes no fields and always decodes to the shared instance.
     */
    public static final MapCodec<DormantSitesEnabledCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public boolean test(IContext context) {
        return CyvaZoConfig.DORMANT_SITES_ENABLED.get();
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        // Returns the codec as registered in the mod's condition registry, rather than the local
        // field.
        return ModConditions.DORMANT_SITES_ENABLED.get();
    }
}
