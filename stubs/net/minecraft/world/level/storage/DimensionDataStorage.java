// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (the game is not available here).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name. Data is kept in memory; {@link #reload} replays a save and load. */
public final class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, SavedData.Factory<?>> factories = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        factories.put(name, factory);
        return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
    }

    /** Writes each data to a tag and reads it back, as a save and a restart would. */
    public void reload() {
        cache.replaceAll((name, data) -> factories.get(name).deserializer()
                .apply(data.save(new CompoundTag(), RegistryAccess.EMPTY), RegistryAccess.EMPTY));
    }
}
