package com.cyvazo.content.itemfilter;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * What an Advanced Item Filter lets through: its ghost samples and whether a sample also pins the
 * component stage. ItemStack has no value equality, so equals and hashCode compare the samples'
 * items, counts and components; a saved and loaded filter then equals the original.
 *
 * @param samples    one stack per sample slot, empty where none is set
 * @param matchStage whether a sample with a component stage matches every stack of that stage,
 *                   whatever its item, rather than its own item
 */
public record AdvancedItemFilterSettings(List<ItemStack> samples, boolean matchStage) {
    public static final int SLOTS = 9;
    public static final AdvancedItemFilterSettings EMPTY =
            new AdvancedItemFilterSettings(Collections.nCopies(SLOTS, ItemStack.EMPTY), false);

    public static final Codec<AdvancedItemFilterSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("samples").forGetter(AdvancedItemFilterSettings::samples),
            Codec.BOOL.optionalFieldOf("match_stage", false).forGetter(AdvancedItemFilterSettings::matchStage)
    ).apply(instance, AdvancedItemFilterSettings::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, AdvancedItemFilterSettings> STREAM_CODEC =
            StreamCodec.composite(
                    ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), AdvancedItemFilterSettings::samples,
                    ByteBufCodecs.BOOL, AdvancedItemFilterSettings::matchStage,
                    AdvancedItemFilterSettings::new);

    /** Always SLOTS samples, so a short or long save still fills every slot. */
    public AdvancedItemFilterSettings {
        List<ItemStack> sized = new ArrayList<>(Collections.nCopies(SLOTS, ItemStack.EMPTY));
        for (int slot = 0; slot < Math.min(SLOTS, samples.size()); slot++) {
            sized.set(slot, samples.get(slot));
        }
        samples = Collections.unmodifiableList(sized);
    }

    /** These settings with one sample slot set to a single copy of the stack (empty clears it). */
    public AdvancedItemFilterSettings withSample(int slot, ItemStack stack) {
        List<ItemStack> changed = new ArrayList<>(samples);
        changed.set(slot, stack.copyWithCount(1));
        return new AdvancedItemFilterSettings(changed, matchStage);
    }

    public AdvancedItemFilterSettings withMatchStage(boolean matchStage) {
        return new AdvancedItemFilterSettings(samples, matchStage);
    }

    /**
     * Whether a stack matches any sample: with stage matching on, a sample with a component stage
     * matches any stack of that stage; otherwise a sample matches its own item. A filter without
     * samples matches nothing.
     */
    public boolean matches(ItemStack stack) {
        for (ItemStack sample : samples) {
            if (sample.isEmpty()) {
                continue;
            }
            OptionalInt stage = matchStage ? ItemFilterMatcher.componentStage(sample) : OptionalInt.empty();
            if (stage.isPresent() ? stage.equals(ItemFilterMatcher.componentStage(stack))
                    : ItemStack.isSameItem(sample, stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdvancedItemFilterSettings that) || matchStage != that.matchStage) {
            return false;
        }
        for (int slot = 0; slot < SLOTS; slot++) {
            if (!ItemStack.matches(samples.get(slot), that.samples.get(slot))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = Boolean.hashCode(matchStage);
        for (ItemStack sample : samples) {
            hash = (hash * 31 + ItemStack.hashItemAndComponents(sample)) * 31 + sample.getCount();
        }
        return hash;
    }
}
