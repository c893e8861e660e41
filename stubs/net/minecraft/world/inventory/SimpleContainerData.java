// Stand-in for Minecraft's net.minecraft.world.inventory.SimpleContainerData (the game is not available here).
package net.minecraft.world.inventory;

/** Menu numbers kept in an array (the client's copy). */
public class SimpleContainerData implements ContainerData {
    private final int[] values;

    public SimpleContainerData(int count) {
        this.values = new int[count];
    }

    @Override
    public int get(int index) {
        return values[index];
    }

    @Override
    public void set(int index, int value) {
        values[index] = value;
    }

    @Override
    public int getCount() {
        return values.length;
    }
}
