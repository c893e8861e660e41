// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener (the game is not available here).
package net.minecraft.network.protocol.game;

/** The client's side of the game connection. */
public interface ClientGamePacketListener {
}
