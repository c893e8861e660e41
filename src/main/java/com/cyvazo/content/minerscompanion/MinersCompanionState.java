package com.cyvazo.content.minerscompanion;

import com.cyvazo.content.item.CraftedTraitOutputs;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * What a Miner's Companion carries, kept on its item: the battery cell it runs on, the head it
 * chews rock with, the recovery filter that catches the metal, and the rock filter, ghost samples
 * of the rock it may take (none: every rock a recovery recipe knows).
 *
 * <p>ItemStack has no value equality, so equals and hashCode compare the stacks' items, counts and
 * components; a saved and loaded state must equal and hash like the original.
 */
public record MinersCompanionState(ItemStack batteryCell, ItemStack head, ItemStack filter, List<ItemStack> rockFilter) {
    public static final MinersCompanionState EMPTY =
            new MinersCompanionState(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, List.of());

    public static final Codec<MinersCompanionState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("battery_cell", ItemStack.EMPTY).forGetter(MinersCompanionState::batteryCell),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("head", ItemStack.EMPTY).forGetter(MinersCompanionState::head),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("filter", ItemStack.EMPTY).forGetter(MinersCompanionState::filter),
            ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("rock_filter", List.of()).forGetter(MinersCompanionState::rockFilter)
    ).apply(instance, MinersCompanionState::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, MinersCompanionState> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, MinersCompanionState::batteryCell,
            ItemStack.OPTIONAL_STREAM_CODEC, MinersCompanionState::head,
            ItemStack.OPTIONAL_STREAM_CODEC, MinersCompanionState::filter,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), MinersCompanionState::rockFilter,
            MinersCompanionState::new);

    public MinersCompanionState {
        rockFilter = List.copyOf(rockFilter);
    }

    public MinersCompanionState withBatteryCell(ItemStack cell) {
        return new MinersCompanionState(cell, head, filter, rockFilter);
    }

    /** The Filter stage recovery recipes ask for: the fitted filter's stage, 0 without one. */
    public int filterStage() {
        return filter.isEmpty() ? 0 : CraftedTraitOutputs.componentStage(filter);
    }

    /** The Head stage recovery recipes ask for: the fitted head's stage, 0 without one. */
    public int headStage() {
        return head.isEmpty() ? 0 : CraftedTraitOutputs.componentStage(head);
    }

    /** Whether the rock filter lets the companion take this rock. */
    public boolean takes(ItemStack rock) {
        boolean filtered = false;
        for (ItemStack sample : rockFilter) {
            if (ItemStack.isSameItem(sample, rock)) {
                return true;
            }
            filtered |= !sample.isEmpty();
        }
        return !filtered;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MinersCompanionState that) || rockFilter.size() != that.rockFilter.size()
                || !ItemStack.matches(batteryCell, that.batteryCell) || !ItemStack.matches(head, that.head)
                || !ItemStack.matches(filter, that.filter)) {
            return false;
        }
        for (int i = 0; i < rockFilter.size(); i++) {
            if (!ItemStack.matches(rockFilter.get(i), that.rockFilter.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (ItemStack stack : List.of(batteryCell, head, filter)) {
            hash = (hash * 31 + ItemStack.hashItemAndComponents(stack)) * 31 + stack.getCount();
        }
        for (ItemStack sample : rockFilter) {
            hash = (hash * 31 + ItemStack.hashItemAndComponents(sample)) * 31 + sample.getCount();
        }
        return hash;
    }
}
