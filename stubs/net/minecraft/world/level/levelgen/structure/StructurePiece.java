// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece (the game is not available here).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * One part of a structure, built in local coordinates: x across, y up and z into the piece, from
 * the corner its orientation puts first. Local positions map into the piece's box; every write
 * is clipped to the box of the chunk being built. Block states are placed as given: the stand-in
 * does not turn them with the orientation.
 */
public abstract class StructurePiece {
    protected BoundingBox boundingBox;
    protected final int genDepth;
    private final StructurePieceType type;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Reads back what {@link #createTag} wrote. */
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), box(tag.getIntArray("BB")));
        int orientation = tag.getInt("O");
        setOrientation(orientation < 0 ? null : Direction.values()[orientation]);
    }

    private static BoundingBox box(int[] corners) {
        return new BoundingBox(corners[0], corners[1], corners[2], corners[3], corners[4], corners[5]);
    }

    /** Saves the piece: its box, orientation and depth, then its own values. */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        BoundingBox box = boundingBox;
        tag.putIntArray("BB", new int[]{box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()});
        tag.putInt("O", orientation == null ? -1 : orientation.ordinal());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    /** Builds the part of the piece that lies in the chunk box. */
    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot);

    /**
     * The box of a piece whose first corner is at x, y, z: width across and depth into it, so a
     * piece facing east or west lies with its depth along x.
     */
    public static BoundingBox makeBoundingBox(int x, int y, int z, Direction orientation, int width, int height, int depth) {
        return orientation.getAxis() == Direction.Axis.Z
                ? new BoundingBox(x, y, z, x + width - 1, y + height - 1, z + depth - 1)
                : new BoundingBox(x, y, z, x + depth - 1, y + height - 1, z + width - 1);
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public Direction getOrientation() {
        return orientation;
    }

    public void setOrientation(Direction orientation) {
        this.orientation = orientation;
    }

    /** Local z runs against the facing: a piece facing north is entered from its south side. */
    protected int getWorldX(int x, int z) {
        if (orientation == null) {
            return x;
        }
        return switch (orientation) {
            case WEST -> boundingBox.maxX() - z;
            case EAST -> boundingBox.minX() + z;
            default -> boundingBox.minX() + x;
        };
    }

    protected int getWorldY(int y) {
        return orientation == null ? y : boundingBox.minY() + y;
    }

    protected int getWorldZ(int x, int z) {
        if (orientation == null) {
            return z;
        }
        return switch (orientation) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            default -> boundingBox.minZ() + x;
        };
    }

    protected BlockPos getWorldPos(int x, int y, int z) {
        return new BlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
    }

    /** Places a block at a local position, if that lies in the chunk box. */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        if (box.isInside(pos)) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Clears a local box, corners included, within the chunk box. */
    protected void generateAirBox(WorldGenLevel level, BoundingBox box, int x1, int y1, int z1, int x2, int y2, int z2) {
        for (int y = y1; y <= y2; y++) {
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    placeBlock(level, Blocks.AIR.defaultBlockState(), x, y, z, box);
                }
            }
        }
    }

    /**
     * Fills from a local position downward through air until the ground, so a floor rests on the
     * terrain. Only a start inside the chunk box fills, and the fill stops at the world's bottom.
     */
    protected void fillColumnDown(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos)) {
            return;
        }
        while (!level.isOutsideBuildHeight(pos) && level.getBlockState(pos).isAir()) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            pos = pos.below();
        }
    }
}
