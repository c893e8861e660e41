// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (the game is not available here).
package net.minecraft.world.item;

/** Whether advanced tooltips (F3+H) are on. */
public interface TooltipFlag {
    boolean isAdvanced();
}
