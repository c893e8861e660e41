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
 * What the recycler draws (synced to clients): the head, the filter, the cell
 * with its charge, the input stack, the three output stacks, the running
 * cycle (running flag, craft ticks, cranks), and the wear.
 */
public record ComponentRecyclerVisualState(String head, String filter,
        String cell, float charge,
        ItemStack input,
        List<ItemStack> outputs, boolean running,
        int craftTicks, int cranks, float wear) {

    /**
     * After load, the outputs list always holds exactly this many stacks, in slot order.
     */
    public static final int OUTPUTS = 3;

    /** The most copies drawn in one pile. */
    public static final int PILE = 3;

    /** The block's four charge-meter pads. */
    public static final int CHARGE_SEGMENTS = 4;

    /** Nothing loaded, not running, no cell. */
    public static final ComponentRecyclerVisualState IDLE = new ComponentRecyclerVisualState(
            "", "", "", -1, ItemStack.EMPTY,
            List.of(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY), false, 0, 0, 0);

    /**
     * The stack as drawn: a small heap, capped at {@link #PILE}.
     *
     * @see BatteryAssemblerVisualState#pile(ItemStack)
     */
    public static ItemStack pile(ItemStack stack) {
        // An empty stack draws nothing rather than a one-item pile.
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // A full stack draws PILE copies. For example, 1 of 16 gives ceil(0.19) = 1, and 16 of 16
        // gives 3.
        int count = (int) Math.ceil(stack.getCount() * PILE / (double) stack.getMaxStackSize());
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

    /** A light diff key — item identity + counts, not NBT. One entry per output. */
    public Key key() {
        // Outputs are keyed by item id and count, but the input only by item id, so a change in
        // input count alone leaves the key unchanged.
        List<String> returns = new ArrayList<>(outputs.size());
        for (ItemStack stack : outputs) {
            returns.add(stack.isEmpty() ? "" : itemKey(stack) + "*" + stack.getCount());
        }
        // Charge stays -1 when there is no cell, keeping it apart from an empty cell's 0.
        return new Key(head, filter, cell, charge < 0 ? -1 : chargeSegments(),
                itemKey(input), returns, running, craftTicks, cranks);
    }

    /**
     * An empty stack keys as "".
     */
    private static String itemKey(ItemStack stack) {
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Head", head);
        tag.putString("Filter", filter);
        tag.putString("Cell", cell);
        tag.putFloat("Charge", charge);
        tag.put("Input", input.saveOptional(registries));
        ListTag returns = new ListTag();
        for (ItemStack stack : outputs) {
            returns.add(stack.saveOptional(registries));
        }
        tag.put("Outputs", returns);
        tag.putBoolean("Running", running);
        tag.putInt("CraftTicks", craftTicks);
        tag.putInt("Cranks", cranks);
        tag.putFloat("Wear", wear);
        return tag;
    }

    public static ComponentRecyclerVisualState load(CompoundTag tag, HolderLookup.Provider registries) {
        // A null or empty tag reads as IDLE.
        if (tag == null || tag.isEmpty()) {
            return IDLE;
        }
        // A missing Outputs list reads as empty, and the loop below fills all OUTPUTS slots with
        // EMPTY.
        ListTag returns = tag.getList("Outputs", Tag.TAG_COMPOUND);
        List<ItemStack> outputs = new ArrayList<>(OUTPUTS);
        // Extra saved entries are ignored, and missing ones become EMPTY.
        for (int i = 0; i < OUTPUTS; i++) {
            outputs.add(i < returns.size()
                    ? ItemStack.parseOptional(registries, returns.getCompound(i))
                    : ItemStack.EMPTY);
        }
        return new ComponentRecyclerVisualState(tag.getString("Head"), tag.getString("Filter"),
                tag.getString("Cell"), tag.getFloat("Charge"),
                ItemStack.parseOptional(registries, tag.getCompound("Input")),
                List.copyOf(outputs),
                tag.getBoolean("Running"), tag.getInt("CraftTicks"), tag.getInt("Cranks"),
                tag.getFloat("Wear"));
    }

    public record Key(String head, String filter, String cell, int charge, String input, List<String> outputs,
            boolean running, int craftTicks, int cranks) {
    }

    /** Client-only motion state: the angle, the speed and the dip. */
    public static final class Animation {
        /**
         * lastTime starts at NaN, which compares unequal to every time.
         */
        public float angle, speed, dip;
        public double lastTime = Double.NaN;
    }
}
