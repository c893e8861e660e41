/*
 * Holds a metal press's drawable state, including a five-slot rack of mold strings, reduces it to
 * a coarser Key for change detection, and round-trips it through a CompoundTag. key() groups
 * heat-like values into steps of 20 and wobble into steps of 10, and rounds progress to
 * sixteenths, output fill to eighths, gas to thirty-seconds, and charge and strain to eight steps.
 * The rack is held as an array, so the Key copies it into a List to compare contents. save() and
 * load() share tag names, load falls back to IDLE for an absent or empty tag, and Animation holds
 * separate mutable per-frame values.
 */
package com.cyvazo.content.blockentity;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Everything needed to draw a metal press, saved to and loaded from a tag.
 */
public record MetalPressVisualState(
        int heat,
        int target,
        int setpoint,
        int overheat,
        int maxHeat,
        int wobble,
        boolean working,
        float progress,
        int presses,
        int batch,
        Item input,
        Item output,
        float outputFill,
        String die,
        /** One string per rack slot, empty for an empty slot. */
        String[] rack,
        String heatCore,
        String servo,
        String cell,
        /** Negative when there is no charge to show. */
        float charge,
        float gas,
        boolean hydrogen,
        boolean atmosphere,
        /** Negative when there is no strain to show. */
        float strain) {
    /**
     * Fixes the rack length: emptyRack builds arrays this long, and load reads at most this many
     * entries, dropping any extras.
     */
    public static final int RACK_SLOTS = 5;

    /**
     * Batch starts at 1, the same floor load applies; charge and strain are -1, so neither is
     * shown.
     */
    public static final MetalPressVisualState IDLE = new MetalPressVisualState(
            20, 0, 0, 0, 0, 0, false, 0.0f, 0, 1, Items.AIR, Items.AIR, 0.0f, "", emptyRack(), "", "", "", -1.0f, 0.0f,
            false, false, -1.0f);

    /** How many lit segments a full charge shows. */
    public static final int CHARGE_SEGMENTS = 8;
    /** How many steps the strain is rounded to. */
    public static final int STRAIN_SEGMENTS = 8;

    /** A rack of {@link #RACK_SLOTS} empty strings. */
    static String[] emptyRack() {
        // A fresh array is made on each call, because load writes into it slot by slot and must
        // not alter another state's rack.
        var rack = new String[RACK_SLOTS];
        Arrays.fill(rack, "");
        return rack;
    }

    /**
     * An overheat of zero or below disables the check; otherwise heat must strictly exceed it.
     */
    public boolean overheating() {
        return overheat > 0 && heat > overheat;
    }

    /**
     * There is no bounds check: for racks built here, the slot must lie between 0 and RACK_SLOTS -
     * 1, or the array access throws.
     */
    public String rack(int slot) {
        return rack[slot];
    }

    /** Lit segments for the charge - clamped to {@code ≥ 1} so any charge shows at all. */
    public int chargeSegments() {
        // Worked cases with 8 segments: charge 0.05 gives round(0.4)=0, which is lifted to 1; 0.5
        // gives 4; 1.2 gives 10, which is clamped to 8.
        return charge <= 0 ? 0 : Math.max(1, Math.min(CHARGE_SEGMENTS, Math.round(charge * CHARGE_SEGMENTS)));
    }

    /**
     * List.of copies the rack into an immutable list, so keys compare rack contents rather than
     * array identity; it throws on a null entry. Strain 0.5 becomes 4 and gas 0.25 becomes 8; a
     * negative charge or strain maps to -1, which keeps "hidden" apart from zero.
     */
    public Key key() {
        return new Key(
                heat / 20,
                target / 20,
                setpoint / 20,
                overheating(),
                maxHeat / 20,
                wobble / 10,
                working,
                Math.round(progress * 16.0f),
                presses,
                batch,
                input,
                output,
                Math.round(outputFill * 8.0f),
                die,
                List.of(rack),
                heatCore,
                servo,
                cell,
                charge < 0.0f ? -1 : chargeSegments(),
                Math.round(gas * 32.0f),
                hydrogen,
                atmosphere,
                strain < 0.0f ? -1 : Math.round(strain * STRAIN_SEGMENTS));
    }

    /**
     * The rack is written as a ListTag of StringTags in slot order, and load reads it back under
     * the same name and in the same order.
     */
    public CompoundTag save() {
        var tag = new CompoundTag();
        tag.putInt("Heat", heat);
        tag.putInt("Target", target);
        tag.putInt("Setpoint", setpoint);
        tag.putInt("Overheat", overheat);
        tag.putInt("MaxHeat", maxHeat);
        tag.putInt("Wobble", wobble);
        tag.putBoolean("Working", working);
        tag.putFloat("Progress", progress);
        tag.putInt("Presses", presses);
        tag.putInt("Batch", batch);
        tag.putString("Input", BuiltInRegistries.ITEM.getKey(input).toString());
        tag.putString("Output", BuiltInRegistries.ITEM.getKey(output).toString());
        tag.putFloat("OutputFill", outputFill);
        tag.putString("Die", die);
        var molds = new ListTag();
        for (var mold : rack) {
            molds.add(StringTag.valueOf(mold));
        }
        tag.put("Rack", molds);
        tag.putString("HeatCore", heatCore);
        tag.putString("Servo", servo);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        tag.putFloat("Gas", gas);
        tag.putBoolean("Hydrogen", hydrogen);
        tag.putBoolean("Atmosphere", atmosphere);
        tag.putFloat("Strain", strain);
        return tag;
    }

    /**
     * A missing Rack list, or one whose entries are not strings, reads as empty and leaves every
     * slot empty; a longer list is cut at RACK_SLOTS. Batch is floored at 1, so a missing Batch
     * key loads as 1, as in IDLE. Other missing keys take the tag's defaults, so a tag without
     * Charge or Strain loads 0 rather than -1.
     */
    public static MetalPressVisualState load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        var rack = emptyRack();
        var molds = tag.getList("Rack", net.minecraft.nbt.Tag.TAG_STRING);
        for (int slot = 0; slot < Math.min(RACK_SLOTS, molds.size()); slot++) {
            rack[slot] = molds.getString(slot);
        }
        return new MetalPressVisualState(
                tag.getInt("Heat"),
                tag.getInt("Target"),
                tag.getInt("Setpoint"),
                tag.getInt("Overheat"),
                tag.getInt("MaxHeat"),
                tag.getInt("Wobble"),
                tag.getBoolean("Working"),
                tag.getFloat("Progress"),
                tag.getInt("Presses"),
                Math.max(1, tag.getInt("Batch")),
                item(tag.getString("Input")),
                item(tag.getString("Output")),
                tag.getFloat("OutputFill"),
                tag.getString("Die"),
                rack,
                tag.getString("HeatCore"),
                tag.getString("Servo"),
                tag.getString("Cell"),
                tag.getFloat("Charge"),
                tag.getFloat("Gas"),
                tag.getBoolean("Hydrogen"),
                tag.getBoolean("Atmosphere"),
                tag.getFloat("Strain"));
    }

    /**
     * tryParse gives null for a string that is not a valid resource location, which falls back to
     * AIR; a valid id is passed to the item registry.
     */
    private static Item item(String id) {
        var location = ResourceLocation.tryParse(id);
        return location == null ? Items.AIR : BuiltInRegistries.ITEM.get(location);
    }

    /**
     * The rack is held as a List rather than an array, so the record's generated equality compares
     * slot contents.
     */
    public record Key(
            int heat,
            int target,
            int setpoint,
            boolean overheating,
            int maxHeat,
            int wobble,
            boolean working,
            int progress,
            int presses,
            int batch,
            Item input,
            Item output,
            int outputFill,
            String die,
            List<String> rack,
            String heatCore,
            String servo,
            String cell,
            int charge,
            int gas,
            boolean hydrogen,
            boolean atmosphere,
            int strain) {}

    /** Mutable animation state for drawing a metal press. */
    public static final class Animation {
        public float heat;

        public float ram;

        public float strike;

        public float screw;

        public float gas;

        public float atmosphere;

        public float strain;

        public int presses = -1;

        /**
         * NaN compares unequal to every value, itself included, so it reads as "no time recorded"
         * until a real time is stored.
         */
        public double lastTime = Double.NaN;

        public ItemStack input = ItemStack.EMPTY;
        public ItemStack output = ItemStack.EMPTY;
    }
}
