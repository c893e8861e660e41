// Part of the stand-in for Minecraft's block entities: component maps to and from NBT (the game is not available here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;

/** Writes persistent components under their ids and reads them back. */
final class ComponentTags {
    private ComponentTags() {
    }

    static CompoundTag write(DataComponentMap map) {
        CompoundTag tag = new CompoundTag();
        for (DataComponentType<?> type : map.keySet()) {
            if (!type.isTransient()) {
                tag.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encode(type, map));
            }
        }
        return tag;
    }

    private static <T> net.minecraft.nbt.Tag encode(DataComponentType<T> type, DataComponentMap map) {
        return type.codec().encodeStart(NbtOps.INSTANCE, map.<T>get(type)).getOrThrow();
    }

    static DataComponentMap read(CompoundTag tag) {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (String key : tag.getAllKeys()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
            if (type != null && !type.isTransient()) {
                decode(type, tag.get(key), builder);
            }
        }
        return builder.build();
    }

    private static <T> void decode(DataComponentType<T> type, net.minecraft.nbt.Tag value, DataComponentMap.Builder builder) {
        type.codec().parse(NbtOps.INSTANCE, value).result().ifPresent(decoded -> builder.set(type, decoded));
    }
}
