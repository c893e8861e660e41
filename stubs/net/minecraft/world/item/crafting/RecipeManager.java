// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (the game is not available here).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The loaded recipes, by id, looked up by type. */
public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byId = Map.of();

    /** Replaces every recipe (the recipe loader calls this). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> all = new LinkedHashMap<>();
        recipes.forEach(holder -> all.put(holder.id(), holder));
        byId = all;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byId.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : byId.values()) {
            if (holder.value().getType() == type) {
                found.add((RecipeHolder<T>) holder);
            }
        }
        return found;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // Unlike the game, which answers an all-empty input with no recipe, this stub tests every
        // recipe of the type against it; the first match in load order wins.
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }
}
