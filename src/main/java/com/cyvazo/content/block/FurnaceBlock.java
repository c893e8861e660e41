package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlockEntities;

/**
 * A Furnace of one chassis material: the Stage 0 coal furnace (PRIMITIVE) or an electric chassis.
 * The material decides the lanes and whether the furnace burns fuel; the block entity does the work.
 */
public class FurnaceBlock extends WorkOrderMachineBlock {
    private final FurnaceChassisMaterial material;

    public FurnaceBlock(FurnaceChassisMaterial material, Properties properties) {
        super(properties, ModBlockEntities.FURNACE, FurnaceBlockEntity::serverTick);
        this.material = material;
    }

    public FurnaceChassisMaterial material() {
        return material;
    }
}
