package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Resonance Calibrator of one chassis: it tunes components against a pattern, rolling their
 * stability, and works job chips. The chassis decides its stage, lanes and pace.
 */
public class ResonanceCalibratorBlock extends WorkOrderMachineBlock {
    private final ResonanceCalibratorChassis chassis;

    public ResonanceCalibratorBlock(ResonanceCalibratorChassis chassis, Properties properties) {
        super(properties);
        this.chassis = chassis;
    }

    public ResonanceCalibratorChassis chassis() {
        return chassis;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResonanceCalibratorBlockEntity(pos, state);
    }

    /** Calibration runs on the server only. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.RESONANCE_CALIBRATOR.get(),
                ResonanceCalibratorBlockEntity::serverTick);
    }
}
