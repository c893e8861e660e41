// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties (the game is not available here).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** Shared block-state properties. */
public final class BlockStateProperties {
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    /**
     * Values run north, south, west, east here, while Minecraft lists north, east, south, west.
     */
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH,
            Direction.WEST, Direction.EAST);
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    private BlockStateProperties() {
    }
}
