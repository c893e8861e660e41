// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (the game is not available here).
package net.minecraft.network.syncher;

/** The kinds of synced values the mod uses. */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
