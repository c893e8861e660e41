package com.cyvazo.rpg.workorder;

import java.util.Locale;

/** Kinds of work a job asks for, as named in {@code work_objective/*.json}. */
public enum WorkObjectiveType {
	CRUSH,
	SMELT,
	ASSEMBLE,
	ALLOY,
	PRESS,
	MELT,
	CALIBRATE,
	HARVEST,
	RECYCLE,
	IDENTIFY;

	/** Returns the datapack id. */
	public String id() {
		// Ids are the lowercased constant names, so renaming a constant changes its datapack id.
		// byId is case-sensitive.
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Finds a job type by datapack id.
	 *
	 * @param id serialized id
	 */
	public static WorkObjectiveType byId(String id) {
		for (WorkObjectiveType type : values())
			if (type.id().equals(id))
				return type;
		return null;
	}
}
