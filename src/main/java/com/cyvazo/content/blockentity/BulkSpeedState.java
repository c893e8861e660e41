package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineBehavior;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The Bulk Speed streak: with the BULK_SPEED behaviour, each job of the same recipe in a row
 * raises Processing Speed by {@value #PERCENT_PER_JOB}%, up to {@value #MAX_JOBS} jobs. A new
 * recipe, or a change of gear or mastery, starts the streak over.
 */
public final class BulkSpeedState {
    static final int PERCENT_PER_JOB = 5;
    static final int MAX_JOBS = 10;
    private static final Component SOURCE = Component.translatable("cyvazo.stat.breakdown.source.bulk_speed");

    private Item recipe;
    private int count;

    /** A job of this input starts; another input than the streak's ends it. */
    public void startRecipe(Item input) {
        if (input != recipe) {
            recipe = input;
            count = 0;
        }
    }

    /** A job finished; it counts only while the traits carry the behaviour. */
    public void recordProcess(MachineTraits traits) {
        if (traits.behaviors().contains(MachineBehavior.BULK_SPEED) && count < MAX_JOBS) {
            count++;
        }
    }

    /** The jobs in the streak; machines key their stats cache on it. */
    public long count() {
        return count;
    }

    public void apply(MachineStatAccumulator stats, MachineTraits traits) {
        if (count > 0 && traits.behaviors().contains(MachineBehavior.BULK_SPEED)) {
            stats.apply(SOURCE, new MachineModifier(ModifierSlot.IMPLICIT, MachineStat.PROCESSING_SPEED,
                    ModifierOperation.INCREASED_PERCENT, (double) count * PERCENT_PER_JOB));
        }
    }

    /** Ends the streak; answers whether there was one to end. */
    public boolean reset() {
        boolean changed = count != 0 || recipe != null;
        count = 0;
        recipe = null;
        return changed;
    }

    public void save(CompoundTag tag) {
        tag.putInt("BulkSpeedCount", count);
        if (recipe != null) {
            tag.putString("BulkSpeedRecipe", BuiltInRegistries.ITEM.getKey(recipe).toString());
        }
    }

    /** A count outside 0 to the cap is clamped; an unknown item ends the streak. */
    public void load(CompoundTag tag) {
        count = Math.clamp(tag.getInt("BulkSpeedCount"), 0, MAX_JOBS);
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("BulkSpeedRecipe"));
        recipe = id == null || !BuiltInRegistries.ITEM.containsKey(id) ? null : BuiltInRegistries.ITEM.get(id);
        if (recipe == null) {
            count = 0;
        }
    }
}
