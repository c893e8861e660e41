package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.DispatchTerminalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The Dispatch Terminal: a board of six work orders. Its lamps ({@link #LISTINGS}) count the
 * offers still on the board; the block entity keeps them in step.
 */
public class DispatchTerminalBlock extends WorkstationBlock {
    /** Lit lamps, one per offer left on the board. */
    public static final IntegerProperty LISTINGS = IntegerProperty.create("listings", 0, DispatchTerminalBlockEntity.OFFERS);

    public DispatchTerminalBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LISTINGS, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(LISTINGS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DispatchTerminalBlockEntity(pos, state);
    }
}
