// Stand-in for Minecraft's net.minecraft.world.inventory.DataSlot (the game is not available here).
package net.minecraft.world.inventory;

/** One number a menu keeps in step with its screen. */
public abstract class DataSlot {
    public abstract int get();

    public abstract void set(int value);

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override
            public int get() {
                return value;
            }

            @Override
            public void set(int newValue) {
                value = newValue;
            }
        };
    }
}
