// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext (the game is not available here).
package net.minecraft.world.item;

/** Where an item model is being shown, each with its own model transform. */
public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI,
    GROUND, FIXED
}
