package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.GasChemistryBlockEntity;
import com.cyvazo.content.chemistry.GasChemistryMachine;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A gas-chemistry machine: the Coal Gasifier, the Syngas Combustor or the Steam Methane Reformer.
 * The block only says which; the shared block entity does the work.
 */
public class GasChemistryBlock extends BaseMachineBlock {
    private final GasChemistryMachine machine;

    public GasChemistryBlock(GasChemistryMachine machine, Properties properties) {
        super(properties);
        this.machine = machine;
    }

    public GasChemistryMachine machine() {
        return machine;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GasChemistryBlockEntity(pos, state);
    }

    /** The chemistry runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.GAS_CHEMISTRY.get(), GasChemistryBlockEntity::serverTick);
    }
}
