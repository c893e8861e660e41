package com.cyvazo.content.blockentity;

import net.minecraft.nbt.CompoundTag;

/**
 * The thermal state of one lane, driven by {@link HeatEngine}.
 */
public final class HeatLane {
	/**
	 * Current temperature in degrees Celsius; never below ambient.
	 */
	double temperature = HeatEngine.AMBIENT;
	/**
	 * Work accumulated toward the current cycle.
	 */
	double work;
	/**
	 * Whether work in the current cycle has begun (and the load dip was taken).
	 */
	boolean started;
	/**
	 * Energy drawn but not yet turned into heat, carried between ticks by the electric supply.
	 */
	double energyCredit;
	/**
	 * Fractional burn ticks owed by the fuel supply, carried between ticks.
	 */
	double burnDebt;
	/**
	 * Heat delivered to the lane on the last tick.
	 */
	double lastHeat;
	/**
	 * Heat the walls lost on the last tick.
	 */
	double lastHolding;
	/** Heat the work absorbed on the last tick. */
	double lastAbsorbed;

	public int temperature() {
		// Rounded for display and save checks; exactTemperature keeps the fraction.
		return (int) Math.round(temperature);
	}

	public double exactTemperature() {
		return temperature;
	}

	public double work() {
		return work;
	}

	public boolean started() {
		return started;
	}

	public double lastHeat() {
		return lastHeat;
	}

	public double lastHolding() {
		return lastHolding;
	}

	public double lastAbsorbed() {
		return lastAbsorbed;
	}

	public void setTemperature(double temperature) {
		// Callers cannot set a temperature below ambient.
		this.temperature = Math.max(HeatEngine.AMBIENT, temperature);
	}

	// Clears the cycle's progress; returns whether there was anything to clear.
	public boolean resetCycle() {
		// The dirty result lets callers skip a save when the cycle was already clear.
		boolean dirty = work != 0.0 || started;
		work = 0.0;
		started = false;
		return dirty;
	}

	/**
	 * The last* fields are not saved; they are refilled on the next tick.
	 */
	public void save(CompoundTag tag) {
		tag.putDouble("Temperature", temperature);
		tag.putDouble("Work", work);
		tag.putBoolean("Started", started);
		tag.putDouble("EnergyCredit", energyCredit);
		tag.putDouble("BurnDebt", burnDebt);
	}

	public void load(CompoundTag tag) {
		// Loaded values are clamped, so a corrupt or missing tag starts at ambient with no credit
		// or debt.
		temperature = Math.max(HeatEngine.AMBIENT, tag.getDouble("Temperature"));
		work = Math.max(0.0, tag.getDouble("Work"));
		started = tag.getBoolean("Started");
		energyCredit = Math.max(0.0, tag.getDouble("EnergyCredit"));
		burnDebt = Math.max(0.0, tag.getDouble("BurnDebt"));
	}
}
