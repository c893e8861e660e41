// Stand-in for Minecraft's net.minecraft.core.BlockPos (the game is not available here).
package net.minecraft.core;

/** A block position. */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos relative(Direction side) {
        return offset(side.getStepX(), side.getStepY(), side.getStepZ());
    }

    public BlockPos relative(Direction side, int distance) {
        return offset(side.getStepX() * distance, side.getStepY() * distance, side.getStepZ() * distance);
    }

    public BlockPos east() {
        return relative(Direction.EAST);
    }

    public BlockPos west() {
        return relative(Direction.WEST);
    }

    public BlockPos south() {
        return relative(Direction.SOUTH);
    }

    public BlockPos north() {
        return relative(Direction.NORTH);
    }

    public BlockPos east(int distance) {
        return relative(Direction.EAST, distance);
    }

    public BlockPos west(int distance) {
        return relative(Direction.WEST, distance);
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos above(int distance) {
        return relative(Direction.UP, distance);
    }

    public BlockPos below(int distance) {
        return relative(Direction.DOWN, distance);
    }

    /** Every position in the box between two corners, corners included. */
    public static Iterable<BlockPos> betweenClosed(BlockPos first, BlockPos second) {
        int minX = Math.min(first.getX(), second.getX());
        int minY = Math.min(first.getY(), second.getY());
        int minZ = Math.min(first.getZ(), second.getZ());
        int maxX = Math.max(first.getX(), second.getX());
        int maxY = Math.max(first.getY(), second.getY());
        int maxZ = Math.max(first.getZ(), second.getZ());
        // Each position here is a new BlockPos kept in a list built up front. In the game, the
        // positions are made lazily from one reused mutable position, so callers there must call
        // immutable() before storing one.
        java.util.List<BlockPos> positions = new java.util.ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return positions;
    }

    public BlockPos immutable() {
        return this;
    }

    /** Packs the position into a long (26 bits x, 26 bits z, 12 bits y), as the game does. */
    public long asLong() {
        return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | (long) getY() & 0xFFFL;
    }

    /** Every position in a block box, corners included. */
    public static java.util.stream.Stream<BlockPos> betweenClosedStream(net.minecraft.world.level.levelgen.structure.BoundingBox box) {
        // Each position is a new BlockPos. The game's stream reuses one mutable position, so
        // positions kept without immutable() behave differently there.
        return java.util.stream.IntStream.rangeClosed(box.minX(), box.maxX()).boxed()
                .flatMap(x -> java.util.stream.IntStream.rangeClosed(box.minY(), box.maxY()).boxed()
                        .flatMap(y -> java.util.stream.IntStream.rangeClosed(box.minZ(), box.maxZ()).mapToObj(z -> new BlockPos(x, y, z))));
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** A position that can be moved, reused where a fresh position each time would be waste. */
    public static class MutableBlockPos extends BlockPos {
        private int x;
        private int y;
        private int z;

        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(Vec3i pos) {
            x = pos.getX();
            y = pos.getY();
            z = pos.getZ();
            return this;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
        }

        @Override
        public int hashCode() {
            return immutable().hashCode();
        }
    }
}
