package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's fluids. Machines hold them in tanks only (none is placed in the world), so each is
 * known by its source fluid, named {@code *_SOURCE}.
 */
public final class ModFluids {
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, CyvaZo.MODID);

    /** What the Identifier spends to reveal a part's traits. */
    public static final DeferredHolder<Fluid, Fluid> IDENTIFYING_FLUID_SOURCE =
            FLUIDS.register("identifying_fluid", () -> new Fluid());
    /** What the Melter makes of honey and plant reagent. */
    public static final DeferredHolder<Fluid, Fluid> LUBRICANT_SOURCE = FLUIDS.register("lubricant", () -> new Fluid());

    /** The Furnace's inert atmosphere: raises the overheat line under Blast Draft. */
    public static final DeferredHolder<Fluid, Fluid> NITROGEN_SOURCE = FLUIDS.register("nitrogen", () -> new Fluid());
    /** Anneals pressed plates; the atmosphere tanks hold it where a node allows. */
    public static final DeferredHolder<Fluid, Fluid> HYDROGEN_SOURCE = FLUIDS.register("hydrogen", () -> new Fluid());

    /** The Battery Assembler's dose: it pours Ender Slurry into Void Catalysts. */
    public static final DeferredHolder<Fluid, Fluid> ENDER_SLURRY_SOURCE = FLUIDS.register("ender_slurry", () -> new Fluid());

    /** The Bio Generator's take-off gas and the carbon its membrane captures. */
    public static final DeferredHolder<Fluid, Fluid> METHANE_SOURCE = FLUIDS.register("methane", () -> new Fluid());
    public static final DeferredHolder<Fluid, Fluid> CARBON_EXHAUST_SOURCE = FLUIDS.register("carbon_exhaust", () -> new Fluid());
    /** The Coal Gasifier's product and the Syngas Combustor's fuel. */
    public static final DeferredHolder<Fluid, Fluid> SYNGAS_SOURCE = FLUIDS.register("syngas", () -> new Fluid());
    /** The Steam Methane Reformer's by-product; the water-gas shift turns it into Hydrogen. */
    public static final DeferredHolder<Fluid, Fluid> CARBON_MONOXIDE_SOURCE =
            FLUIDS.register("carbon_monoxide", () -> new Fluid());
    /** The Corrosion Cell's bath. */
    public static final DeferredHolder<Fluid, Fluid> ELECTROLYTE_SOLUTION_SOURCE =
            FLUIDS.register("electrolyte_solution", () -> new Fluid());

    /** The Ammonia Synthesizer's product: the Fuel Cell burns it and the urea line spends it. */
    public static final DeferredHolder<Fluid, Fluid> AMMONIA_SOURCE = FLUIDS.register("ammonia", () -> new Fluid());

    private ModFluids() {
    }

    public static void register(IEventBus modEventBus) {
        FLUIDS.register(modEventBus);
    }
}
