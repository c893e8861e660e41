package com.cyvazo.content.tool;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The parts a Modular Tool is built from, kept whole on the tool so their traits stay with them.
 * ItemStack has no value equality, so equals and hashCode compare the stacks' items, counts and
 * components; without that two tools with different heads would look alike.
 */
public record FieldToolAssembly(ItemStack head, ItemStack rod, ItemStack batteryCell) {
    public static final FieldToolAssembly EMPTY = new FieldToolAssembly(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);

    public static final Codec<FieldToolAssembly> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.OPTIONAL_CODEC.fieldOf("head").forGetter(FieldToolAssembly::head),
            ItemStack.OPTIONAL_CODEC.fieldOf("rod").forGetter(FieldToolAssembly::rod),
            ItemStack.OPTIONAL_CODEC.fieldOf("battery_cell").forGetter(FieldToolAssembly::batteryCell)
    ).apply(instance, FieldToolAssembly::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, FieldToolAssembly> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, FieldToolAssembly::head,
            ItemStack.OPTIONAL_STREAM_CODEC, FieldToolAssembly::rod,
            ItemStack.OPTIONAL_STREAM_CODEC, FieldToolAssembly::batteryCell,
            FieldToolAssembly::new);

    @Override
    public boolean equals(Object other) {
        return other instanceof FieldToolAssembly that
                && ItemStack.matches(head, that.head)
                && ItemStack.matches(rod, that.rod)
                && ItemStack.matches(batteryCell, that.batteryCell);
    }

    @Override
    public int hashCode() {
        int hash = ItemStack.hashItemAndComponents(head) * 31 + head.getCount();
        hash = (hash * 31 + ItemStack.hashItemAndComponents(rod)) * 31 + rod.getCount();
        return (hash * 31 + ItemStack.hashItemAndComponents(batteryCell)) * 31 + batteryCell.getCount();
    }
}
