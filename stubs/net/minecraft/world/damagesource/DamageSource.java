// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (the game is not available here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Where damage comes from: the entity behind it, if any. */
public class DamageSource {
    private final Entity causingEntity;

    public DamageSource(Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }
}
