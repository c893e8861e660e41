// Stand-in for Minecraft's net.minecraft.util.Unit (the game is not available here).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** The single value of a marker: data whose presence is all that it says. */
public enum Unit {
    INSTANCE;

    public static final Codec<Unit> CODEC = MapCodec.unit(INSTANCE).codec();
    public static final StreamCodec<ByteBuf, Unit> STREAM_CODEC = StreamCodec.unit(INSTANCE);
}
