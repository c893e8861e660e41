// Stand-in for NeoForge's net.neoforged.neoforge.fluids.crafting.FluidIngredient (NeoForge is not available here).
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** Which fluids a recipe accepts, at any amount: {@code {"fluid": id}}. */
public final class FluidIngredient {
    public static final Codec<FluidIngredient> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(ingredient -> ingredient.fluids.getFirst()))
            .apply(instance, FluidIngredient::of));

    private final List<Fluid> fluids;

    private FluidIngredient(List<Fluid> fluids) {
        this.fluids = fluids;
    }

    public static FluidIngredient of(Fluid... fluids) {
        return new FluidIngredient(List.of(fluids));
    }

    /** One 1000 mB stack per accepted fluid, for display. */
    public FluidStack[] getStacks() {
        return fluids.stream().map(fluid -> new FluidStack(fluid, 1000)).toArray(FluidStack[]::new);
    }

    public boolean test(FluidStack stack) {
        return fluids.stream().anyMatch(fluid -> stack.getFluid().isSame(fluid));
    }
}
