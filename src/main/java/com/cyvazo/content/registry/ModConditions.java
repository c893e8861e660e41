/*
 * Registers five config-switch condition types with NeoForge's condition-codec registry under the
 * mod's namespace. Each entry hands over an existing codec through a supplier, so the codec is
 * only read when the registry event fires. The holders resolve only after register has been called
 * on the mod event bus during construction.
 */
package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.dormant.DormantSitesEnabledCondition;
import com.cyvazo.content.recipe.VanillaToolRecipesEnabledCondition;
import com.cyvazo.content.recipe.VolatileCatalystRecipesEnabledCondition;
import com.cyvazo.content.recipe.WorkOrderRecipesEnabledCondition;
import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The mod's data-load conditions, each a config switch, written as {@code "type": "cyvazo:<name>"}. */
public final class ModConditions {
    /**
     * Keyed to the condition-codec registry, so each name below becomes the condition's type id,
     * e.g. "cyvazo:vanilla_tool_recipes_enabled".
     */
    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, CyvaZo.MODID);

    /**
     * The registered name is the id that data files write in their type field, so renaming it
     * leaves those files pointing at an unknown condition.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<VanillaToolRecipesEnabledCondition>>
            VANILLA_TOOL_RECIPES_ENABLED = CONDITIONS.register("vanilla_tool_recipes_enabled",
                    () -> VanillaToolRecipesEnabledCondition.CODEC);
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<VolatileCatalystRecipesEnabledCondition>>
            VOLATILE_CATALYST_RECIPES_ENABLED = CONDITIONS.register("volatile_catalyst_recipes_enabled",
                    () -> VolatileCatalystRecipesEnabledCondition.CODEC);
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<WorkOrderRecipesEnabledCondition>>
            WORK_ORDER_RECIPES_ENABLED = CONDITIONS.register("work_order_recipes_enabled",
                    () -> WorkOrderRecipesEnabledCondition.CODEC);
    /**
     * Its declared type uses the concrete condition's codec, while the registry stores it as a
     * plain condition codec.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<DormantSitesEnabledCondition>>
            DORMANT_SITES_ENABLED = CONDITIONS.register("dormant_sites_enabled",
                    () -> DormantSitesEnabledCondition.CODEC);
    /** Gates each ore's world-generation data by its switches. */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<com.cyvazo.content.material.OreWorldgenEnabledCondition>>
            ORE_WORLDGEN_ENABLED = CONDITIONS.register("ore_worldgen_enabled",
                    () -> com.cyvazo.content.material.OreWorldgenEnabledCondition.CODEC);

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModConditions() {
    }

    public static void register(IEventBus modEventBus) {
        // Hooks the deferred register into the mod bus; without this call none of the holders are
        // bound.
        CONDITIONS.register(modEventBus);
    }
}
