/*
 * Holds an immutable per-lane snapshot of a furnace's displayed heat, targets, limits and input
 * items, plus meter values shared by all lanes, and converts it to and from an NBT compound. key()
 * reduces the snapshot to a coarse Key record, so two states that would look the same compare
 * equal. save() and load() round-trip every field, and load() pads or clamps short or damaged data
 * back to LANES entries. The nested Animation class is separate mutable storage that the record's
 * own methods never touch.
 */
package com.cyvazo.content.blockentity;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Every per-lane array must hold at least LANES entries, because key() reads all LANES slots
 * whatever lanes says; lanes only limits the scan in hottestLane().
 */
public record FurnaceVisualState(int lanes, int[] heat, int[] target, int[] setpoint, int[] overheat, Item[] inputs,
                                 int maxHeat, int wobble, boolean working, float burn, String heatCore, String cell,
                                 float charge, float nitrogen, boolean atmosphere) {
    public static final int LANES = 4;
    public static final String KILN_CORE = "kiln_core";
    /** Segments the charge meter is drawn with. */
    public static final int CHARGE_SEGMENTS = 8;
    /**
     * Starts with one lane and fresh zero arrays, and sets charge and nitrogen to -1 so key()
     * marks both meters as absent.
     */
    public static final FurnaceVisualState IDLE = new FurnaceVisualState(1, filled(20), new int[LANES], new int[LANES],
            new int[LANES], emptyInputs(), 0, 0, false, 0F, "", "", -1F, -1F, false);

    public int heat(int lane) {
        return heat[lane];
    }

    public int target(int lane) {
        return target[lane];
    }

    public int setpoint(int lane) {
        return setpoint[lane];
    }

    public int overheat(int lane) {
        return overheat[lane];
    }

    /**
     * An overheat of 0 or less means no limit. Otherwise a lane counts only when strictly above
     * it, so heat 130 against overheat 120 is true and 120 against 120 is false.
     */
    public boolean overheating(int lane) {
        return overheat[lane] > 0 && heat[lane] > overheat[lane];
    }

    public Item input(int lane) {
        return inputs[lane];
    }

    /**
     * Scans only the first lanes entries and keeps the lower index on ties, so with a single lane
     * it returns 0.
     */
    public int hottestLane() {
        int best = 0;
        for (var lane = 1; lane < lanes; lane++) {
            if (heat[lane] > heat[best]) {
                best = lane;
            }
        }
        return best;
    }

    /** Filled {@linkplain #CHARGE_SEGMENTS segments} of the charge meter; 0 = hidden. */
    public int chargeSegments() {
        // Rounds to the nearest segment but shows at least one for any positive charge: 0.05 gives
        // round(0.4)=0, raised to 1; 0.5 gives 4; and 1.2 gives 10, capped at 8.
        return charge <= 0F ? 0 : Math.max(1, Math.min(CHARGE_SEGMENTS, Math.round(charge * CHARGE_SEGMENTS)));
    }

    /**
     * Heat, target, setpoint and max heat become 20-unit steps by integer division (59 gives 2, 60
     * gives 3), wobble becomes 10-unit steps, burn becomes twentieths and nitrogen becomes 32nds.
     * Lists replace arrays because a record compares array fields by reference, whereas List
     * equality compares elements.
     */
    public Key key() {
        var heatSteps = new Integer[LANES];
        var targetSteps = new Integer[LANES];
        var setpointSteps = new Integer[LANES];
        var overheatSteps = new Boolean[LANES];
        for (var lane = 0; lane < LANES; lane++) {
            heatSteps[lane] = heat[lane] / 20;
            targetSteps[lane] = target[lane] / 20;
            setpointSteps[lane] = setpoint[lane] / 20;
            overheatSteps[lane] = overheating(lane);
        }
        // A negative charge or nitrogen keeps the -1 absent marker instead of being scaled, so a
        // charge of -1 and a charge of 0 give different keys (-1 versus 0 segments).
        return new Key(lanes, List.of(heatSteps), List.of(targetSteps), List.of(setpointSteps),
                List.of(overheatSteps), List.of(inputs), maxHeat / 20, wobble / 10,
                working, Math.round(burn * 20F), heatCore, cell,
                charge < 0F ? -1 : chargeSegments(),
                nitrogen < 0F ? -1 : Math.round(nitrogen * 32F), atmosphere);
    }

    public net.minecraft.nbt.CompoundTag save() {
        var tag = new net.minecraft.nbt.CompoundTag();
        tag.putInt("Lanes", lanes);
        tag.putIntArray("Heat", heat);
        tag.putIntArray("Target", target);
        tag.putIntArray("Setpoint", setpoint);
        tag.putIntArray("Overheat", overheat);
        var items = new net.minecraft.nbt.ListTag();
        for (var input : inputs) {
            items.add(net.minecraft.nbt.StringTag.valueOf(BuiltInRegistries.ITEM.getKey(input).toString()));
        }
        tag.put("Inputs", items);
        tag.putInt("MaxHeat", maxHeat);
        tag.putInt("Wobble", wobble);
        tag.putBoolean("Working", working);
        tag.putFloat("Burn", burn);
        tag.putString("HeatCore", heatCore);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        tag.putFloat("Nitrogen", nitrogen);
        tag.putBoolean("Atmosphere", atmosphere);
        return tag;
    }

    /**
     * A missing or empty tag gives IDLE. Otherwise absent numbers read as 0 and absent strings as
     * empty, except heat, which falls back to 20 per lane, and nitrogen, which falls back to -1.
     */
    public static FurnaceVisualState load(net.minecraft.nbt.CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        var inputs = emptyInputs();
        var items = tag.getList("Inputs", net.minecraft.nbt.Tag.TAG_STRING);
        // Saved entries beyond LANES are ignored, and an id that fails to parse leaves that lane
        // as air.
        for (var lane = 0; lane < Math.min(LANES, items.size()); lane++) {
            var id = net.minecraft.resources.ResourceLocation.tryParse(items.getString(lane));
            inputs[lane] = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        }
        // Lanes is clamped to 1..LANES, so a missing value (read as 0) becomes 1 and a saved 9
        // becomes 4.
        return new FurnaceVisualState(Math.max(1, Math.min(LANES, tag.getInt("Lanes"))),
                lanes(tag.getIntArray("Heat"), 20), lanes(tag.getIntArray("Target"), 0),
                lanes(tag.getIntArray("Setpoint"), 0), lanes(tag.getIntArray("Overheat"), 0),
                inputs, tag.getInt("MaxHeat"), tag.getInt("Wobble"), tag.getBoolean("Working"),
                tag.getFloat("Burn"), tag.getString("HeatCore"), tag.getString("Cell"),
                tag.getFloat("Charge"),
                // -1 when the tag carries no nitrogen value.
                tag.contains("Nitrogen") ? tag.getFloat("Nitrogen") : -1F,
                tag.getBoolean("Atmosphere"));
    }

    /**
     * Returns a new array on each call so that no two states share one mutable inputs array.
     */
    static Item[] emptyInputs() {
        var inputs = new Item[LANES];
        java.util.Arrays.fill(inputs, Items.AIR);
        return inputs;
    }

    private static int[] filled(int value) {
        var result = new int[LANES];
        java.util.Arrays.fill(result, value);
        return result;
    }

    /** Pads or truncates a saved per-lane array to {@link #LANES} entries. */
    private static int[] lanes(int[] saved, int fallback) {
        // Saved {5, 6} with fallback 0 gives {5, 6, 0, 0}, and a six-entry array keeps only its
        // first four.
        var result = filled(fallback);
        System.arraycopy(saved, 0, result, 0, Math.min(LANES, saved.length));
        return result;
    }

    /**
     * Quantized fingerprint of the visual state.
     */
    public record Key(int lanes, List<Integer> heat, List<Integer> target, List<Integer> setpoint,
                      List<Boolean> overheating, List<Item> inputs, int maxHeat, int wobble,
                      boolean working, int burn, String heatCore, String cell, int charge, int nitrogen,
                      boolean atmosphere) {
    }

    /**
     * Smoothing state for the visual ramps.
     */
    public static final class Animation {
        /**
         * One heat value per lane, sized to LANES like the record's arrays.
         */
        public final float[] heat = new float[LANES];
        public float fire;
        public float nitrogen;
        public float atmosphere;
        /**
         * Starts as NaN, a value that compares unequal to every time, including itself.
         */
        public double lastTime = Double.NaN;
        public final net.minecraft.world.item.ItemStack[] inputs = {
                net.minecraft.world.item.ItemStack.EMPTY, net.minecraft.world.item.ItemStack.EMPTY,
                net.minecraft.world.item.ItemStack.EMPTY, net.minecraft.world.item.ItemStack.EMPTY};
    }
}
