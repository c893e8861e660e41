// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.SlabType (the game is not available here).
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

/** Which half of its block a slab fills. */
public enum SlabType implements StringRepresentable {
    TOP,
    BOTTOM,
    DOUBLE;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
