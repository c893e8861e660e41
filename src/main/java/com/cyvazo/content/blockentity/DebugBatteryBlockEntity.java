package com.cyvazo.content.blockentity;

import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * A creative FE source for tests and debugging: every tick it offers its output rate to each
 * neighbour that takes energy. Neighbour lookups are cached until a neighbour changes.
 */
public class DebugBatteryBlockEntity extends BlockEntity {
    /** FE per tick offered to each side until changed. */
    static final int DEFAULT_OUTPUT_RATE = 1_000;

    private final EnergyExportTargets targets = new EnergyExportTargets(this);
    private int outputRate = DEFAULT_OUTPUT_RATE;

    public DebugBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DEBUG_BATTERY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DebugBatteryBlockEntity battery) {
        if (battery.outputRate <= 0) {
            return;
        }
        for (Direction side : Direction.values()) {
            IEnergyStorage target = battery.targets.get(level, pos, side);
            if (target != null && target.canReceive()) {
                target.receiveEnergy(battery.outputRate, false);
            }
        }
    }

    /** FE per tick offered to each side; a negative rate offers nothing. */
    public void setOutputRate(int rate) {
        outputRate = Math.max(0, rate);
        setChanged();
    }

    /** How many neighbour capability lookups the battery has made. */
    public int exportTargetLookups() {
        return targets.lookups();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("OutputRate", outputRate);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        outputRate = tag.contains("OutputRate") ? Math.max(0, tag.getInt("OutputRate")) : DEFAULT_OUTPUT_RATE;
    }
}
