// Stand-in for Minecraft's net.minecraft.world.item.DyeItem (the game is not available here).
package net.minecraft.world.item;

/** A dye of one colour. */
public class DyeItem extends Item {
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Item.Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
    }

    public DyeColor getDyeColor() {
        return dyeColor;
    }
}
