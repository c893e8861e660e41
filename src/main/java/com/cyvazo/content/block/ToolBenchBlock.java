package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.ToolBenchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The Tool Bench: assembles Modular Tools from a head, a rod and a battery cell. Its state shows
 * the installed gear (the Tiny Anvil and the cable port of an Energy Connector); the block entity
 * keeps both flags in step with its gear slots.
 */
public class ToolBenchBlock extends WorkstationBlock {
    public static final BooleanProperty HAS_TINY_ANVIL = BooleanProperty.create("has_tiny_anvil");
    public static final BooleanProperty HAS_ENERGY_CONNECTOR = BooleanProperty.create("has_energy_connector");

    public ToolBenchBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HAS_TINY_ANVIL, false).setValue(HAS_ENERGY_CONNECTOR, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(HAS_TINY_ANVIL, HAS_ENERGY_CONNECTOR);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ToolBenchBlockEntity(pos, state);
    }

    /** A broken bench drops its parts, tool and gear. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A gear flag or facing change keeps the bench.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ToolBenchBlockEntity bench) {
            bench.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
