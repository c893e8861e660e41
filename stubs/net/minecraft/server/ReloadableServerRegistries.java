// Stand-in for Minecraft's net.minecraft.server.ReloadableServerRegistries (the game is not available here).
package net.minecraft.server;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

/** The registries the server reloads with its data packs; here, the loot tables. */
public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** The loaded loot tables by id. */
    public static final class Holder {
        private Map<ResourceLocation, LootTable> lootTables = Map.of();

        /** A table by key; an unknown table is empty, as in the game. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }

        /** Replaces every table (the stand-in's data loader calls this). */
        public void replaceLootTables(Map<ResourceLocation, LootTable> tables) {
            lootTables = Map.copyOf(tables);
        }
    }
}
