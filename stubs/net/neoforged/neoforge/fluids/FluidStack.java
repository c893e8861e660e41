// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidStack (the loader is not available here).
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount (mB) of one fluid. Fluid stacks here carry no components. */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    /**
     * Any int amount and any fluid id, the empty fluid included, decode here; NeoForge's codec
     * takes only a non-empty fluid with a positive amount.
     */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)).apply(instance, FluidStack::new));
    public static final Codec<FluidStack> OPTIONAL_CODEC = CODEC.orElse(EMPTY);
    /**
     * The fluid's registry id is always written before the amount, even for an empty stack;
     * NeoForge's codec writes the amount first and writes nothing more for an empty stack.
     */
    public static final StreamCodec<ByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, stack -> BuiltInRegistries.FLUID.getId(stack.getFluid()),
            ByteBufCodecs.VAR_INT, FluidStack::getAmount,
            (id, amount) -> new FluidStack(BuiltInRegistries.FLUID.byId(id), amount));

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    /** The fluid's name, as its type names it. */
    public net.minecraft.network.chat.Component getHoverName() {
        return getFluid().getFluidType().getDescription();
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this != EMPTY) {
            this.amount = amount;
        }
    }

    public void grow(int by) {
        setAmount(amount + by);
    }

    public void shrink(int by) {
        setAmount(amount - by);
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int newAmount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, newAmount);
    }

    public static boolean isSameFluid(FluidStack a, FluidStack b) {
        return a.getFluid() == b.getFluid();
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        return isSameFluid(a, b);
    }

    public static boolean matches(FluidStack a, FluidStack b) {
        return isSameFluid(a, b) && a.getAmount() == b.getAmount();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidStack stack && matches(this, stack);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getFluid(), getAmount());
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + getFluid();
    }
}
