// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the game is not available here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

/** Makes the damage sources a level hands out. */
public class DamageSources {
    public DamageSource playerAttack(Player player) {
        return new DamageSource(player);
    }
}
