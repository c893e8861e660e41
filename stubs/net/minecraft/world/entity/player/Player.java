// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the game is not available here).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

/** A player, with the menu they have open. */
public abstract class Player extends Entity {
    public AbstractContainerMenu containerMenu;

    protected Player(Level level) {
        super(level);
    }
}
