// Stand-in for Minecraft's net.minecraft.network.Connection (the game is not available here).
package net.minecraft.network;

/** A network connection; nothing crosses a network here. */
public class Connection {
}
