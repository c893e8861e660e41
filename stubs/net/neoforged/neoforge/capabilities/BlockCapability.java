// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapability (the loader is not available here).
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block capability, with the providers registered for it. */
public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final List<IBlockCapabilityProvider<T, C>> providers = new ArrayList<>();

    private BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> type) {
        return new BlockCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    /** Adds a provider; the registration event calls this. */
    public void addProvider(IBlockCapabilityProvider<T, C> provider) {
        providers.add(provider);
    }

    /** The first provider's answer, or null. */
    public T find(Level level, BlockPos pos, BlockState state, BlockEntity entity, C context) {
        for (IBlockCapabilityProvider<T, C> provider : providers) {
            T found = provider.getCapability(level, pos, state, entity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
