// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager (rendering is not available here).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * The client's baked models. No model files are read here, so every model bakes without quads;
 * the mods' model events still run on them, so their wrappers and replacements are real.
 */
public class ModelManager {
    private Map<ModelResourceLocation, BakedModel> models = Map.of();
    private int changedByMods;

    /**
     * Bakes the inventory model of every registered item and the additional models that mods
     * register, then lets the mods modify the result, as the client's resource reload does.
     */
    public void reload(IEventBus modBus) {
        Set<ModelResourceLocation> additional = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(additional));
        Map<ModelResourceLocation, BakedModel> baked = new HashMap<>();
        BuiltInRegistries.ITEM.keySet().forEach(id -> baked.put(ModelResourceLocation.inventory(id), new Plain()));
        additional.forEach(location -> baked.put(location, new Plain()));
        Map<ModelResourceLocation, BakedModel> before = Map.copyOf(baked);
        modBus.post(new ModelEvent.ModifyBakingResult(baked));
        models = baked;
        changedByMods = (int) baked.entrySet().stream().filter(entry -> entry.getValue() != before.get(entry.getKey())).count();
    }

    public Map<ModelResourceLocation, BakedModel> getModels() {
        return models;
    }

    /** The baked model at a location; one without quads when nothing was baked there. */
    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, new Plain());
    }

    /** How many baked models the mods' baking hooks added or replaced in the last reload. */
    public int changedByMods() {
        return changedByMods;
    }

    /** A model without quads, standing for one whose file isn't read here. */
    private static final class Plain implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            return List.of();
        }

        @Override
        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }
    }
}
