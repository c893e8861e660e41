/*
 * Queues the mod's loot function types and loot condition types in two deferred registers, each
 * type wrapping the codec that reads its entry out of a loot table. Every holder stays unbound
 * until register has attached both registers to the mod event bus and the registry event has
 * fired, so reading one earlier gets no value.
 */
package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.loot.JewelLootEnabledCondition;
import com.cyvazo.content.loot.SetOrderCountFunction;
import com.cyvazo.content.loot.SetOrderTierFunction;
import com.cyvazo.content.loot.UnidentifiedFunction;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's loot functions and loot condition, named {@code cyvazo:<name>} in loot tables. */
public final class ModLoot {
    /**
     * Declared above every holder because static fields initialise in text order; a holder placed
     * higher would call register on a still-null field and fail at class load.
     */
    private static final DeferredRegister<LootItemFunctionType<?>> FUNCTIONS =
            DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, CyvaZo.MODID);
    private static final DeferredRegister<LootItemConditionType> CONDITIONS =
            DeferredRegister.create(Registries.LOOT_CONDITION_TYPE, CyvaZo.MODID);

    /**
     * The codec handed to the type is what decodes this function's settings from a loot table
     * entry, and the path must be unique within FUNCTIONS, since a repeated one is rejected.
     */
    public static final DeferredHolder<LootItemFunctionType<?>, LootItemFunctionType<SetOrderCountFunction>> SET_ORDER_COUNT =
            FUNCTIONS.register("set_order_count", () -> new LootItemFunctionType<>(SetOrderCountFunction.CODEC));
    public static final DeferredHolder<LootItemFunctionType<?>, LootItemFunctionType<SetOrderTierFunction>> SET_ORDER_TIER =
            FUNCTIONS.register("set_order_tier", () -> new LootItemFunctionType<>(SetOrderTierFunction.CODEC));
    public static final DeferredHolder<LootItemFunctionType<?>, LootItemFunctionType<UnidentifiedFunction>> UNIDENTIFIED =
            FUNCTIONS.register("unidentified", () -> new LootItemFunctionType<>(UnidentifiedFunction.CODEC));
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> JEWEL_LOOT_ENABLED =
            CONDITIONS.register("jewel_loot_enabled", () -> new LootItemConditionType(JewelLootEnabledCondition.CODEC));

    /** Passes for a finished job of the listed machine families. */
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> MACHINE_FAMILY =
            CONDITIONS.register("machine_family", () -> new LootItemConditionType(com.cyvazo.content.loot.MachineFamilyCondition.CODEC));
    /** Passes for a finished job whose Prestige lies in a band. */
    public static final DeferredHolder<LootItemConditionType, LootItemConditionType> PRESTIGE =
            CONDITIONS.register("prestige", () -> new LootItemConditionType(com.cyvazo.content.loot.PrestigeCondition.CODEC));

    private ModLoot() {
    }

    /**
     * Referencing the class here runs its static initialisers first, so every entry is queued
     * before the registers subscribe; call it during mod construction, before the registry event
     * fires.
     */
    public static void register(IEventBus modEventBus) {
        FUNCTIONS.register(modEventBus);
        CONDITIONS.register(modEventBus);
    }
}
