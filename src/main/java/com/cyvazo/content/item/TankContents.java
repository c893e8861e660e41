/*
 * Holds a tank item's loose and compressed fluid as one immutable data component. CODEC handles
 * saved data, and STREAM_CODEC handles network sync.
 */
package com.cyvazo.content.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/** Loose and compressed held fluid as separate stacks. */
public record TankContents(SimpleFluidContent loose, SimpleFluidContent compressed) {

    /**
     * A missing key decodes as SimpleFluidContent.EMPTY, so data holding only one of the two
     * fields still loads.
     */
    public static final Codec<TankContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        SimpleFluidContent.CODEC.optionalFieldOf("loose", SimpleFluidContent.EMPTY).forGetter(TankContents::loose),
        SimpleFluidContent.CODEC.optionalFieldOf("compressed", SimpleFluidContent.EMPTY)
            .forGetter(TankContents::compressed)
    ).apply(instance, TankContents::new));
    /**
     * Writes loose then compressed, and both ends must read them in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TankContents> STREAM_CODEC = StreamCodec.composite(
        SimpleFluidContent.STREAM_CODEC, TankContents::loose,
        SimpleFluidContent.STREAM_CODEC, TankContents::compressed,
        TankContents::new
    );

    /** Defensive copies — the component is immutable data and must not alias live stacks. */
    public static TankContents of(FluidStack loose, FluidStack compressed) {
        return new TankContents(SimpleFluidContent.copyOf(loose), SimpleFluidContent.copyOf(compressed));
    }

    /**
     * True only when both fluids are empty. A tank holding only compressed fluid is not empty.
     */
    public boolean isEmpty() {
        return loose.isEmpty() && compressed.isEmpty();
    }
}
