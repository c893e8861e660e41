// Stand-in for Minecraft's net.minecraft.client.Camera (the game client is not available here).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the client looks from. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public Vec3 getPosition() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
