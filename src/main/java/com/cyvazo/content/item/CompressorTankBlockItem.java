package com.cyvazo.content.item;

import com.cyvazo.content.machine.CompressorTankMaterial;
import com.cyvazo.rpg.MachineType;

import net.minecraft.world.level.block.Block;

/** A tank's item: a machine item that carries the tank's fluid as {@link TankContents} and knows its material. */
public class CompressorTankBlockItem extends MachineBlockItem {
    private final CompressorTankMaterial material;

    public CompressorTankBlockItem(Block block, CompressorTankMaterial material, Properties properties) {
        super(block, MachineType.COMPRESSOR_TANK, properties);
        this.material = material;
    }

    public CompressorTankMaterial material() {
        return material;
    }
}
