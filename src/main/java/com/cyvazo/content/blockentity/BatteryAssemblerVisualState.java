package com.cyvazo.content.blockentity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * What the battery assembler draws (synced to clients): the input slots, the
 * output rack, the finished product, the tank's fluid and fill, whether doses
 * are shown, the running cycle (working flag, progress, craft ticks), and the
 * selected cell with its charge.
 */
public record BatteryAssemblerVisualState(List<ItemStack> inputs,
        List<ItemStack> outputs, ItemStack product, String fluid, float fill,
        boolean doses, boolean working, float progress, int craftTicks,
        String cell, float charge) {

    /**
     * Input and output lists hold exactly this many stacks after load, which pads or drops entries
     * to fit.
     */
    public static final int SLOTS = 4;
    /** The most copies drawn in one pile. */
    public static final int PILE = 3;
    /** The block's four charge-meter pads. */
    public static final int CHARGE_SEGMENTS = 4;

    /** Nothing loaded, not working, no cell. */
    public static final BatteryAssemblerVisualState IDLE = new BatteryAssemblerVisualState(
            empty(), empty(), ItemStack.EMPTY, "", 0, false,
            false, 0, 0, "", -1);

    /**
     * The slot stack as drawn: the same item with a small count scaled from how
     * full the stack is, capped at {@link #PILE}.
     */
    public static ItemStack pile(ItemStack stack) {
        // An empty slot draws nothing rather than a one-item pile.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The double division keeps the fraction before ceil. For example, 16 of 64 gives
        // ceil(0.75) = 1, 33 of 64 gives ceil(1.55) = 2, and 64 of 64 gives 3.
        int count = (int) Math.ceil(stack.getCount() * PILE / (double) stack.getMaxStackSize());
        // The floor of 1 means any non-empty stack draws at least one copy, and PILE caps the top.
        return stack.copyWithCount(Math.max(1, Math.min(PILE, count)));
    }

    /** The charge as lit meter pads; any positive charge lights at least one. */
    public int chargeSegments() {
        // Zero and negative charge light no pads; IDLE uses -1 for "no cell".
        if (charge <= 0) {
            return 0;
        }
        // Charge 0.1 gives round(0.4) = 0, which is raised to 1; charge 0.6 gives round(2.4) = 2.
        return Math.max(1, Math.min(CHARGE_SEGMENTS, Math.round(charge * CHARGE_SEGMENTS)));
    }

    /**
     * A light diff key. Item id plus count per stack, not NBT, and the floats
     * quantised.
     */
    public Key key() {
        // Slots keep their order, so moving a stack between slots changes the key.
        List<String> slots = new ArrayList<>(SLOTS);
        for (ItemStack stack : inputs) {
            slots.add(stack.isEmpty() ? "" : itemKey(stack) + "*" + stack.getCount());
        }
        List<String> delivery = new ArrayList<>(SLOTS);
        for (ItemStack stack : outputs) {
            delivery.add(stack.isEmpty() ? "" : itemKey(stack) + "*" + stack.getCount());
        }
        // Fill is quantised to 32 steps and progress to 8, so small drifts leave the key
        // unchanged. Charge stays -1 when there is no cell, which keeps it apart from an empty
        // cell's 0.
        return new Key(slots, delivery, itemKey(product), fluid,
                Math.round(fill * 32), doses, working,
                Math.round(progress * 8), craftTicks, cell,
                charge < 0 ? -1 : chargeSegments());
    }

    private static String itemKey(ItemStack stack) {
        // An empty stack keys as "", so a missing product and empty slots compare equal.
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("Inputs", stacks(inputs, registries));
        tag.put("Outputs", stacks(outputs, registries));
        tag.put("Product", product.saveOptional(registries));
        tag.putString("Fluid", fluid);
        tag.putFloat("Fill", fill);
        tag.putBoolean("Doses", doses);
        tag.putBoolean("Working", working);
        tag.putFloat("Progress", progress);
        tag.putInt("CraftTicks", craftTicks);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        return tag;
    }

    public static BatteryAssemblerVisualState load(CompoundTag tag, HolderLookup.Provider registries) {
        // A null or empty tag reads as IDLE.
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        return new BatteryAssemblerVisualState(
                stacks(tag.getList("Inputs", Tag.TAG_COMPOUND), registries),
                stacks(tag.getList("Outputs", Tag.TAG_COMPOUND), registries),
                ItemStack.parseOptional(registries, tag.getCompound("Product")),
                tag.getString("Fluid"), tag.getFloat("Fill"),
                tag.getBoolean("Doses"), tag.getBoolean("Working"),
                tag.getFloat("Progress"), tag.getInt("CraftTicks"),
                tag.getString("Cell"), tag.getFloat("Charge"));
    }

    private static ListTag stacks(List<ItemStack> stacks, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) {
            list.add(stack.saveOptional(registries));
        }
        return list;
    }

    /**
     * This always returns SLOTS stacks: extra entries are ignored, missing ones become EMPTY, and
     * the result is unmodifiable.
     */
    private static List<ItemStack> stacks(ListTag list, HolderLookup.Provider registries) {
        List<ItemStack> stacks = new ArrayList<>(SLOTS);
        for (int i = 0; i < SLOTS; i++) {
            stacks.add(i < list.size()
                    ? ItemStack.parseOptional(registries, list.getCompound(i))
                    : ItemStack.EMPTY);
        }
        return List.copyOf(stacks);
    }

    private static List<ItemStack> empty() {
        return List.of(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);
    }

    public record Key(List<String> inputs, List<String> outputs,
            String product, String fluid, int fill, boolean doses,
            boolean working, int progress, int craftTicks, String cell,
            int charge) {
    }

    /**
     * Client-only animation state: the eased progress and the last synced one,
     * the tank fill, and the arm's position and dip.
     */
    public static final class Animation {
        /**
         * syncedProgress starts at -1, below any progress fraction; lastTime starts at NaN, which
         * compares unequal to every time.
         */
        public float progress, syncedProgress = -1, fill, x = 8f, z = 7.5f, dip;
        public double lastTime = Double.NaN;
    }
}
