// Stand-in for Minecraft's net.minecraft.client.Minecraft (the game client is not available here).
package net.minecraft.client;

import java.util.function.Function;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.HitResult;

/** The client: its level, player, font and baked models. The launcher fills them on the client side. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    /** What the crosshair points at; null outside a world. */
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;
    /** The screen open over the world; null when none is. */
    public Screen screen;
    private final ModelManager modelManager = new ModelManager();
    public final net.minecraft.client.Options options = new net.minecraft.client.Options();
    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderer = new net.minecraft.client.renderer.block.BlockRenderDispatcher();
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return TextureAtlasSprite::new;
    }

    public net.minecraft.client.renderer.block.BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public net.minecraft.client.renderer.RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}
