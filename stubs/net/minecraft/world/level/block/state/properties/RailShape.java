// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.RailShape (the game is not available here).
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

/** Which way a flat rail runs. */
public enum RailShape implements StringRepresentable {
    NORTH_SOUTH,
    EAST_WEST;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
