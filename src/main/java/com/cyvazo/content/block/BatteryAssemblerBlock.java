package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * The Battery Assembler: it assembles battery cells, servos and catalysts from parts and a dose of
 * fluid, and works job chips. The block entity does the work; the block opens its panel and ticks it.
 */
public class BatteryAssemblerBlock extends WorkOrderMachineBlock {
    public BatteryAssemblerBlock(Properties properties) {
        super(properties, ModBlockEntities.BATTERY_ASSEMBLER, BatteryAssemblerBlockEntity::serverTick);
    }
}
