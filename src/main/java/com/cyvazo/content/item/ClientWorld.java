package com.cyvazo.content.item;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/** Client-world reads that are safe to call on any side; the client classes
 *  are only touched when running on the client. */
public final class ClientWorld {

    /** The client's recipe manager, or {@code null} off the client or without a client level. */
    public static RecipeManager recipes() {
        // Client is only reached when the dist is CLIENT, so a dedicated server never loads
        // Minecraft.
        return FMLEnvironment.dist == Dist.CLIENT ? Client.manager() : null;
    }

    /** The client level's game time, or {@code -1} off the client or without a client level. */
    public static long gameTime() {
        // -1 is the "no time" value callers must test for.
        return FMLEnvironment.dist == Dist.CLIENT ? Client.gameTime() : -1L;
    }

    // Holds the client-only class references.
    private static final class Client {
        private static RecipeManager manager() {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft.level == null ? null : minecraft.level.getRecipeManager();
        }

        private static long gameTime() {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft.level == null ? -1L : minecraft.level.getGameTime();
        }
    }

    private ClientWorld() {}
}
