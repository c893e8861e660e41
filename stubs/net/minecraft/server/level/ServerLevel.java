// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the game is not available here).
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A level run by the server: it owns saved data and advances the clock when ticked. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The world seed; the stand-in world always has the same one. */
    public long getSeed() {
        return 0L;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Sends particles to the players in view; nothing is drawn here, so none are counted as sent. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T particle, double x, double y, double z,
            int count, double xSpread, double ySpread, double zSpread, double speed) {
        return 0;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** One game tick: the clock advances, then block entities and entities tick. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
        tickEntities();
    }
}
