// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (rendering is not available here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A texture's place in an atlas; with no atlas loaded each sprite covers the whole sheet. */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }

    public float getU0() {
        return 0f;
    }

    public float getU1() {
        return 1f;
    }

    public float getV0() {
        return 0f;
    }

    public float getV1() {
        return 1f;
    }

    /** The atlas u at a fraction (0..1) of the way across the sprite. */
    public float getU(float fraction) {
        return getU0() + (getU1() - getU0()) * fraction;
    }

    /** The atlas v at a fraction (0..1) of the way down the sprite. */
    public float getV(float fraction) {
        return getV0() + (getV1() - getV0()) * fraction;
    }
}
