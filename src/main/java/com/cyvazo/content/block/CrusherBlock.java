package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Crusher of one chassis material: its crush head grinds ores and blocks into dusts and gravel,
 * and it works job chips. The chassis sets the stage and the base pace.
 */
public class CrusherBlock extends WorkOrderMachineBlock {
    private final CrusherChassisMaterial material;

    public CrusherBlock(CrusherChassisMaterial material, Properties properties) {
        super(properties);
        this.material = material;
    }

    public CrusherChassisMaterial material() {
        return material;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrusherBlockEntity(pos, state);
    }

    /** Crushing runs on the server only. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.CRUSHER.get(), CrusherBlockEntity::serverTick);
    }
}
