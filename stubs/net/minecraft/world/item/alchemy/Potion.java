// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion (the game is not available here).
package net.minecraft.world.item.alchemy;

/** A brew a bottle can hold, known by its name; it carries no effects here. */
public class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
