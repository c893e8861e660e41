// Stand-in for NeoForge's net.neoforged.neoforge.fluids.SimpleFluidContent (the loader is not available here).
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** An immutable fluid stack, for item components. */
public final class SimpleFluidContent {
    /**
     * Besides a copy of the stack, only emptiness and the amount can be read here; NeoForge's
     * class also gives the fluid itself.
     */
    public static final SimpleFluidContent EMPTY = new SimpleFluidContent(FluidStack.EMPTY);
    public static final Codec<SimpleFluidContent> CODEC = FluidStack.OPTIONAL_CODEC.xmap(SimpleFluidContent::copyOf, SimpleFluidContent::copy);
    public static final StreamCodec<ByteBuf, SimpleFluidContent> STREAM_CODEC = FluidStack.OPTIONAL_STREAM_CODEC.map(SimpleFluidContent::copyOf, SimpleFluidContent::copy);

    private final FluidStack fluidStack;

    private SimpleFluidContent(FluidStack fluidStack) {
        this.fluidStack = fluidStack;
    }

    public static SimpleFluidContent copyOf(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new SimpleFluidContent(stack.copy());
    }

    public FluidStack copy() {
        return fluidStack.copy();
    }

    public boolean isEmpty() {
        return fluidStack.isEmpty();
    }

    public int getAmount() {
        return fluidStack.getAmount();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SimpleFluidContent content && FluidStack.matches(fluidStack, content.fluidStack);
    }

    @Override
    public int hashCode() {
        return fluidStack.hashCode();
    }
}
