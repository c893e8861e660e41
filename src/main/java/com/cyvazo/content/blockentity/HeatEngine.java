package com.cyvazo.content.blockentity;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;

/**
 * The thermal process every machine shares. A lane is a temperature in degrees Celsius: heat supplied
 * to it is split between what its walls lose ({@link #holdingHeat}), what the running work absorbs,
 * and what raises or lowers its temperature through the lane's heat capacity. The temperature decides
 * how fast work runs ({@link #heatFactor}).
 */
public final class HeatEngine {
	private HeatEngine() {
	}

	/**
	 * Ambient temperature every lane settles back to, in degrees Celsius.
	 */
	public static final int AMBIENT = 20;

	/**
	 * Energy units per heat unit at an energy usage of 1.
	 */
	public static final double FE_PER_HU = 1.0;

	/**
	 * Heat units one fuel burn tick delivers.
	 */
	public static final double HEAT_PER_BURN_TICK = 7.0;

	/**
	 * Scale of the wall loss curve, per tick.
	 */
	static final double LOSS_PER_TICK = 3.0;

	/**
	 * Exponent of the wall loss curve over the rise above ambient.
	 */
	static final double LOSS_EXPONENT = 3.0;

	/**
	 * Extra heat per tick a lane may take while climbing to its setpoint, before stats.
	 */
	static final double APPROACH_PER_TICK = 10.0;

	/**
	 * Heat per degree at a thermal mass of 1.
	 */
	static final double HEAT_CAPACITY = 2.0;

	/**
	 * Share of the target's rise above ambient that each batch item takes from the lane when work
	 * starts.
	 */
	static final double LOAD_DIP = 0.05;

	/**
	 * Degrees per tick an overheated lane sheds on top of its wall losses, before stats.
	 */
	static final double ACTIVE_COOLING = 8.0;

	/**
	 * Wobble (in multiples of target) per unit of setpoint push above the target.
	 */
	static final double PUSH_WOBBLE = 0.5;

	/**
	 * Extra wobble (in multiples of target) per unit the required stability exceeds the machine's.
	 */
	static final double SHORTFALL_WOBBLE = 0.12;

	/**
	 * Cap for the stability shortfall wobble.
	 */
	static final double MAX_SHORTFALL_WOBBLE = 0.25;

	/**
	 * Ticks per full wobble oscillation; each lane is offset by its salt.
	 */
	static final int WOBBLE_PERIOD = 80;

	/**
	 * The outcome of one working tick.
	 *
	 * @param tooHot          the lane was above its ceiling and only cooled
	 * @param working         the work advanced this tick
	 * @param heatFactor      the work rate multiplier the temperature gave
	 * @param workTemperature the wobbled temperature the work ran at
	 * @param starved         the supply delivered less heat than the lane needed
	 */
	public record Tick(boolean tooHot, boolean working, double heatFactor, double workTemperature, boolean starved) {
	}

	/**
	 * A machine's thermal band: work starts at {@code minimum}, runs at full rate from {@code target},
	 * and the lane is driven toward {@code setpoint}, which is capped by {@code reach}. Past
	 * {@code overheat} the work is too hot.
	 */
	public record Envelope(int minimum, int target, int safeMaximum, int overheat, double requiredStability,
			int setpoint, boolean canFail, boolean coolHeaded, int reach) {
		/**
		 * The highest temperature a lane may work at.
		 */
		public int workCeiling() {
			// When a push past the safe maximum allows a setpoint above the overheat line, the
			// ceiling rises to that setpoint.
			return Math.max(setpoint, overheat);
		}

		/**
		 * This envelope with the given cool-headed flag; ungated envelopes are returned unchanged.
		 */
		public Envelope coolingFirst(boolean on) {
			// An ungated envelope keeps coolHeaded false, because flipping it would make
			// ceilingFor return the ambient target before work starts.
			if (on == coolHeaded || ungated()) {
				return this;
			}
			return new Envelope(minimum, target, safeMaximum, overheat, requiredStability, setpoint,
					canFail, on, reach);
		}

		/**
		 * Whether work at the lane's temperature now fails: only failable work does, and only more
		 * than half a degree past the overheat line.
		 */
		public boolean failsAt(HeatLane lane) {
			return canFail && lane.exactTemperature() > overheat + 0.5;
		}

		/**
		 * The ceiling for a lane: the target for a cool-headed lane that has not started, otherwise the
		 * work ceiling.
		 */
		public int ceilingFor(HeatLane lane) {
			// Before its first working tick, a cool-headed lane is capped at the target; it gets
			// the full ceiling only once started is set.
			return coolHeaded && !lane.started ? target : workCeiling();
		}

		/**
		 * Whether the envelope has no overheat limit.
		 */
		public boolean ungated() {
			return overheat == Integer.MAX_VALUE;
		}
	}

	/**
	 * An operation's thermal load. {@code dipShare} scales how much of {@link #loadDip} the lane loses
	 * when work starts.
	 */
	public record Load(double heatPerTick, double workPerTick, int batch, double dipShare) {
		public Load(double heatPerTick, double workPerTick, int batch) {
			this(heatPerTick, workPerTick, batch, 1.0);
		}
	}

	/**
	 * Splits a lane's last delivered heat into the part that paid for holding, the part absorbed by
	 * the work, and the rest.
	 */
	public static double[] heatSplit(HeatLane lane) {
		// The slots are filled in order from lastHeat, so they never sum to more than it. For
		// example, lastHeat 10, holding 3 and absorbed 4 give {3, 4, 3}.
		double holding = Math.min(lane.lastHolding(), lane.lastHeat());
		double absorbed = Math.min(lane.lastAbsorbed(), lane.lastHeat() - holding);
		double rest = Math.max(0.0, lane.lastHeat() - holding - absorbed);
		return new double[] { holding, absorbed, rest };
	}

	/** The setpoint a slider position sets, in [min, reach]. */
	public static int setpoint(int min, int max, int reach, double fraction) {
		// The slider spans min to the larger of max and reach, then the result is clamped into
		// reach. For example, with min 500, max 800 and reach 700, fraction 0.5 gives 650 and
		// fraction 1 gives 700. When reach is below min, min wins.
		int live = Math.max(Math.max(min, max), reach);
		int at = min + (int) Math.round(Math.max(0.0, Math.min(1.0, fraction)) * (live - min));
		return Math.max(min, Math.min(reach, at));
	}

	/**
	 * The highest reachable setpoint: the safe maximum, or when pushing past it either unbounded (work
	 * that may fail) or the overheat line, capped by the max temperature stat and the given ceiling.
	 */
	public static int reach(int safeMax, int overheatTemp, boolean canFail, boolean pushPastSafe,
			MachineStatAccumulator stats, int setpointCeiling) {
		// Integer.MAX_VALUE means no limit from the envelope, so the max temperature stat and
		// setpointCeiling become the real cap.
		int reach = !pushPastSafe ? safeMax : canFail ? Integer.MAX_VALUE : overheatTemp;
		return Math.min(stats.intValue(MachineStat.MAX_TEMPERATURE), Math.min(setpointCeiling, reach));
	}

	/**
	 * Builds a machine's thermal envelope without an overheat bonus.
	 */
	public static Envelope envelope(int minimum, int target, int safeMaximum, double requiredStability, boolean canFail,
			boolean pushPastSafe, MachineStatAccumulator stats, double slider, int setpointCeiling) {
		return envelope(minimum, target, safeMaximum, requiredStability, canFail, pushPastSafe, stats, slider,
				setpointCeiling, 0.0);
	}

	/**
	 * Builds a machine's thermal envelope. A target at or below ambient gives an ungated envelope.
	 */
	public static Envelope envelope(int minimum, int target, int safeMaximum, double requiredStability, boolean canFail,
			boolean pushPastSafe, MachineStatAccumulator stats, double slider, int setpointCeiling,
			double overheatBonus) {
		// An overheat of Integer.MAX_VALUE marks the envelope as ungated, and heatFactor then
		// always returns 1.
		if (target <= AMBIENT) {
			return new Envelope(AMBIENT, AMBIENT, AMBIENT, Integer.MAX_VALUE, requiredStability, AMBIENT, false, false,
					AMBIENT);
		}
		// The safe maximum and reach are raised to at least the target, and the minimum is lowered
		// to at most it, so minimum <= target <= setpoint always holds.
		int safe = Math.max(target, safeMaximum);
		int overheat = overheatTemperature(safe, stats, overheatBonus);
		int reach = Math.max(target, reach(safe, overheat, canFail, pushPastSafe, stats, setpointCeiling));
		int setpoint = setpoint(target, stats.intValue(MachineStat.MAX_TEMPERATURE), reach, slider);
		return new Envelope(Math.min(minimum, target), target, safe, overheat, requiredStability, setpoint, canFail,
				false, reach);
	}

	/**
	 * The overheat line: the safe maximum scaled by the overheat tolerance stat (plus a bonus), never
	 * below the safe maximum.
	 */
	public static int overheatTemperature(int safeTemp, MachineStatAccumulator stats) {
		return overheatTemperature(safeTemp, stats, 0);
	}

	public static int overheatTemperature(int safeTemp, MachineStatAccumulator stats, double atmosphereBonus) {
		// Tolerance is floored at 1 before the bonus is added, so a weak stat cannot pull the line
		// below safeTemp. For example, safe 1000, tolerance 1.2 and bonus 0.15 give 1350.
		double tolerance = Math.max(1.0, stats.value(MachineStat.OVERHEAT_TOLERANCE));
		tolerance += Math.max(0.0, atmosphereBonus);
		return Math.max(safeTemp, (int) Math.round(safeTemp * tolerance));
	}

	/**
	 * How far a temperature sits from ambient toward the maximum; -1 when the maximum is not above
	 * ambient.
	 */
	public static double heatFraction(double temperature, int maximumTemperature) {
		// -1 is a sentinel, distinct from the 0 returned at or below ambient.
		if (maximumTemperature <= AMBIENT) {
			return -1;
		}
		return Math.max(0.0, (temperature - AMBIENT) / (double) (maximumTemperature - AMBIENT));
	}

	/**
	 * Heat per degree of a lane, scaled by thermal mass.
	 */
	public static double heatCapacity(MachineStatAccumulator stats) {
		return HEAT_CAPACITY * Math.max(0.25, stats.value(MachineStat.THERMAL_MASS));
	}

	/**
	 * Heat per tick the walls lose at a temperature.
	 */
	public static double holdingHeat(double temperature, MachineStatAccumulator stats) {
		// The loss is cubic in the rise, measured in thousands of degrees. At 1020 °C with all
		// stats at 1 it is 3 per tick; at 520 °C it is only 0.375.
		double rise = Math.max(0.0, temperature - AMBIENT) / 1000.0;
		double conductivity = Math.max(0.1, stats.value(MachineStat.THERMAL_CONDUCTIVITY));
		double insulation = Math.max(0.25, stats.value(MachineStat.HEAT_ISOLATION));
		return conductivity * LOSS_PER_TICK * Math.pow(rise, LOSS_EXPONENT) / insulation;
	}

	/**
	 * Extra heat per tick a climbing lane may take, halved as it nears the max temperature.
	 */
	public static double approach(double temperature, MachineStatAccumulator stats) {
		// Flooring the maximum at 21 keeps the divisor at least 1. At the maximum itself the
		// approach is half of its full value.
		double maximum = Math.max(21.0, stats.value(MachineStat.MAX_TEMPERATURE));
		double headroom = Math.max(0.0, Math.min(1.0, (maximum - temperature) / (maximum - AMBIENT)));
		return Math.max(0.1, stats.value(MachineStat.HEAT_TRANSFER)) * APPROACH_PER_TICK * (0.5 + 0.5 * headroom);
	}

	public static double speed(MachineStatAccumulator stats) {
		return Math.max(0.1, stats.value(MachineStat.PROCESSING_SPEED))
				* Math.max(0.1, stats.value(MachineStat.THERMAL_CONDUCTIVITY));
	}

	public static double activeCooling(MachineStatAccumulator stats) {
		return ACTIVE_COOLING * Math.max(0.1, stats.value(MachineStat.COOLING_RATE));
	}

	/**
	 * The work rate multiplier at a temperature: 0 below minimum, ramping from 0.5 to 1 up to the
	 * target, and climbing past it.
	 */
	public static double heatFactor(double temperature, Envelope envelope) {
		if (envelope.ungated()) {
			return 1.0;
		}
		if (temperature < envelope.minimum()) {
			return 0.0;
		}
		if (temperature < envelope.target() && envelope.target() > envelope.minimum()) {
			// For example, with minimum 400 and target 600, a temperature of 500 gives 0.75.
			return 0.5 + 0.5 * (temperature - envelope.minimum()) / (envelope.target() - envelope.minimum());
		}
		// Each full target's worth above the target adds 2. For example, target 600 at 900 gives
		// 2.0.
		return 1.0 + 2.0 * Math.max(0.0, temperature - envelope.target()) / Math.max(1, envelope.target());
	}

	/**
	 * Temperature swing of the work: grows with the setpoint push and the stability shortfall,
	 * shrinks with stability and thermal mass.
	 */
	public static double wobbleAmplitude(Envelope envelope, MachineStatAccumulator stats) {
		double stability = Math.max(0.1, stats.value(MachineStat.TEMPERATURE_STABILITY));
		double mass = Math.max(0.25, stats.value(MachineStat.THERMAL_MASS));
		// The push is the setpoint's excess as a multiple of the target. For example, target 500,
		// setpoint 600 and stability and mass of 1 give a push of 0.2 and an amplitude of 50
		// degrees before any shortfall term.
		double push = (double) Math.max(0, envelope.setpoint() - envelope.target()) / Math.max(1, envelope.target());
		double shortfall = Math.max(0.0, envelope.requiredStability() - stability);
		return envelope.target()
				* (PUSH_WOBBLE * push / (stability * mass) + Math.min(MAX_SHORTFALL_WOBBLE, SHORTFALL_WOBBLE * shortfall));
	}

	/**
	 * The lane temperature with the work wobble applied.
	 */
	public static double workTemperature(double temperature, Envelope envelope, MachineStatAccumulator stats, long time,
			int salt) {
		double amplitude = wobbleAmplitude(envelope, stats);
		if (amplitude <= 0.0) {
			return temperature;
		}
		// The salt shifts each lane's phase by 37 ticks per unit. The 2.3 harmonic keeps the swing
		// from repeating exactly every period.
		double angle = (time + salt * 37L) * 2.0 * Math.PI / WOBBLE_PERIOD;
		return temperature + amplitude * (0.7 * Math.sin(angle) + 0.3 * Math.sin(2.3 * angle + salt));
	}

	/**
	 * Degrees a batch takes from the lane when work starts.
	 */
	public static double loadDip(Envelope envelope, MachineStatAccumulator stats, int batch) {
		// For example, target 520, batch 4 and mass 1 give 0.05 * 500 * 4 = 100 degrees.
		return LOAD_DIP * Math.max(0, envelope.target() - AMBIENT) * Math.max(1, batch)
				/ Math.max(0.25, stats.value(MachineStat.THERMAL_MASS));
	}

	/**
	 * One working tick: heats the lane toward its setpoint from the supply and advances its work.
	 */
	public static Tick work(HeatLane lane, Envelope envelope, MachineStatAccumulator stats, Load load,
			HeatSupply supply, long time, int salt) {
		double capacity = heatCapacity(stats);
		double holding = holdingHeat(lane.temperature, stats);
		int ceiling = envelope.ceilingFor(lane);
		// Above the ceiling the lane only cools and the work waits.
		if (lane.temperature > ceiling + 0.5) {
			// Cooling stops at the ceiling, so the lane is never pushed below it in one step.
			lane.temperature = Math.max(ceiling, lane.temperature - holding / capacity - activeCooling(stats));
			record(lane, 0.0, holding, 0.0);
			return new Tick(true, false, 0.0, lane.temperature, false);
		}
		double workTemperature = workTemperature(lane.temperature, envelope, stats, time, salt);
		double factor = heatFactor(workTemperature, envelope);
		// started stays set until resetCycle, so the dip is taken once per cycle, not once per
		// tick.
		if (factor > 0.0 && !lane.started) {
			lane.started = true;
			// Starting the work takes the load dip from the lane once.
			if (lane.temperature > envelope.minimum()) {
				lane.temperature = Math.max(envelope.minimum(),
						lane.temperature - loadDip(envelope, stats, load.batch()) * load.dipShare());
				// The dip changed the temperature, so the wobble and factor are recomputed at the
				// new value.
				workTemperature = workTemperature(lane.temperature, envelope, stats, time, salt);
				factor = heatFactor(workTemperature, envelope);
			}
			holding = holdingHeat(lane.temperature, stats);
		}
		double absorbed = load.heatPerTick() * factor;
		double sustain = holding + absorbed;
		// Below the setpoint, the lane asks for its upkeep plus the lesser of the approach
		// allowance and the heat that would exactly reach the setpoint. Above it, the stored
		// excess is counted against upkeep, so the lane drifts down.
		double wanted = lane.temperature < envelope.setpoint()
				? sustain + Math.min(approach(lane.temperature, stats), (envelope.setpoint() - lane.temperature) * capacity)
				: Math.max(0.0, sustain - (lane.temperature - envelope.setpoint()) * capacity);
		// The min guards against a supply returning more than it was asked for. Nothing is
		// requested when wanted is zero.
		double delivered = wanted <= 0.0 ? 0.0 : Math.min(wanted, supply.deliver(wanted));
		// Heat stored above the setpoint counts as available, so a lane cooling toward its
		// setpoint is not marked short.
		double available = delivered + Math.max(0.0, (lane.temperature - envelope.setpoint()) * capacity);
		// When heat runs short, the work only gets what is left after holding.
		double share = absorbed > 0.0 && available < sustain ? Math.max(0.0, available - holding) / absorbed : 1.0;
		absorbed *= share;
		lane.temperature = Math.max(AMBIENT, lane.temperature + (delivered - holding - absorbed) / capacity);
		lane.work += load.workPerTick() * factor * share;
		record(lane, delivered, holding, absorbed);
		// Starved compares against no more than sustain, so missing approach heat alone does not
		// count as starving. The 1e-6 absorbs rounding.
		return new Tick(false, factor > 0.0, factor, workTemperature, delivered + 1e-6 < Math.min(wanted, sustain));
	}

	/**
	 * Holds a lane at its setpoint (capped by its ceiling) without working.
	 */
	public static void hold(HeatLane lane, Envelope envelope, MachineStatAccumulator stats, HeatSupply grid) {
		double capacity = heatCapacity(stats);
		double holding = holdingHeat(lane.temperature, stats);
		// Hold never climbs past the setpoint, even when the ceiling is higher.
		double ceiling = Math.min(envelope.setpoint(), envelope.ceilingFor(lane));
		double demand = lane.temperature < ceiling
				? holding + Math.min(approach(lane.temperature, stats), (ceiling - lane.temperature) * capacity)
				: Math.max(0.0, holding - (lane.temperature - ceiling) * capacity);
		double absorbed = demand <= 0.0 ? 0.0 : Math.min(demand, grid.deliver(demand));
		lane.temperature = Math.max(AMBIENT, lane.temperature + (absorbed - holding) / capacity);
		record(lane, absorbed, holding, 0.0);
	}

	/**
	 * An idle tick: the lane loses its wall heat unless it is held. Returns whether the rounded
	 * temperature changed.
	 */
	public static boolean idle(HeatLane lane, MachineStatAccumulator stats, boolean active) {
		double oldTemperature = lane.temperature;
		double holdingHeat = holdingHeat(lane.temperature, stats);
		if (!active) {
			// While active, the temperature is left unchanged, but the wall loss is still recorded
			// for heatSplit.
			lane.temperature = Math.max(AMBIENT, lane.temperature - holdingHeat / heatCapacity(stats));
		}
		record(lane, 0, holdingHeat, 0);
		return Math.round(oldTemperature) != Math.round(lane.temperature);
	}

	public static boolean finished(HeatLane lane, double cycleWork) {
		// The epsilon lets accumulated floating-point work finish a cycle that is a hair short.
		return lane.work() >= cycleWork - 1e-9;
	}

	/**
	 * Ticks a cycle takes at the setpoint; 0 when no work can be done there.
	 */
	public static int cycleTicks(double cycleWork, Load load, Envelope envelope) {
		double factor = heatFactor(envelope.setpoint(), envelope);
		double rate = load.workPerTick() * factor;
		// Any positive rate takes at least one tick.
		return rate <= 0.0 ? 0 : Math.max(1, (int) Math.ceil(cycleWork / rate));
	}

	/**
	 * Ticks the lane's work so far stands for at the setpoint.
	 */
	public static int elapsedTicks(HeatLane lane, Load load, Envelope envelope) {
		double factor = heatFactor(envelope.setpoint(), envelope);
		double rate = load.workPerTick() * factor;
		return rate <= 0.0 ? 0 : (int) Math.floor(lane.work() / rate);
	}

	/**
	 * Energy per tick to hold the setpoint while working.
	 */
	public static int steadyEnergyPerTick(Envelope envelope, Load load, MachineStatAccumulator stats) {
		double heat = holdingHeat(envelope.setpoint(), stats)
				+ load.heatPerTick() * heatFactor(envelope.setpoint(), envelope);
		return (int) Math.ceil(heat * energyRate(stats));
	}

	/**
	 * Energy one cycle of {@code cycleWork} costs at the setpoint.
	 */
	public static int steadyEnergyPerCycle(Envelope envelope, Load load, double cycleWork, MachineStatAccumulator stats) {
		double factor = heatFactor(envelope.setpoint(), envelope);
		// With no work rate, the cycle costs nothing instead of dividing by zero.
		double ticks = factor <= 0.0 ? 0.0 : cycleWork / (load.workPerTick() * factor);
		double heat = load.heatPerTick() * factor * ticks + holdingHeat(envelope.setpoint(), stats) * ticks;
		return (int) Math.ceil(heat * energyRate(stats));
	}

	public static double energyRate(MachineStatAccumulator stats) {
		return FE_PER_HU * Math.max(0.1, stats.value(MachineStat.ENERGY_USAGE));
	}

	/** Draws up to {@code amount} energy and returns what was drawn. */
	@FunctionalInterface
	public interface EnergyDraw {
		int draw(int amount);
	}

	@FunctionalInterface
	public interface HeatSupply {
		/**
		 * Asked for heat, returns how much it delivered.
		 */
		double deliver(double offered);
	}

	/** Burns up to {@code items} burn ticks of fuel and returns how many burned. */
	@FunctionalInterface
	public interface FuelBurner {
		int burn(int items);
	}

	/** Heat bought with energy; sub-unit leftovers are carried in the lane's energy credit. */
	public static HeatSupply electric(HeatLane lane, MachineStatAccumulator stats, EnergyDraw energy) {
		double rate = energyRate(stats);
		return offered -> {
			double needed = offered * rate;
			// Only whole energy units are drawn, and the surplus stays as credit. For example,
			// rate 1.5, offered 3 and credit 0.2 give needed 4.5, a draw of 5 and a new credit of
			// 0.7.
			int want = (int) Math.ceil(Math.max(0.0, needed - lane.energyCredit));
			double available = lane.energyCredit + (want > 0 ? Math.max(0, energy.draw(want)) : 0);
			// A draw below what was wanted ends up here; negative draws are treated as 0.
			if (available + 1e-9 < needed) {
				// A shortfall spends the whole balance on a partial delivery.
				lane.energyCredit = 0.0;
				return available / rate;
			}
			lane.energyCredit = available - needed;
			return offered;
		};
	}

	/**
	 * Heat from burning fuel at {@link #HEAT_PER_BURN_TICK} per burn tick. Fractional burn ticks are
	 * carried as debt; when the burner falls short, the unpaid debt is dropped and its heat is not
	 * delivered.
	 */
	public static HeatSupply fuel(HeatLane lane, FuelBurner burner) {
		return offered -> {
			// For example, offering 10 heat adds about 1.43 burn ticks of debt. One tick is burned
			// and about 0.43 is carried to the next call.
			lane.burnDebt += offered / HEAT_PER_BURN_TICK;
			int due = (int) Math.floor(lane.burnDebt);
			// The burner is not called while the debt is under one whole burn tick.
			double burned = due <= 0 ? 0.0 : Math.max(0, burner.burn(due));
			lane.burnDebt -= burned;
			// If the burner falls short, the whole remaining debt, including the carried fraction,
			// is subtracted from the heat returned.
			if (burned >= due) {
				return offered;
			}
			double unfired = lane.burnDebt;
			lane.burnDebt = 0.0;
			return Math.max(0.0, offered - unfired * HEAT_PER_BURN_TICK);
		};
	}

	/** Whether the supply delivers the entire amount now. */
	public static boolean payAtOnce(HeatSupply supply, double offered) {
		// This really delivers, so it draws energy or burns fuel even when the answer is false.
		return supply.deliver(offered) + 1e-6 >= offered;
	}

	/**
	 * lastAbsorbed receives the absorbed argument; heatSplit reads it back as its middle slot.
	 */
	private static void record(HeatLane lane, double grid, double holding, double absorbed) {
		lane.lastHeat = grid;
		lane.lastHolding = holding;
		lane.lastAbsorbed = absorbed;
	}
}
