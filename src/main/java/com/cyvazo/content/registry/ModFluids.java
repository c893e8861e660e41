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

    private ModFluids() {
    }

    public static void register(IEventBus modEventBus) {
        FLUIDS.register(modEventBus);
    }
}
