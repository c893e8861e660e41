package com.cyvazo.content.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * What a machine's info readout shows of the connector rows feeding it: the FE per tick the
 * energy connectors facing it can deliver, and whether that is less than it asks for.
 */
public final class AdjacentEnergyConnector {
    private AdjacentEnergyConnector() {
    }

    /** A block entity that hosts energy connectors, answering each face's rate. */
    public interface RatedConnector {
        /** FE per tick the energy connector on this face delivers, or 0 without one. */
        int energyTransferRate(Direction face);
    }

    /**
     * The connectors feeding one machine.
     *
     * @param transferRate the summed FE per tick of every energy connector facing the machine
     */
    public record Info(int transferRate) {
        public static final Info NONE = new Info(0);
    }

    /** Sums the rates of the energy connectors on the faces that touch the machine at pos. */
    public static Info forSink(Level level, BlockPos pos) {
        if (level == null) {
            return Info.NONE;
        }
        long rate = 0L;
        for (Direction side : Direction.values()) {
            BlockEntity neighbour = level.getBlockEntity(pos.relative(side));
            if (neighbour instanceof RatedConnector connector) {
                rate += Math.max(0, connector.energyTransferRate(side.getOpposite()));
            }
        }
        return rate == 0L ? Info.NONE : new Info((int) Math.min(Integer.MAX_VALUE, rate));
    }

    /** True when connectors feed the machine but deliver less per tick than it demands. */
    public static boolean inputBottleneck(Info info, int demand) {
        return info.transferRate() > 0 && info.transferRate() < demand;
    }
}
