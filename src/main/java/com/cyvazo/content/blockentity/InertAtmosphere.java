package com.cyvazo.content.blockentity;

import com.cyvazo.content.registry.ModFluids;

import java.util.function.BooleanSupplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * A gas tank for a machine's atmosphere. Nitrogen raises the overheat line under blast draft and is
 * used while lanes work above the normal line; hydrogen, when accepted, is spent on annealing.
 */
public final class InertAtmosphere {
	/** Tank capacity in mB. */
	public static final int CAPACITY = 4000;

	/** mB of nitrogen used per lane tick above the normal overheat line. */
	public static final int USE_PER_LANE_TICK = 1;

	/** Overheat tolerance added while blast draft has nitrogen available. */
	public static final double OVERHEAT_BONUS = 0.15;

	/** mB of hydrogen spent per annealed item. */
	public static final int HYDROGEN_PER_ANNEAL = 250;

	private static final String TAG = "NitrogenTank";

	private final FluidTank tank;
	private final BooleanSupplier accepts;
	// Whether hydrogen may be stored in the tank.
	private final BooleanSupplier acceptsHydrogen;
	/** The fluid handler exposed to pipes; it only fills while {@code accepts} holds. */
	private final IFluidHandler inlet;
	/** Fluid drained so far this tick. */
	private int usedThisTick;
	/** Fluid drained during the previous tick. */
	private int lastUse;

	public InertAtmosphere(Runnable onChanged, BooleanSupplier accepts) {
		this(onChanged, accepts, () -> false);
	}

	public InertAtmosphere(Runnable onChanged, BooleanSupplier accepts, BooleanSupplier acceptsHydrogen) {
		this.accepts = accepts;
		this.acceptsHydrogen = acceptsHydrogen;
		tank = new FluidTank(CAPACITY) {
			@Override
			public boolean isFluidValid(FluidStack stack) {
				// && binds tighter than ||, so nitrogen is always valid and hydrogen only while
				// acceptsHydrogen holds.
				return stack.is(ModFluids.NITROGEN_SOURCE.get())
						|| stack.is(ModFluids.HYDROGEN_SOURCE.get())
								&& InertAtmosphere.this.acceptsHydrogen.getAsBoolean();
			}

			@Override
			protected void onContentsChanged() {
				onChanged.run();
			}
		};
		inlet = new Inlet();
	}

	public IFluidHandler inlet() {
		return inlet;
	}

	public int amount() {
		return tank.getFluidAmount();
	}

	/** Whether the tank holds nitrogen. */
	public boolean available() {
		// Hydrogen in the tank never counts as available, so it never grants the overheat bonus.
		return tank.getFluid().is(ModFluids.NITROGEN_SOURCE.get()) && tank.getFluidAmount() >= 1;
	}

	/** Whether the tank holds hydrogen. */
	public boolean holdsHydrogen() {
		return tank.getFluid().is(ModFluids.HYDROGEN_SOURCE.get());
	}

	/** Whether there is enough hydrogen to anneal {@code items}. */
	public boolean canAnneal(int items) {
		// Item counts below 1 are treated as 1, matching anneal.
		return holdsHydrogen() && tank.getFluidAmount() >= HYDROGEN_PER_ANNEAL * Math.max(1, items);
	}

	/** Drains the hydrogen for {@code items} annealed. */
	public void anneal(int items) {
		// The drain may return less than asked; the meter counts only what was actually removed.
		usedThisTick += tank.drain(HYDROGEN_PER_ANNEAL * Math.max(1, items), IFluidHandler.FluidAction.EXECUTE)
				.getAmount();
	}

	/**
	 * The overheat tolerance bonus: {@link #OVERHEAT_BONUS} under blast draft while nitrogen is
	 * available, otherwise zero.
	 */
	public double overheatBonus(boolean qualified) {
		return qualified && available() ? OVERHEAT_BONUS : 0.0;
	}

	/**
	 * Drains nitrogen for a lane whose work temperature is above the overheat line it would have
	 * without the bonus.
	 */
	public void use(double temperature, int carbonOverheat, double bonus) {
		// Nitrogen is spent only while the bonus is active and the lane runs above the line it
		// would have without that bonus.
		if (bonus > 0.0 && temperature > carbonOverheat) {
			usedThisTick += tank.drain(USE_PER_LANE_TICK, IFluidHandler.FluidAction.EXECUTE).getAmount();
		}
	}

	/** Rolls the per-tick usage meter. */
	public void beginTick() {
		// Call this once at the start of each tick, before any use or anneal, or lastUse mixes two
		// ticks.
		lastUse = usedThisTick;
		usedThisTick = 0;
	}

	/** Fluid used during the previous tick, in mB. */
	public int lastUse() {
		return lastUse;
	}

	public void save(CompoundTag tag, HolderLookup.Provider registries) {
		// An empty tank writes no tag; load treats a missing tag as empty.
		if (!tank.isEmpty()) {
			tag.put(TAG, tank.writeToNBT(registries, new CompoundTag()));
		}
	}

	public void load(CompoundTag tag, HolderLookup.Provider registries) {
		// Clearing first keeps old fluid from surviving a load whose tag has no tank.
		tank.setFluid(FluidStack.EMPTY);
		if (tag.contains(TAG)) {
			tank.readFromNBT(registries, tag.getCompound(TAG));
		}
	}

	private final class Inlet implements IFluidHandler {
		@Override
		public int getTanks() {
			return 1;
		}

		@Override
		public FluidStack getFluidInTank(int tank) {
			return InertAtmosphere.this.tank.getFluid();
		}

		@Override
		public int getTankCapacity(int tank) {
			return CAPACITY;
		}

		@Override
		public boolean isFluidValid(int tank, FluidStack stack) {
			// The accepts gate applies only to filling; the drain methods ignore it.
			return accepts.getAsBoolean() && InertAtmosphere.this.tank.isFluidValid(stack);
		}

		@Override
		public int fill(FluidStack resource, FluidAction action) {
			return accepts.getAsBoolean() ? InertAtmosphere.this.tank.fill(resource, action) : 0;
		}

		@Override
		public FluidStack drain(FluidStack resource, FluidAction action) {
			// A resource drain must match the held fluid and its components exactly.
			if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(resource, InertAtmosphere.this.tank.getFluid())) {
				// Only the fluid currently held can be drained.
				return FluidStack.EMPTY;
			}
			return InertAtmosphere.this.tank.drain(resource, action);
		}

		@Override
		public FluidStack drain(int maxDrain, FluidAction action) {
			return InertAtmosphere.this.tank.drain(maxDrain, action);
		}
	}
}
