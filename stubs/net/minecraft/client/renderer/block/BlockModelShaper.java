// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockModelShaper (the game is not available here).
package net.minecraft.client.renderer.block;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Names the model of each block state: the block's id with its properties as the variant. */
public final class BlockModelShaper {
    private BlockModelShaper() {
    }

    /** The variant is {@code name=value} pairs sorted by property name, as blockstate files key them. */
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        String variant = state.getValues().entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().getName()))
                .map(BlockModelShaper::pair)
                .collect(Collectors.joining(","));
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String pair(Map.Entry<Property<?>, Comparable<?>> entry) {
        Property property = entry.getKey();
        return property.getName() + "=" + property.getName((Comparable) entry.getValue());
    }
}
