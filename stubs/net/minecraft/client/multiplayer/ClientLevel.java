// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the game is not available here).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/** The client's copy of the level it shows. */
public class ClientLevel extends Level {
    private final RecipeManager recipes;
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public ClientLevel(RecipeManager recipes) {
        super(Level.OVERWORLD, true);
        this.recipes = recipes;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipes;
    }

    @Override
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    /** How much a face is darkened by its direction, as the overworld shades block faces. */
    public float getShade(net.minecraft.core.Direction direction, boolean shade) {
        if (!shade) {
            return 1.0F;
        }
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }
}
