// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the game is not available here).
package net.minecraft.server;

import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** The server: one overworld level, the recipes and the registries. */
public class MinecraftServer {
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList();
    /** Built as the server starts, so the mods' commands are registered on it then. */
    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();
    private int tickCount;
    private ResourceManager resourceManager = (path, filter) -> java.util.Map.of();

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    /** The server console as a command source: every permission, its feedback logged. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, 4,
                message -> com.mojang.logging.LogUtils.getLogger().info(message.getString()));
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** The loot tables loaded from data. */
    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    /** The data packs' files, as the data loader found them on the classpath. */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** Set by the data loader as the server starts. */
    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: every level ticks, and the game bus hears of each. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }
}
