package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity;
import com.cyvazo.content.energy.SolidFuelBurnerChassis;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Solid Fuel Burner of one chassis: its Heat Core burns fuel from a Fuel Box (or a Fuel Tank)
 * into its battery cell and gives the FE to its neighbours.
 */
public class SolidFuelBurnerBlock extends BaseMachineBlock {
    private final SolidFuelBurnerChassis chassis;

    public SolidFuelBurnerBlock(SolidFuelBurnerChassis chassis, Properties properties) {
        super(properties);
        this.chassis = chassis;
    }

    public SolidFuelBurnerChassis chassis() {
        return chassis;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SolidFuelBurnerBlockEntity(pos, state);
    }

    /** Burning runs on the server only. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return serverTicker(level, type, ModBlockEntities.SOLID_FUEL_BURNER.get(),
                SolidFuelBurnerBlockEntity::serverTick);
    }
}
