// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (the game is not available here).
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/** A fluid kind. */
public class Fluid {
    private final Holder.Reference<Fluid> holder = BuiltInRegistries.FLUID.createIntrusiveHolder(this);

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return holder;
    }

    /** The fluid's type; here only its name, {@code fluid.<ns>.<path>} from the registry id. */
    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        // Lava is the one vanilla fluid that glows.
        return new net.neoforged.neoforge.fluids.FluidType(id == null ? "fluid.unknown" : "fluid." + id.getNamespace() + "." + id.getPath(),
                this == Fluids.LAVA ? 15 : 0);
    }

    public boolean isSame(Fluid other) {
        return this == other;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
