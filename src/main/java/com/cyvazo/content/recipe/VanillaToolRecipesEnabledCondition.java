/*
 * Data-load condition that passes only while the vanilla-tool recipes toggle in CyvaZoConfig is
 * on. Its codec has no fields, so decoding always yields INSTANCE.
 */
package com.cyvazo.content.recipe;

import com.mojang.serialization.MapCodec;
import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.registry.ModConditions;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Condition that enables or disables all CyvaZo vanilla-tool recipes from one config toggle.
 */
public final class VanillaToolRecipesEnabledCondition implements ICondition {
	public static final VanillaToolRecipesEnabledCondition INSTANCE = new VanillaToolRecipesEnabledCondition();
	public static final MapCodec<VanillaToolRecipesEnabledCondition> CODEC = MapCodec.unit(INSTANCE);

	private VanillaToolRecipesEnabledCondition() {
	}

	@Override
	public boolean test(IContext context) {
		// The config is read at each test, so a later recipe load follows the current setting.
		return CyvaZoConfig.VANILLA_TOOL_RECIPES_ENABLED.get();
	}

	@Override
	public MapCodec<? extends ICondition> codec() {
		return ModConditions.VANILLA_TOOL_RECIPES_ENABLED.get();
	}
}
