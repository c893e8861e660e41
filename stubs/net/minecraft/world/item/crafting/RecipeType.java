// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType (the game is not available here).
package net.minecraft.world.item.crafting;

/** A kind of recipe; recipes are looked up by type. */
public interface RecipeType<T extends Recipe<?>> {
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
