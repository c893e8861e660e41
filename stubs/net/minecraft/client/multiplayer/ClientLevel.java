// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the game is not available here).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/** The client's copy of the level it shows. */
public class ClientLevel extends Level {
    private final RecipeManager recipes;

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
}
