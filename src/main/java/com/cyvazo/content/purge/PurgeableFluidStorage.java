package com.cyvazo.content.purge;

import java.util.List;

import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A machine whose tanks a player may empty by hand, for example to get rid of a fluid that the
 * machine will never use.
 */
public interface PurgeableFluidStorage {
    /** The tanks this machine offers to empty; their indices are what the purge buttons send. */
    List<FluidPurgeTarget> fluidPurgeTargets();

    /** What a purge did: whether anything came out, and what. */
    record PurgeResult(boolean success, FluidStack purged) {
        public static final PurgeResult NOTHING = new PurgeResult(false, FluidStack.EMPTY);
    }

    /**
     * Drains up to {@code amount} mB from the target with that index. Fails when no target has the
     * index or its tank is empty.
     */
    default PurgeResult purgeFluid(int index, int amount) {
        for (FluidPurgeTarget target : fluidPurgeTargets()) {
            if (target.index() == index) {
                FluidStack purged = target.purge(amount);
                return purged.isEmpty() ? PurgeResult.NOTHING : new PurgeResult(true, purged);
            }
        }
        return PurgeResult.NOTHING;
    }
}
