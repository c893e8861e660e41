package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * A Crusher of one chassis material: its crush head grinds ores and blocks into dusts and gravel,
 * and it works job chips. The chassis sets the stage and the base pace.
 */
public class CrusherBlock extends WorkOrderMachineBlock {
    private final CrusherChassisMaterial material;

    public CrusherBlock(CrusherChassisMaterial material, Properties properties) {
        super(properties, ModBlockEntities.CRUSHER, CrusherBlockEntity::serverTick);
        this.material = material;
    }

    public CrusherChassisMaterial material() {
        return material;
    }
}
