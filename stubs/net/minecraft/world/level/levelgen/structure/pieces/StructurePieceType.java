// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType (the game is not available here).
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** A kind of structure piece: how a saved one is read back. */
@FunctionalInterface
public interface StructurePieceType {
    StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);
}
