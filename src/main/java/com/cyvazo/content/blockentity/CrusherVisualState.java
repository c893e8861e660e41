package com.cyvazo.content.blockentity;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Render state of the crusher as one compact, comparable value: head, cell,
 * charge, input and output stacks with their pile heights, and running,
 * jammed and craft progress.
 *
 * <p>Piles are bucketed to a coarse step count rather than copied whole, so
 * the cache key only changes when the drawn pile does.
 */
public record CrusherVisualState(String head, String cell, float charge, ItemStack input, int inputPile,
        ItemStack output, int outputPile, boolean running, boolean jammed, int craftTicks) {
    /** Highest pile step: empty / low / mid / full. */
    public static final int PILE = 3;
    /** Number of charge segments. */
    public static final int CHARGE_SEGMENTS = 4;

    /**
     * The idle charge is negative, which the key keeps apart (-1) from a drained cell (0
     * segments).
     */
    public static final CrusherVisualState IDLE =
            new CrusherVisualState("", "", -1F, ItemStack.EMPTY, 0, ItemStack.EMPTY, 0, false, false, 0);

    /** The bucketed pile height of a stack. */
    public static int pile(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        // Any non-empty stack shows at least step 1 and never more than PILE. Of 64: 10 gives
        // ceil(0.47) = 1, 22 gives ceil(1.03) = 2, and 64 gives 3.
        return Math.max(1, Math.min(PILE,
                (int) Math.ceil(stack.getCount() * (double) PILE / stack.getMaxStackSize())));
    }

    /** Segments lit from the charge: 0 when there is none, otherwise 1..4. */
    public int chargeSegments() {
        // Any positive charge lights at least one segment: 0.1 gives round(0.4) = 0, raised to 1.
        // 0.6 gives round(2.4) = 2, and charge above 1 caps at 4.
        return charge <= 0F ? 0 : Math.max(1, Math.min(CHARGE_SEGMENTS, Math.round(charge * CHARGE_SEGMENTS)));
    }

    public Key key() {
        // Items are keyed by id only, so count or component changes alter the key only through the
        // pile steps.
        return new Key(head, cell, charge < 0F ? -1 : chargeSegments(), itemKey(input), inputPile,
                itemKey(output), outputPile, running, jammed, craftTicks);
    }

    private static String itemKey(ItemStack stack) {
        // An empty stack keys as "".
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM
                .getKey(stack.getItem()).toString();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Head", head);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        // saveOptional also covers empty stacks, and parseOptional turns them back into
        // ItemStack.EMPTY.
        tag.put("Input", input.saveOptional(registries));
        tag.putInt("InputPile", inputPile);
        tag.put("Output", output.saveOptional(registries));
        tag.putInt("OutputPile", outputPile);
        tag.putBoolean("Running", running);
        tag.putBoolean("Jammed", jammed);
        tag.putInt("CraftTicks", craftTicks);
        return tag;
    }

    public static CrusherVisualState load(CompoundTag tag, HolderLookup.Provider registries) {
        // Null or empty tags give the idle state.
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        return new CrusherVisualState(tag.getString("Head"), tag.getString("Cell"), tag.getFloat("Charge"),
                ItemStack.parseOptional(registries, tag.getCompound("Input")), tag.getInt("InputPile"),
                ItemStack.parseOptional(registries, tag.getCompound("Output")), tag.getInt("OutputPile"),
                tag.getBoolean("Running"), tag.getBoolean("Jammed"), tag.getInt("CraftTicks"));
    }

    /** Cache key: items by id, charge by segment. */
    public record Key(String head, String cell, int charge, String input, int inputPile, String output,
            int outputPile, boolean running, boolean jammed, int craftTicks) {}

    /** Client-only animation state, per machine. */
    public static final class Animation {
        /** Head rotation. Follows {@link #speed}. */
        public float angle;
        /** Smoothed crank speed. */
        public float speed;
        /** Last render game-time, for dt. */
        public double lastTime = Double.NaN;
        /** Item scatter spots in the hopper and the bin. */
        public float[][] hopperSpots;
        public float[][] binSpots;
    }
}
