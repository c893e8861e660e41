package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * A Metal Press: the Crude screw press or the Steel press. Both press metal under a Mold with FE
 * heat and work job chips; only the Steel press has a strain meter and a gas cylinder. The block
 * entity does the work; the block opens its panel and ticks it.
 */
public class MetalPressBlock extends WorkOrderMachineBlock {
    private final boolean crude;

    public MetalPressBlock(boolean crude, Properties properties) {
        super(properties, ModBlockEntities.METAL_PRESS, MetalPressBlockEntity::serverTick);
        this.crude = crude;
    }

    /** Whether this is the Crude press (no strain meter, no gas cylinder). */
    public boolean isCrude() {
        return crude;
    }
}
