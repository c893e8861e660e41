/*
 * Holds the alloy furnace's server-side render state as an immutable record, writes it to NBT with
 * save and rebuilds it with load, and reduces it to a Key of coarse integer buckets so renderers
 * can tell real changes from small drifts. The overheating flag and charge segments are computed
 * from stored fields rather than saved. The nested Animation keeps client-only smoothed values and
 * one stack per hopper across frames.
 */
package com.cyvazo.content.blockentity;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Server truth for the alloy furnace renderers: heat, the four hopper inputs, melt progress,
 * installed parts, charge and inert-atmosphere state.
 *
 * @param overheat heat threshold above which the furnace counts as overheating; 0 = none
 * @param charge   charge fraction, or negative when there is no charge reading
 */
public record AlloyFurnaceVisualState(
        int heat,
        int target,
        int setpoint,
        int overheat,
        int maxHeat,
        int wobble,
        boolean working,
        int hoppers,
        Item[] inputs,      // one item per hopper (empty = AIR)
        float melt,
        String heatCore,
        String crucible,
        String servo,
        String cell,
        float charge,
        float nitrogen,
        boolean atmosphere
) {

    public static final int HOPPERS = 4;
    public static final int CHARGE_SEGMENTS = 8;

    /** Idle state: one hopper, no inputs, no charge reading. */
    public static final AlloyFurnaceVisualState IDLE =
            new AlloyFurnaceVisualState(20, 0, 0, 0, 0, 0, false, 1, FurnaceVisualState.emptyInputs(),
                    0.0f, "", "", "", "", -1.0f, 0.0f, false);

    /**
     * An overheat of 0 turns the check off; otherwise heat must exceed it strictly, so heat 510
     * against 500 is overheating but heat 500 is not.
     */
    public boolean overheating() {
        return overheat > 0 && heat > overheat;
    }

    /**
     * No bounds check: hopper must be a valid index into inputs.
     */
    public Item input(int hopper) {
        return this.inputs[hopper];
    }

    public int chargeSegments() {
        // Zero or negative charge shows no segments; any positive charge lights at least one and
        // at most eight. For example 0.05 gives round(0.4) = 0, raised to 1; 0.5 gives 4; 1.2
        // gives 10, capped at 8.
        return charge <= 0.0f ? 0 : Math.max(1, Math.min(CHARGE_SEGMENTS, Math.round(charge * CHARGE_SEGMENTS)));
    }

    /** The render key, quantized so small changes do not produce a new key. */
    public Key key() {
        // Integer division buckets heat into steps of 20, so 1234 and 1239 both give 61. Inputs go
        // in as a List because record equality compares arrays by reference but lists element by
        // element. A negative charge maps to -1, kept apart from a real reading of zero segments.
        return new Key(heat / 20, target / 20, setpoint / 20, overheating(), maxHeat / 20, wobble / 10, working, hoppers,
                List.of(inputs), Math.round(melt * 16.0f), heatCore, crucible, servo, cell,
                charge < 0.0f ? -1 : chargeSegments(), Math.round(nitrogen * 32.0f), atmosphere);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Heat", this.heat);
        tag.putInt("Target", this.target);
        tag.putInt("Setpoint", this.setpoint);
        tag.putInt("Overheat", this.overheat);
        tag.putInt("MaxHeat", this.maxHeat);
        tag.putInt("Wobble", this.wobble);
        tag.putBoolean("Working", this.working);
        tag.putInt("Hoppers", this.hoppers);
        ListTag items = new ListTag();
        // Each item is written as its registry id in array order, which load relies on to put it
        // back in the same hopper.
        for (Item input : this.inputs) {
            items.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(input).toString()));
        }
        tag.put("Inputs", items);
        tag.putFloat("Melt", this.melt);
        tag.putString("HeatCore", this.heatCore);
        tag.putString("Crucible", this.crucible);
        tag.putString("Servo", this.servo);
        tag.putString("Cell", this.cell);
        tag.putFloat("Charge", this.charge);
        tag.putFloat("Nitrogen", this.nitrogen);
        tag.putBoolean("Atmosphere", this.atmosphere);
        return tag;
    }

    public static AlloyFurnaceVisualState load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) return IDLE;
        Item[] inputs = FurnaceVisualState.emptyInputs();
        // A missing list reads as empty, leaving every slot as emptyInputs returned it; entries
        // past HOPPERS are ignored, and an unparseable id becomes AIR.
        ListTag items = tag.getList("Inputs", Tag.TAG_STRING);
        for (int i = 0; i < Math.min(HOPPERS, items.size()); i++) {
            ResourceLocation id = ResourceLocation.tryParse(items.getString(i));
            inputs[i] = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        }
        // The hopper count is clamped to 1..HOPPERS, so a missing key, read as 0, still yields one
        // hopper.
        return new AlloyFurnaceVisualState(tag.getInt("Heat"), tag.getInt("Target"), tag.getInt("Setpoint"), tag.getInt("Overheat"),
                tag.getInt("MaxHeat"), tag.getInt("Wobble"), tag.getBoolean("Working"),
                Math.max(1, Math.min(HOPPERS, tag.getInt("Hoppers"))), inputs, tag.getFloat("Melt"),
                tag.getString("HeatCore"), tag.getString("Crucible"), tag.getString("Servo"), tag.getString("Cell"),
                tag.getFloat("Charge"), tag.getFloat("Nitrogen"), tag.getBoolean("Atmosphere"));
    }

    public record Key(int heat, int target, int setpoint, boolean overheating, int maxHeat, int wobble,
                      boolean working, int hoppers, List<Item> inputs, int melt,
                      String heatCore, String crucible, String servo, String cell, int charge, int nitrogen, boolean atmosphere) {}

    /** Client-side animation state: smoothed heat and melt, stir phase, and one stack per hopper. */
    public static final class Animation {
        public float heat;
        public float melt;
        public float stir;
        public float angle;
        public float nitrogen;
        public float atmosphere;
        public double lastTime = Double.NaN;
        /**
         * One stack per hopper, four entries to match HOPPERS.
         */
        public final ItemStack[] inputs = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    }
}
