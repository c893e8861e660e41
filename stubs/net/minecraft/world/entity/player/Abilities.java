// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities (the game is not available here).
package net.minecraft.world.entity.player;

/** What a player may do, set by the game mode. */
public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
    public boolean invulnerable;
}
