/*
 * Data-load condition that passes only while the volatile catalyst recipes toggle in CyvaZoConfig
 * is on. Its codec has no fields, so decoding always yields INSTANCE.
 */
package com.cyvazo.content.recipe;

import com.mojang.serialization.MapCodec;
import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.registry.ModConditions;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Condition that enables or disables all CyvaZo volatile catalyst recipes from one config toggle.
 */
public final class VolatileCatalystRecipesEnabledCondition implements ICondition {
	public static final VolatileCatalystRecipesEnabledCondition INSTANCE = new VolatileCatalystRecipesEnabledCondition();
	public static final MapCodec<VolatileCatalystRecipesEnabledCondition> CODEC = MapCodec.unit(INSTANCE);

	private VolatileCatalystRecipesEnabledCondition() {
	}

	@Override
	public boolean test(IContext context) {
		// The config is read at each test, so a later recipe load follows the current setting.
		return CyvaZoConfig.VOLATILE_CATALYST_RECIPES_ENABLED.get();
	}

	@Override
	public MapCodec<? extends ICondition> codec() {
		return ModConditions.VOLATILE_CATALYST_RECIPES_ENABLED.get();
	}
}
