package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An Alloy Furnace of one chassis material. The chassis sets the machine's stage; the block entity
 * does the work, and the block opens its panel and ticks it.
 */
public class AlloyFurnaceBlock extends WorkOrderMachineBlock {
    private final AlloyFurnaceChassisMaterial material;

    public AlloyFurnaceBlock(AlloyFurnaceChassisMaterial material, Properties properties) {
        super(properties);
        this.material = material;
    }

    public AlloyFurnaceChassisMaterial material() {
        return material;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlloyFurnaceBlockEntity(pos, state);
    }

    /** Alloying runs on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.ALLOY_FURNACE.get(), AlloyFurnaceBlockEntity::serverTick);
    }
}
