// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerData (the game is not available here).
package net.minecraft.world.inventory;

/** Numbers a menu keeps in step with its screen. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
