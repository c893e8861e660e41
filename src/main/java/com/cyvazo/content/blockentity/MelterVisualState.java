/*
 * Holds a melter's drawable state, reduces it to a coarser Key for change detection, and
 * round-trips it through a CompoundTag. key() groups heat-like values into steps of 20, wobble
 * into steps of 10, progress into sixteenths and the fills into thirty-seconds, so small changes
 * still produce an equal Key. save() writes each field under a fixed name, load() reads the same
 * names back with items stored as registry ids, and an absent or empty tag gives IDLE. Animation
 * is a separate mutable holder for per-frame drawing values.
 */
package com.cyvazo.content.blockentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Everything needed to draw a melter, saved to and loaded from a tag.
 */
public record MelterVisualState(
        int heat,
        int target,
        int setpoint,
        int overheat,
        int maxHeat,
        int wobble,
        boolean working,
        float progress,
        int cycleTicks,
        Item primary,
        Item secondary,
        String inputFluid,
        float inputFill,
        String outputFluid,
        float outputFill,
        String product,
        String crushHead,
        String heatCore,
        String pump,
        String servo,
        String cell,
        /** Negative when there is no charge to show. */
        float charge) {
    /** How many lit segments a full charge shows. */
    public static final int CHARGE_SEGMENTS = 4;

    /**
     * The resting state has heat 20, AIR items, empty strings and a charge of -1, so no charge
     * segments are shown; load returns this same instance for a null or empty tag.
     */
    public static final MelterVisualState IDLE = new MelterVisualState(
            20, 0, 0, 0, 0, 0, false, 0.0f, 0, Items.AIR, Items.AIR, "", 0.0f, "", 0.0f, "", "", "", "", "", "", -1.0f);

    /**
     * An overheat of zero or below means there is no limit, so overheating is never reported;
     * otherwise heat must strictly exceed it, e.g. heat 500 with overheat 500 is not overheating.
     */
    public boolean overheating() {
        return overheat > 0 && heat > overheat;
    }

    /** Lit segments for the charge - clamped to {@code ≥ 1} so any charge shows at all. */
    public int chargeSegments() {
        // Worked cases with 4 segments: charge 0.1 gives round(0.4)=0, which is lifted to 1; 0.6
        // gives round(2.4)=2; 1.5 gives 6, which is clamped to 4; zero or negative gives 0.
        return charge <= 0.0f ? 0 : Math.max(1, Math.min(CHARGE_SEGMENTS, Math.round(charge * CHARGE_SEGMENTS)));
    }

    /**
     * Integer division truncates, so heat 20 and 39 both give 1 while 40 gives 2; progress 0.5
     * becomes 8 and fill 0.25 becomes 8. A negative charge maps to -1, which keeps "no charge"
     * apart from zero lit segments.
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
                cycleTicks,
                primary,
                secondary,
                inputFluid,
                Math.round(inputFill * 32.0f),
                outputFluid,
                Math.round(outputFill * 32.0f),
                product,
                crushHead,
                heatCore,
                pump,
                servo,
                cell,
                charge < 0.0f ? -1 : chargeSegments());
    }

    /**
     * The tag names here must match the ones load reads; the items become registry id strings,
     * while the fluid and part fields are stored as the strings they already are.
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
        tag.putInt("CycleTicks", cycleTicks);
        tag.putString("Primary", BuiltInRegistries.ITEM.getKey(primary).toString());
        tag.putString("Secondary", BuiltInRegistries.ITEM.getKey(secondary).toString());
        tag.putString("InputFluid", inputFluid);
        tag.putFloat("InputFill", inputFill);
        tag.putString("OutputFluid", outputFluid);
        tag.putFloat("OutputFill", outputFill);
        tag.putString("Product", product);
        tag.putString("CrushHead", crushHead);
        tag.putString("HeatCore", heatCore);
        tag.putString("Pump", pump);
        tag.putString("Servo", servo);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        return tag;
    }

    /**
     * Missing keys read back as the tag's defaults (0, false, 0.0f, empty string), so a partial
     * tag still loads; a tag without Charge loads as 0 rather than IDLE's -1.
     */
    public static MelterVisualState load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        return new MelterVisualState(
                tag.getInt("Heat"),
                tag.getInt("Target"),
                tag.getInt("Setpoint"),
                tag.getInt("Overheat"),
                tag.getInt("MaxHeat"),
                tag.getInt("Wobble"),
                tag.getBoolean("Working"),
                tag.getFloat("Progress"),
                tag.getInt("CycleTicks"),
                item(tag.getString("Primary")),
                item(tag.getString("Secondary")),
                tag.getString("InputFluid"),
                tag.getFloat("InputFill"),
                tag.getString("OutputFluid"),
                tag.getFloat("OutputFill"),
                tag.getString("Product"),
                tag.getString("CrushHead"),
                tag.getString("HeatCore"),
                tag.getString("Pump"),
                tag.getString("Servo"),
                tag.getString("Cell"),
                tag.getFloat("Charge"));
    }

    /**
     * tryParse gives null for a string that is not a valid resource location, and that falls back
     * to AIR; a valid id is passed to the item registry.
     */
    private static Item item(String id) {
        var location = ResourceLocation.tryParse(id);
        return location == null ? Items.AIR : BuiltInRegistries.ITEM.get(location);
    }

    /**
     * A record compares by component values, so two states that fall into the same buckets give
     * equal keys and can be treated as unchanged.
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
            int cycleTicks,
            Item primary,
            Item secondary,
            String inputFluid,
            int inputFill,
            String outputFluid,
            int outputFill,
            String product,
            String crushHead,
            String heatCore,
            String pump,
            String servo,
            String cell,
            int charge) {}

    /** Mutable animation state for drawing a melter. */
    public static final class Animation {
        public float heat;
        public float progress;
        public float syncedProgress = -1.0f;

        public float inputFill;
        public float outputFill;

        public float angle;

        public float speed;

        /**
         * NaN compares unequal to every value, itself included, so it reads as "no time recorded"
         * until a real time is stored.
         */
        public double lastTime = Double.NaN;

        public ItemStack primary = ItemStack.EMPTY;
        public ItemStack secondary = ItemStack.EMPTY;
    }
}
