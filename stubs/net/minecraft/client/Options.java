// Stand-in for Minecraft's net.minecraft.client.Options (the game client is not available here).
package net.minecraft.client;

/** The client's settings that the mod reads. */
public class Options {
    /** F1: the HUD and overlays are hidden. */
    public boolean hideGui;
}
