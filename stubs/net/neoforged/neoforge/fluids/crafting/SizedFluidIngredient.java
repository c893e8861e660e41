// Stand-in for NeoForge's net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient (NeoForge is not available here).
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid and an amount a recipe asks for: {@code {"fluid": id, "amount": mB}}. */
public final class SizedFluidIngredient {
    public static final Codec<SizedFluidIngredient> NESTED_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(ingredient -> ingredient.fluid),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("amount").forGetter(SizedFluidIngredient::amount))
            .apply(instance, SizedFluidIngredient::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, SizedFluidIngredient> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(NESTED_CODEC);

    private final Fluid fluid;
    private final int amount;

    private SizedFluidIngredient(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public static SizedFluidIngredient of(Fluid fluid, int amount) {
        return new SizedFluidIngredient(fluid, amount);
    }

    public int amount() {
        return amount;
    }

    /** The fluid at the asked amount, as the one stack this ingredient lists. */
    public FluidStack[] getFluids() {
        return new FluidStack[] { new FluidStack(fluid, amount) };
    }

    /** The right fluid, at least the asked amount. */
    public boolean test(FluidStack stack) {
        return stack.getFluid().isSame(fluid) && stack.getAmount() >= amount;
    }
}
