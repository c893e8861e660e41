// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the game is not available here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity that lives: mobs and players. Only its type is used so far (item model overrides). */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
