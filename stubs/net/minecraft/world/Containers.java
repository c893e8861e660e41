// Stand-in for Minecraft's net.minecraft.world.Containers (the game is not available here).
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Drops container contents into the world. */
public final class Containers {
    private Containers() {
    }

    /** Drops the stack as an item entity at the block corner given; an empty stack drops nothing. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (!stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, x + 0.5D, y + 0.5D, z + 0.5D, stack.copy()));
            stack.setCount(0);
        }
    }
}
