package com.cyvazo.content.blockentity;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

// The visible state of an identifier machine, used to drive its animation and fluid level.
public record IdentifierVisualState(ItemStack input,
		boolean working,
		int cycleTicks,
		float fluidFill) {
	public static final IdentifierVisualState IDLE = new IdentifierVisualState(ItemStack.EMPTY, false, 0, 0f);
	private static final int FILL_STEPS = 32;

	// The fill is quantized so small level changes do not produce a new key.
	public Key key() {
		// An empty input keys as an empty string.
		String item = input.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(input.getItem()).toString();
		// Fill becomes 1/32 steps; for example, 0.5 keys as 16, so changes under about 0.016 keep
		// the same key.
		return new Key(item, working, cycleTicks, Math.round(fluidFill * FILL_STEPS));
	}

	public CompoundTag save(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		tag.put("Input", input.saveOptional(registries));
		tag.putBoolean("Working", working);
		tag.putInt("CycleTicks", cycleTicks);
		tag.putFloat("Fill", fluidFill);
		return tag;
	}

	public static IdentifierVisualState load(CompoundTag tag, HolderLookup.Provider registries) {
		// A null or empty tag stands for the idle state.
		if (tag == null || tag.isEmpty()) {
			return IDLE;
		}
		return new IdentifierVisualState(
				ItemStack.parseOptional(registries, tag.getCompound("Input")),
				tag.getBoolean("Working"),
				tag.getInt("CycleTicks"),
				tag.getFloat("Fill"));
	}

	public record Key(String input, boolean working, int cycleTicks, int fill) {
	}

	public static final class Animation {
		public float lift;
		public float turn;
		public float sweep;
		// NaN until the first time sample.
		public double lastTime = Double.NaN;
	}
}
