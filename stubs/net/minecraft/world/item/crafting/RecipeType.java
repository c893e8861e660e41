// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType (the game is not available here).
package net.minecraft.world.item.crafting;

/** A kind of recipe; recipes are looked up by type. */
public interface RecipeType<T extends Recipe<?>> {
    /** The crafting table's grid: shaped, shapeless and the mods' own grid recipes. */
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");

    /** A vanilla type, registered under {@code minecraft:<name>}. */
    static <T extends Recipe<?>> RecipeType<T> register(String name) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.withDefaultNamespace(name);
        return net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.RECIPE_TYPE, id, simple(id));
    }

    /** A type named by an id, as modded types are. */
    static <T extends Recipe<?>> RecipeType<T> simple(net.minecraft.resources.ResourceLocation id) {
        String name = id.toString();
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
