// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureType (the game is not available here).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/** A kind of structure: the codec its data files are read with. */
@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
