// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent (the loader is not available here).
package net.neoforged.neoforge.capabilities;

import java.util.Set;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once registries are filled, to attach capability providers. */
public final class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    @SuppressWarnings("unchecked")
    public <T, C, B extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<B> type,
            ICapabilityProvider<? super B, C, T> provider) {
        capability.addProvider((level, pos, state, entity, context) -> entity != null && entity.getType() == type
                ? provider.getCapability((B) entity, context) : null);
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        // Given no blocks, this adds a provider that never answers, where NeoForge throws; Set.of
        // also throws here when a block is listed twice.
        Set<Block> accepted = Set.of(blocks);
        capability.addProvider((level, pos, state, entity, context) -> accepted.contains(state.getBlock())
                ? provider.getCapability(level, pos, state, entity, context) : null);
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) {
            capability.register(item.asItem(), provider);
        }
    }
}
