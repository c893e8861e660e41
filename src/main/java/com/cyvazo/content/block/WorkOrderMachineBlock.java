package com.cyvazo.content.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A machine block that takes job chips, with a lamp lit while a chip in its drive is worked. */
public abstract class WorkOrderMachineBlock extends BaseMachineBlock {
    /** The job-chip lamp; the block entity lights it, placed machines start unlit. */
    public static final BooleanProperty WORK_ORDER = BooleanProperty.create("work_order");

    protected <E extends BlockEntity> WorkOrderMachineBlock(Properties properties, Supplier<BlockEntityType<E>> type,
            BlockEntityTicker<E> serverTick) {
        super(properties, type, serverTick);
        registerDefaultState(defaultBlockState().setValue(WORK_ORDER, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(WORK_ORDER);
    }
}
