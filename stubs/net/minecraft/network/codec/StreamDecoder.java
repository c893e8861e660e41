// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder (the game is not available here).
package net.minecraft.network.codec;

/** Reads a {@code T} from a buffer of type {@code I}. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
