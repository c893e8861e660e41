package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Component Recycler of one chassis: its disassembly head pulls gear and salvage apart into
 * parts, and it works job chips. The Crude chassis is turned by a Hand Crank set on top.
 */
public class ComponentRecyclerBlock extends WorkOrderMachineBlock {
    private final ComponentRecyclerChassis chassis;

    public ComponentRecyclerBlock(ComponentRecyclerChassis chassis, Properties properties) {
        super(properties);
        this.chassis = chassis;
    }

    public ComponentRecyclerChassis chassis() {
        return chassis;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ComponentRecyclerBlockEntity(pos, state);
    }

    /** Recycling runs on the server only. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.COMPONENT_RECYCLER.get(),
                ComponentRecyclerBlockEntity::serverTick);
    }
}
