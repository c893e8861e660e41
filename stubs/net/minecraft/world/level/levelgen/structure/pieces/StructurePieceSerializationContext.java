// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (the game is not available here).
package net.minecraft.world.level.levelgen.structure.pieces;

/** What saving or loading a piece may look up; the pieces here need nothing from it. */
public record StructurePieceSerializationContext() {
}
