// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder (the game is not available here).
package net.minecraft.network.codec;

/** Writes a {@code T} to a buffer of type {@code O}. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
