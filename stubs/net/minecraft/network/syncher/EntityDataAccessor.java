// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (the game is not available here).
package net.minecraft.network.syncher;

/** One synced value of an entity class: its slot and how it is sent. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
