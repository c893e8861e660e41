// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapabilityCache (the loader is not available here).
package net.neoforged.neoforge.capabilities;

import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Remembers a capability lookup at one position; the level drops the remembered value when a block
 * or block entity there changes, and tells the listener while the cache is still valid.
 */
public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private final BooleanSupplier isValid;
    private final Runnable invalidationListener;
    private boolean cached;
    private T value;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context,
            BooleanSupplier isValid, Runnable invalidationListener) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
        this.isValid = isValid;
        this.invalidationListener = invalidationListener;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos,
            C context, BooleanSupplier isValid, Runnable invalidationListener) {
        BlockCapabilityCache<T, C> cache = new BlockCapabilityCache<>(capability, level, pos, context, isValid, invalidationListener);
        level.registerCapabilityCache(cache);
        return cache;
    }

    public ServerLevel level() {
        return level;
    }

    public BlockPos pos() {
        return pos;
    }

    public C context() {
        return context;
    }

    public T getCapability() {
        if (!isValid.getAsBoolean()) {
            return null;
        }
        if (!cached) {
            value = level.getCapability(capability, pos, context);
            cached = true;
        }
        return value;
    }

    /** Forgets the value if this cache watches the position; answers whether the cache stays registered. */
    public boolean invalidateIfAt(BlockPos changed) {
        if (!isValid.getAsBoolean()) {
            return false;
        }
        if (changed.equals(pos)) {
            cached = false;
            value = null;
            invalidationListener.run();
        }
        return true;
    }
}
