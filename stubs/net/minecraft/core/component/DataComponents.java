// Stand-in for Minecraft's net.minecraft.core.component.DataComponents (the game is not available here).
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.component.ItemContainerContents;

/** The game's own data components; only those the mod uses. */
public final class DataComponents {
    /** The items a container block keeps when it is picked up. */
    public static final DataComponentType<ItemContainerContents> CONTAINER = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.withDefaultNamespace("container"), DataComponentType.<ItemContainerContents>builder()
                    .persistent(ItemContainerContents.CODEC).networkSynchronized(ItemContainerContents.STREAM_CODEC).build());

    /** A dyed block's colour, kept on its item. */
    public static final DataComponentType<DyeColor> BASE_COLOR = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.withDefaultNamespace("base_color"), DataComponentType.<DyeColor>builder()
                    .persistent(DyeColor.CODEC).build());

    /** The potion a bottle holds. */
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS =
            Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace("potion_contents"),
                    DataComponentType.<net.minecraft.world.item.alchemy.PotionContents>builder()
                            .persistent(net.minecraft.world.item.alchemy.PotionContents.CODEC).build());

    /** What a tool mines and harvests. */
    public static final DataComponentType<net.minecraft.world.item.component.Tool> TOOL = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace("tool"),
            DataComponentType.<net.minecraft.world.item.component.Tool>builder().persistent(net.minecraft.world.item.component.Tool.CODEC)
                    .networkSynchronized(net.minecraft.world.item.component.Tool.STREAM_CODEC).build());

    /** A block entity's saved data carried on its item (a creative pick), loaded when the item is placed. */
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> BLOCK_ENTITY_DATA = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace("block_entity_data"),
            DataComponentType.<net.minecraft.world.item.component.CustomData>builder().build());

    /** How worn a stack is; it breaks at its maximum damage. */
    public static final DataComponentType<Integer> DAMAGE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.withDefaultNamespace("damage"), DataComponentType.<Integer>builder()
                    .persistent(com.mojang.serialization.Codec.intRange(0, Integer.MAX_VALUE)).build());

    /** How much damage a stack takes before it breaks; an item's default from its durability. */
    public static final DataComponentType<Integer> MAX_DAMAGE = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.withDefaultNamespace("max_damage"), DataComponentType.<Integer>builder()
                    .persistent(com.mojang.serialization.Codec.intRange(1, Integer.MAX_VALUE)).build());

    private DataComponents() {
    }
}
