// Stand-in for Minecraft's net.minecraft.core.Vec3i (the game is not available here).
package net.minecraft.core;

/** An integer position or offset. */
public class Vec3i implements Comparable<Vec3i> {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i other) {
        return y != other.getY() ? Integer.compare(y, other.getY()) : z != other.getZ() ? Integer.compare(z, other.getZ()) : Integer.compare(x, other.getX());
    }

    /**
     * Prints "[1, 2, 3]"; the game's Vec3i prints through Guava's toStringHelper, as "Vec3i{x=1,
     * y=2, z=3}".
     */
    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
