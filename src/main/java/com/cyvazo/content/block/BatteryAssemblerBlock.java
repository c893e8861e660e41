package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Battery Assembler: it assembles battery cells, servos and catalysts from parts and a dose of
 * fluid, and works job chips. The block entity does the work; the block opens its panel and ticks it.
 */
public class BatteryAssemblerBlock extends WorkOrderMachineBlock {
    public BatteryAssemblerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BatteryAssemblerBlockEntity(pos, state);
    }

    /** Opens the Assembler's panel; the client gets the position and the machine's traits. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof BatteryAssemblerBlockEntity assembler) {
            player.openMenu(assembler);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** A broken Assembler drops its parts, rack, cell and refinement slot; the tank's fluid is lost. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BatteryAssemblerBlockEntity assembler) {
            assembler.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Assembly runs on the server only; clients get no ticker. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.BATTERY_ASSEMBLER.get()) {
            return null;
        }
        return (BlockEntityTicker<T>) (BlockEntityTicker<BatteryAssemblerBlockEntity>) BatteryAssemblerBlockEntity::serverTick;
    }
}
