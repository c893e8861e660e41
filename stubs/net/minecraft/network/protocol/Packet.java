// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (the game is not available here).
package net.minecraft.network.protocol;

/** A packet for a kind of listener. */
public interface Packet<T> {
}
