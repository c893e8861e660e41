// Stand-in for Minecraft's net.minecraft.world.level.block.LanternBlock (the game is not available here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A lantern, standing on the floor or hanging from above; standing by default. */
public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    public LanternBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HANGING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HANGING);
    }
}
