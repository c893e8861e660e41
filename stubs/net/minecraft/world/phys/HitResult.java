// Stand-in for Minecraft's net.minecraft.world.phys.HitResult (the game is not available here).
package net.minecraft.world.phys;

/** What the crosshair or a click met. */
public abstract class HitResult {
    public abstract Type getType();

    /** Nothing, a block or an entity. */
    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
