package com.cyvazo.content.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A casing of the Silica Gel Dehumidifier's column. Two stand on the controller; they light
 * (ACTIVE) while the column works, and the upper one takes beads from above once the column
 * is formed.
 */
public class SilicaGelColumnCasingBlock extends Block {
    /** Lit while the column below works. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public SilicaGelColumnCasingBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }
}
