/*
 * Registers the mod's recipe types and recipe serializers through two deferred registers. A type
 * is the key recipe lookups filter by, while a serializer decodes one recipe class from data files
 * and the network; the two crafting-grid classes get only a serializer, and every other class gets
 * both under one shared path. Types are built by RecipeType.simple from their full registry id,
 * serializers by each recipe's no-argument Serializer constructor. Nothing is bound until register
 * has attached both registers to the mod event bus and the registry event has fired.
 */
package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.recipe.PhaseArrayRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's recipe types and their serializers. A recipe file names its serializer in
 * {@code "type"}; the type is what machines look recipes up by.
 */
public final class ModRecipes {
    /**
     * Both registers sit above every holder because static fields initialise in text order; a
     * holder declared first would call register on a null field.
     */
    private static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, CyvaZo.MODID);
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, CyvaZo.MODID);

    /** The Phase Array's operations, one recipe per action; {@code cyvazo:phase_array}. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<PhaseArrayRecipe>> PHASE_ARRAY_TYPE =
            TYPES.register("phase_array", RecipeType::simple);
    /**
     * Shares the path phase_array with the type above without clashing, since types and
     * serializers live in separate registries; each type below is paired with its serializer the
     * same way.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<PhaseArrayRecipe>> PHASE_ARRAY_SERIALIZER =
            SERIALIZERS.register("phase_array", PhaseArrayRecipe.Serializer::new);

    /*
     * The machines' own recipe types, looked up by the work-order code. Their serializers join
     * with the machines; until then no recipe of these types loads.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.CrusherRecipe>> CRUSHER_TYPE =
            TYPES.register("crusher", RecipeType::simple);
    /**
     * Serializer::new is a no-argument constructor reference, which matches the register overload
     * taking a plain supplier; the type entries use the overload that also receives the id.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.CrusherRecipe>> CRUSHER_SERIALIZER =
            SERIALIZERS.register("crusher", com.cyvazo.content.recipe.CrusherRecipe.Serializer::new);
    /**
     * RecipeType::simple fits the register overload that passes the full resource location, so
     * this type is built from the mod id plus furnace, and its toString returns that id.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.FurnaceRecipe>> FURNACE_TYPE =
            TYPES.register("furnace", RecipeType::simple);
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.AlloyFurnaceRecipe>> ALLOY_FURNACE_TYPE =
            TYPES.register("alloy_furnace", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.AlloyFurnaceRecipe>> ALLOY_FURNACE_SERIALIZER =
            SERIALIZERS.register("alloy_furnace", com.cyvazo.content.recipe.AlloyFurnaceRecipe.Serializer::new);
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.MetalPressRecipe>> METAL_PRESS_TYPE =
            TYPES.register("metal_press", RecipeType::simple);
    /**
     * The nested Serializer of each recipe class needs a no-argument constructor for this
     * reference to compile.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.MetalPressRecipe>> METAL_PRESS_SERIALIZER =
            SERIALIZERS.register("metal_press", com.cyvazo.content.recipe.MetalPressRecipe.Serializer::new);
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.MelterRecipe>> MELTER_TYPE =
            TYPES.register("melter", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.MelterRecipe>> MELTER_SERIALIZER =
            SERIALIZERS.register("melter", com.cyvazo.content.recipe.MelterRecipe.Serializer::new);
    /**
     * The path here is battery_assembly, while ModMenus uses battery_assembler for the machine's
     * menu; recipe files and recipe lookups go by this one.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.BatteryAssemblyRecipe>> BATTERY_ASSEMBLY_TYPE =
            TYPES.register("battery_assembly", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.BatteryAssemblyRecipe>> BATTERY_ASSEMBLY_SERIALIZER =
            SERIALIZERS.register("battery_assembly", com.cyvazo.content.recipe.BatteryAssemblyRecipe.Serializer::new);
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.CalibrationRecipe>> CALIBRATION_TYPE =
            TYPES.register("calibration", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.CalibrationRecipe>> CALIBRATION_SERIALIZER =
            SERIALIZERS.register("calibration", com.cyvazo.content.recipe.CalibrationRecipe.Serializer::new);

    /**
     * Declared apart from FURNACE_TYPE, yet under the same furnace path; static initialisation
     * still queues it before SERIALIZERS subscribes, so its place in the file changes nothing.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.FurnaceRecipe>> FURNACE_SERIALIZER =
            SERIALIZERS.register("furnace", com.cyvazo.content.recipe.FurnaceRecipe.Serializer::new);

    /** The Component Recycler's recipes; {@code cyvazo:component_recycling}. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.ComponentRecyclingRecipe>> COMPONENT_RECYCLING_TYPE =
            TYPES.register("component_recycling", RecipeType::simple);
    /**
     * The type and serializer share component_recycling, unlike the component_recycler menu path,
     * so a recipe file must name this serializer path in its type field.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.ComponentRecyclingRecipe>> COMPONENT_RECYCLING_SERIALIZER =
            SERIALIZERS.register("component_recycling", com.cyvazo.content.recipe.ComponentRecyclingRecipe.Serializer::new);

    /** The Ammonia Synthesizer's two lines and the Ammonia Fuel Cell's power cycles. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.AmmoniaSynthesisRecipe>> AMMONIA_SYNTHESIS_TYPE =
            TYPES.register("ammonia_synthesis", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.AmmoniaSynthesisRecipe>> AMMONIA_SYNTHESIS_SERIALIZER =
            SERIALIZERS.register("ammonia_synthesis", com.cyvazo.content.recipe.AmmoniaSynthesisRecipe.Serializer::new);
    /**
     * Urea synthesis has a type of its own rather than sharing ammonia_synthesis, so a lookup for
     * one type never returns the other's recipes.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.UreaSynthesisRecipe>> UREA_SYNTHESIS_TYPE =
            TYPES.register("urea_synthesis", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.UreaSynthesisRecipe>> UREA_SYNTHESIS_SERIALIZER =
            SERIALIZERS.register("urea_synthesis", com.cyvazo.content.recipe.UreaSynthesisRecipe.Serializer::new);
    /**
     * The generic argument fixes the recipe class a lookup returns, so lookups under this holder
     * yield AmmoniaPowerCycleRecipe without a cast.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.AmmoniaPowerCycleRecipe>> AMMONIA_POWER_CYCLE_TYPE =
            TYPES.register("ammonia_power_cycle", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.AmmoniaPowerCycleRecipe>> AMMONIA_POWER_CYCLE_SERIALIZER =
            SERIALIZERS.register("ammonia_power_cycle", com.cyvazo.content.recipe.AmmoniaPowerCycleRecipe.Serializer::new);
    /** The Algae Photobioreactor's harvests; {@code cyvazo:algae_growth}. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.AlgaeGrowthRecipe>> ALGAE_GROWTH_TYPE =
            TYPES.register("algae_growth", RecipeType::simple);
    /**
     * Built at the registry event from the recipe's Serializer constructor; until then the holder
     * is unbound and get has nothing to return.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.AlgaeGrowthRecipe>> ALGAE_GROWTH_SERIALIZER =
            SERIALIZERS.register("algae_growth", com.cyvazo.content.recipe.AlgaeGrowthRecipe.Serializer::new);

    /** The gas-chemistry machines' recipes: gasifier, combustor and reformer. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.CoalGasificationRecipe>> COAL_GASIFICATION_TYPE =
            TYPES.register("coal_gasification", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.CoalGasificationRecipe>> COAL_GASIFICATION_SERIALIZER =
            SERIALIZERS.register("coal_gasification", com.cyvazo.content.recipe.CoalGasificationRecipe.Serializer::new);
    /**
     * The three gas types are kept separate, so lookups under one never see recipes of the other
     * two.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.GasCombustionRecipe>> GAS_COMBUSTION_TYPE =
            TYPES.register("gas_combustion", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.GasCombustionRecipe>> GAS_COMBUSTION_SERIALIZER =
            SERIALIZERS.register("gas_combustion", com.cyvazo.content.recipe.GasCombustionRecipe.Serializer::new);
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.GasReformingRecipe>> GAS_REFORMING_TYPE =
            TYPES.register("gas_reforming", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.GasReformingRecipe>> GAS_REFORMING_SERIALIZER =
            SERIALIZERS.register("gas_reforming", com.cyvazo.content.recipe.GasReformingRecipe.Serializer::new);

    /** The Silica Gel Dehumidifier's beads; {@code cyvazo:desiccant_absorption}. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.DesiccantAbsorptionRecipe>> DESICCANT_ABSORPTION_TYPE =
            TYPES.register("desiccant_absorption", RecipeType::simple);
    /**
     * A recipe file that names a serializer path absent from SERIALIZERS does not load, so this
     * entry is what lets desiccant_absorption files be read.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.DesiccantAbsorptionRecipe>> DESICCANT_ABSORPTION_SERIALIZER =
            SERIALIZERS.register("desiccant_absorption", com.cyvazo.content.recipe.DesiccantAbsorptionRecipe.Serializer::new);
    /** The Wooden Dehumidifier's conversions; {@code cyvazo:wooden_dehumidifier_conversion}. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.WoodenDehumidifierConversionRecipe>> WOODEN_DEHUMIDIFIER_CONVERSION_TYPE =
            TYPES.register("wooden_dehumidifier_conversion", RecipeType::simple);
    /**
     * This long path is both the registry id and the value a recipe file writes in its type field
     * to select this serializer, so renaming it breaks existing recipe files.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.WoodenDehumidifierConversionRecipe>> WOODEN_DEHUMIDIFIER_CONVERSION_SERIALIZER =
            SERIALIZERS.register("wooden_dehumidifier_conversion", com.cyvazo.content.recipe.WoodenDehumidifierConversionRecipe.Serializer::new);
    /** Fluid fuels for the Solid Fuel Burner's Fuel Tanks, listed in JEI; {@code cyvazo:fluid_fuel}. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.FluidFuelRecipe>> FLUID_FUEL_TYPE =
            TYPES.register("fluid_fuel", RecipeType::simple);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.FluidFuelRecipe>> FLUID_FUEL_SERIALIZER =
            SERIALIZERS.register("fluid_fuel", com.cyvazo.content.recipe.FluidFuelRecipe.Serializer::new);
    /**
     * Crafting-grid recipes, looked up under the vanilla crafting type: shapeless ones that wear a
     * tool down instead of using it up, and shaped ones whose gear comes out with rolled traits.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.ToolDamageShapelessRecipe>> TOOL_DAMAGE_SHAPELESS_SERIALIZER =
            SERIALIZERS.register("tool_damage_shapeless", com.cyvazo.content.recipe.ToolDamageShapelessRecipe.Serializer::new);
    /**
     * These two crafting serializers have no counterpart in TYPES, so the registry holds no
     * tool_damage_shapeless or trait_shaped recipe type.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.TraitShapedRecipe>> TRAIT_SHAPED_SERIALIZER =
            SERIALIZERS.register("trait_shaped", com.cyvazo.content.recipe.TraitShapedRecipe.Serializer::new);

    /** What a Miner's Companion recovers from chewed rock; {@code cyvazo:miners_companion_recovery}. */
    public static final DeferredHolder<RecipeType<?>, RecipeType<com.cyvazo.content.recipe.MinersCompanionRecoveryRecipe>> MINERS_COMPANION_RECOVERY_TYPE =
            TYPES.register("miners_companion_recovery", RecipeType::simple);
    /**
     * Both registers are private, so any new recipe class needs its type and serializer declared
     * in this class.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<com.cyvazo.content.recipe.MinersCompanionRecoveryRecipe>> MINERS_COMPANION_RECOVERY_SERIALIZER =
            SERIALIZERS.register("miners_companion_recovery", com.cyvazo.content.recipe.MinersCompanionRecoveryRecipe.Serializer::new);

    /**
     * Holds only static holders and is never instantiated.
     */
    private ModRecipes() {
    }

    /**
     * Calling this first initialises the class, queueing every type and serializer before either
     * register subscribes; it belongs in mod construction, ahead of the registry event.
     */
    public static void register(IEventBus modEventBus) {
        // Each deferred register takes a single bus, so a second call throws instead of
        // registering twice; the order of these two calls has no effect on which entries exist.
        TYPES.register(modEventBus);
        SERIALIZERS.register(modEventBus);
    }
}
