// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the game is not available here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Something that lives in a level. */
public abstract class Entity {
    private Level level;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }
}
