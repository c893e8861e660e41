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

    public boolean isSame(Fluid other) {
        return this == other;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
