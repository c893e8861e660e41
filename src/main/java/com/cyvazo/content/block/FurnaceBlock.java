package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Furnace of one chassis material: the Stage 0 coal furnace (PRIMITIVE) or an electric chassis.
 * The material decides the lanes and whether the furnace burns fuel; the block entity does the work.
 */
public class FurnaceBlock extends WorkOrderMachineBlock {
    private final FurnaceChassisMaterial material;

    public FurnaceBlock(FurnaceChassisMaterial material, Properties properties) {
        super(properties);
        this.material = material;
    }

    public FurnaceChassisMaterial material() {
        return material;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FurnaceBlockEntity(pos, state);
    }

    /** Smelting runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.FURNACE.get(), FurnaceBlockEntity::serverTick);
    }
}
