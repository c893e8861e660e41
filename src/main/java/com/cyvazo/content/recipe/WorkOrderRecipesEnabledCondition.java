/*
 * Data-load condition that passes only while the work-order recipes toggle in CyvaZoConfig is on.
 * Its codec has no fields, so decoding always yields INSTANCE.
 */
package com.cyvazo.content.recipe;

import com.mojang.serialization.MapCodec;
import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.registry.ModConditions;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Condition that enables or disables all CyvaZo work-order recipes from one config toggle.
 */
public final class WorkOrderRecipesEnabledCondition implements ICondition {
	public static final WorkOrderRecipesEnabledCondition INSTANCE = new WorkOrderRecipesEnabledCondition();
	public static final MapCodec<WorkOrderRecipesEnabledCondition> CODEC = MapCodec.unit(INSTANCE);

	private WorkOrderRecipesEnabledCondition() {
	}

	@Override
	public boolean test(IContext context) {
		// The config is read at each test, so a later recipe load follows the current setting.
		return CyvaZoConfig.WORK_ORDER_RECIPES_ENABLED.get();
	}

	@Override
	public MapCodec<? extends ICondition> codec() {
		return ModConditions.WORK_ORDER_RECIPES_ENABLED.get();
	}
}
