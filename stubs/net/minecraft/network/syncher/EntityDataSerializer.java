// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (the game is not available here).
package net.minecraft.network.syncher;

/** How a synced value travels to clients; there are none here, so it only names the kind. */
public interface EntityDataSerializer<T> {
}
