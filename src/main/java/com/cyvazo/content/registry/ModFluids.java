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

    private ModFluids() {
    }

    public static void register(IEventBus modEventBus) {
        FLUIDS.register(modEventBus);
    }
}
