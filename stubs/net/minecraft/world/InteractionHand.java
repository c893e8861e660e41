// Stand-in for Minecraft's net.minecraft.world.InteractionHand (the game is not available here).
package net.minecraft.world;

/** A player's hand. */
public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
