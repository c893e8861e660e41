package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * An Alloy Furnace of one chassis material. The chassis sets the machine's stage; the block entity
 * does the work, and the block opens its panel and ticks it.
 */
public class AlloyFurnaceBlock extends WorkOrderMachineBlock {
    private final AlloyFurnaceChassisMaterial material;

    public AlloyFurnaceBlock(AlloyFurnaceChassisMaterial material, Properties properties) {
        super(properties, ModBlockEntities.ALLOY_FURNACE, AlloyFurnaceBlockEntity::serverTick);
        this.material = material;
    }

    public AlloyFurnaceChassisMaterial material() {
        return material;
    }
}
