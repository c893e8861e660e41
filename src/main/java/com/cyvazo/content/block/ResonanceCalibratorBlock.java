package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.ResonanceCalibratorBlockEntity;
import com.cyvazo.content.calibration.ResonanceCalibratorChassis;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * A Resonance Calibrator of one chassis: it tunes components against a pattern, rolling their
 * stability, and works job chips. The chassis decides its stage, lanes and pace.
 */
public class ResonanceCalibratorBlock extends WorkOrderMachineBlock {
    private final ResonanceCalibratorChassis chassis;

    public ResonanceCalibratorBlock(ResonanceCalibratorChassis chassis, Properties properties) {
        super(properties, ModBlockEntities.RESONANCE_CALIBRATOR, ResonanceCalibratorBlockEntity::serverTick);
        this.chassis = chassis;
    }

    public ResonanceCalibratorChassis chassis() {
        return chassis;
    }
}
