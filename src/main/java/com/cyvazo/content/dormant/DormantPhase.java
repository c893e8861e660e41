/*
 * Three lifecycle phases of a dormant machine, serialized by their lowercase names.
 */
package com.cyvazo.content.dormant;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum DormantPhase implements StringRepresentable {
	ASLEEP,
	AWAKE,
	SPENT;

	@Override
	public String getSerializedName() {return name().toLowerCase(Locale.ROOT); }
}
