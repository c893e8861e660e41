package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.SolarPanelBlock;
import com.cyvazo.content.energy.SolarTracker;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A Solar Panel: by day it follows the sun and makes its tier's FE, which it hands at once to the
 * neighbours that take FE (a Solar Array Controller, a machine); what finds no taker is lost, as
 * the panel stores nothing. At night it stows.
 */
public class SolarPanelBlockEntity extends BaseMachineBlockEntity {
    /** Ticks in a whole day; the first half is daylight. */
    private static final long DAY = 24_000L;

    private final ItemStackHandler noItems = new ItemStackHandler(0);
    private final EnergyExportTargets targets = new EnergyExportTargets(this);

    public SolarPanelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_PANEL.get(), pos, state, MachineType.SOLAR_PANEL, 0, 0, 1);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SolarPanelBlockEntity panel) {
        panel.tickWorkOrders(level);
        long dayTime = level.getDayTime();
        boolean daylight = Math.floorMod(dayTime, DAY) < DAY / 2;
        SolarTracker tracker = daylight ? SolarTracker.tracking(dayTime) : SolarTracker.STOWED;
        if (state.hasProperty(SolarPanelBlock.TRACKER) && state.getValue(SolarPanelBlock.TRACKER) != tracker) {
            level.setBlock(pos, state.setValue(SolarPanelBlock.TRACKER, tracker), Block.UPDATE_ALL);
        }
        boolean generating = daylight && panel.give(level, pos) > 0;
        BaseMachineBlock.setActive(level, pos, level.getBlockState(pos), generating);
    }

    /** Hands this tick's FE to the neighbours; returns what they took. */
    private int give(Level level, BlockPos pos) {
        int left = generation();
        int given = 0;
        for (Direction side : Direction.values()) {
            if (left <= 0) {
                break;
            }
            IEnergyStorage target = targets.get(level, pos, side);
            if (target != null && target.canReceive()) {
                int taken = target.receiveEnergy(left, false);
                left -= taken;
                given += taken;
            }
        }
        return given;
    }

    /** FE per daylight tick: the tier's rate times ENERGY_GENERATION. */
    public int generation() {
        int base = getBlockState().getBlock() instanceof SolarPanelBlock block ? block.material().generation() : 0;
        return (int) Math.round(base * effectiveStats().effectiveEnergyGenerationMultiplier());
    }

    public MachineStatAccumulator effectiveStats() {
        return cachedStats(0L);
    }

    @Override
    protected MachineStatAccumulator buildStats() {
        MachineStatAccumulator stats = new MachineStatAccumulator().base(MachineStat.ENERGY_GENERATION, 1.0D);
        stats.apply(effectiveTraits());
        return stats;
    }

    @Override
    protected ItemStackHandler getMachineInventory() {
        return noItems;
    }

    /** Clients need only the noise factor; the tracker travels in the block state. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return withNoiseFactor(new CompoundTag());
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        readNoiseFactor(tag);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
            HolderLookup.Provider registries) {
        handleUpdateTag(packet.getTag(), registries);
    }
}
