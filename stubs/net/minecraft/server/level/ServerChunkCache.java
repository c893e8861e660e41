// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the game is not available here).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

/** A server level's chunks; here only the generator it would shape new chunks with. */
public class ServerChunkCache {
    private final ChunkGenerator generator = new ChunkGenerator();

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
