// Stand-in for Minecraft's net.minecraft.world.phys.Vec3 (the game is not available here).
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

/** A point or direction in the world. */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The centre of a block. */
    public static Vec3 atCenterOf(Vec3i pos) {
        return new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    /** This point moved a distance along a direction. */
    public Vec3 relative(net.minecraft.core.Direction direction, double distance) {
        return new Vec3(x + direction.getStepX() * distance, y + direction.getStepY() * distance,
                z + direction.getStepZ() * distance);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
