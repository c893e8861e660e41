/*
 * Runs the charge-and-wake logic of a dormant machine for a Host that owns its phase, level and
 * position. On its first server tick the core registers with the world's DormantSiteIndex. From
 * the returned entry it either rerolls or rolls a soul from the site definition and a
 * deterministic seed. While asleep, FE arrives through WakeEnergy and from battery cells drained
 * each tick, both drawing on one per-tick budget set by the soul; once charge reaches the soul's
 * wake cost the host is set AWAKE. Site, charge, cells and soul go through save and load, while
 * the phase stays with the host.
 */
package com.cyvazo.content.dormant;

import com.cyvazo.CyvaZo;
import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.blockentity.MachineInfoSnapshot;
import com.cyvazo.content.gear.IdentifyingItemHandler;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.loot.GlyphSources;
import com.cyvazo.rpg.dormant.DormantSite;
import com.cyvazo.rpg.dormant.DormantSoul;
import com.cyvazo.rpg.progression.MachineProgressionState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class DormantCore {
	public static final int CELL_SLOTS = 9;
	/**
	 * Indices into menuData; DATA_COUNT must stay one past the highest index so getCount covers
	 * every slot.
	 */
	public static final int DATA_CHARGE = 0;
	public static final int DATA_WAKE_FE = 1;
	public static final int DATA_LAST_INPUT = 2;
	public static final int DATA_WAKE_INPUT = 3;
	public static final int DATA_PHASE = 4;
	public static final int DATA_LEVEL = 5;
	public static final int DATA_RELEASE_STAGE = 6;
	public static final int DATA_FAMILY = 7;
	public static final int DATA_FAILED_ABSORB = 8;
	public static final int DATA_COUNT = 9;

	private final Host host;
	/**
	 * Nine single-item slots that accept only battery cells; each content change notifies the
	 * host.
	 */
	private final ItemStackHandler cells = new IdentifyingItemHandler(CELL_SLOTS, this::hostLevel) {
		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return BatteryCellItem.isBatteryCell(stack);
		}

		@Override
		public int getSlotLimit(int slot) {
			return 1;
		}

		@Override
		@SuppressWarnings("NullableProblems")
		protected void onContentsChanged(int slot) {host.changed(); }
	};
	/**
	 * Two side-specific views over the same cells: the non-bottom view can only insert, the bottom
	 * view can only extract.
	 */
	private final IItemHandler automationCells = new AutomationCells(false);
	private final IItemHandler bottomCells = new AutomationCells(true);
	private final IEnergyStorage energy = new WakeEnergy();
	/**
	 * Each get computes its value from current state. Long values are clamped into int range, and
	 * absent-soul fields read 0, except the family, which reads -1 so a missing soul differs from
	 * the first family ordinal.
	 */
	private final ContainerData menuData = new ContainerData() {
		@Override
		public int get(int index) {
			return switch (index) {
				case DATA_CHARGE -> clampInt(charge);
				case DATA_WAKE_FE -> soul == null ? 0 : clampInt(soul.wakeFe());
				case DATA_LAST_INPUT -> lastTickInput;
				case DATA_WAKE_INPUT -> soul == null ? 0 : soul.wakeInput();
				case DATA_PHASE -> host.phase().ordinal();
				case DATA_LEVEL -> soul == null ? 0 : soul.level();
				case DATA_RELEASE_STAGE -> soul == null ? 0 : soul.releaseStage();
				case DATA_FAMILY -> soul == null ? -1 : soul.family().ordinal();
				case DATA_FAILED_ABSORB -> CyvaZoConfig.DORMANT_FAILED_ABSORB.get().ordinal();
				default -> 0;
			};
		}

		@Override
		public void set(int index, int value) { }

		@Override
		public int getCount() {
			return DATA_COUNT;
		}
	};

	private ResourceLocation site = DormantSiteCatalog.DEFAULT_SITE;
	private DormantSoul soul;
	private long charge;
	/**
	 * Not saved, so index registration happens once again after each load of the core.
	 */
	private boolean checkedIndex;
	/**
	 * Game tick that inputThisTick belongs to; starting at Long.MIN_VALUE makes the first window
	 * roll report no previous input.
	 */
	private long inputTick = Long.MIN_VALUE;
	private int inputThisTick;
	private int lastTickInput;

	public DormantCore(Host host) {this.host = host; }

	private Level hostLevel() {return host.hostLevel(); }

	public void tick(ServerLevel level) {
		if (!checkedIndex) {
			checkedIndex = true;
			var index = DormantSiteIndex.get(level.getServer());
			// Reports the current state to the index; the returned entry carries the salt and any
			// pending reroll.
			var entry = index.register(key(level), site, indexState(), host.entitySite());
			if (entry.pending()) {
				reroll(entry);
				// Acknowledges the reroll so the index does not hand the same entry back as
				// pending again.
				index.applied(entry.pos());
			} else if (soul == null && host.phase() != DormantPhase.SPENT)
				rollSoul(entry.salt());
		}

		// Rolled before draining so the per-tick budget resets at each new game tick even when no
		// FE arrives.
		rollInputWindow(level.getGameTime());
		if (host.phase() == DormantPhase.ASLEEP && soul != null) {
			drainCells();
			// Checked after draining so a cell that supplies the final FE wakes the machine in
			// that same tick.
			if (charge >= soul.wakeFe()) wake();
		}
	}

	/**
	 * Takes the entry's site, clears charge and soul, puts the host back to ASLEEP and rolls a
	 * fresh soul with the entry's salt.
	 */
	public void reroll(DormantSiteIndex.Entry entry) {
		site = entry.site();
		charge = 0L;
		soul = null;
		host.setPhase(DormantPhase.ASLEEP);
		rollSoul(entry.salt());
		host.changed();
	}

	private void rollSoul(long salt) {
		var definition = DormantSiteCatalog.get(site);
		// With an unknown site or no server level no soul is rolled, which leaves the core inert:
		// remainingInput returns 0 and tick never wakes it.
		if (definition == null || !(host.hostLevel() instanceof ServerLevel server)) {
			CyvaZo.LOGGER.warn("Dormant Machine at {} names unknown site {}", host.sitePos(), site);
			return;
		}
		soul = DormantSoul.roll(definition, seed(server.getSeed(), host.sitePos(), site, salt));
		host.changed();
	}

	/**
	 * Deterministic: the same world seed, position, site and salt always give the same seed, so
	 * rolling again from identical inputs yields the same soul. Each input is multiplied by its
	 * own constant and XOR-ed in; the final shift folds high bits into the low ones.
	 */
	public static long seed(long worldSeed, BlockPos pos, ResourceLocation site, long salt) {
		long seed = worldSeed
				^ pos.asLong() * -7046029254386353131L
				^ salt * -4417276706812531889L
				^ site.hashCode() * 1609587929392839161L;
		seed ^= seed >>> 31;
		return seed;
	}

	/**
	 * Visits slots in order and stops once the tick's budget is used up, so earlier slots drain
	 * first; empty slots and cells without an energy capability are skipped.
	 */
	private void drainCells() {
		for (int slot = 0; slot < CELL_SLOTS && remainingInput() > 0; slot++) {
			var cell = cells.getStackInSlot(slot);
			var storage = cell.isEmpty() ? null : cell.getCapability(Capabilities.EnergyStorage.ITEM);
			if (storage != null) {
				// Asks only for what the budget still allows, so extraction never overshoots the
				// wake cost or the per-tick limit.
				int extracted = storage.extractEnergy(remainingInput(), false);
				if (extracted > 0) addCharge(extracted);
			}
		}
	}

	/**
	 * FE that may still be accepted this tick: the smaller of what is left to wake and what is
	 * left of the soul's per-tick input, never negative, and 0 unless asleep with a soul. With
	 * wakeFe 10000, charge 9500, wakeInput 2000 and 300 already taken this tick, the result is
	 * min(500, 1700) = 500.
	 */
	private int remainingInput() {
		if (soul == null || host.phase() != DormantPhase.ASLEEP) return 0;
		long untilAwake = soul.wakeFe() - charge;
		return (int) Math.max(0L, Math.min(untilAwake, (long) soul.wakeInput() - inputThisTick));
	}

	/**
	 * Shared by cell draining and WakeEnergy, so both count against the same per-tick budget. The
	 * index is marked CHARGED only when FE first enters an empty core, not on every addition.
	 */
	private void addCharge(int amount) {
		boolean first = charge == 0L;
		charge += amount;
		inputThisTick += amount;
		if (first && host.hostLevel() instanceof ServerLevel server)
			DormantSiteIndex.get(server.getServer()).mark(key(server), DormantSiteIndex.State.CHARGED);
		host.changed();
	}

	/**
	 * Called from both tick and receiveEnergy, and the first call in a game tick closes the
	 * previous window. lastTickInput keeps the old total only if that window was exactly the
	 * preceding tick: inputTick 99 at gameTime 100 keeps it, while gameTime 105 reports 0.
	 */
	private void rollInputWindow(long gameTime) {
		if (inputTick == gameTime) return;
		lastTickInput = inputTick == gameTime - 1L ? inputThisTick : 0;
		inputTick = gameTime;
		inputThisTick = 0;
	}

	/**
	 * Plays the wake sound and drops a glyph for this site and soul level; soul and charge are
	 * kept while AWAKE.
	 */
	private void wake() {
		host.setPhase(DormantPhase.AWAKE);
		host.hostLevel().playSound(null, host.sitePos(), SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 1F, 0.8F);
		if (soul != null) GlyphSources.dropDormantGlyph(host.hostLevel(), host.sitePos(), site, soul.level());
	}

	/**
	 * Clears soul and charge and records SPENT in the index, so the first-tick check rolls no new
	 * soul unless the index returns a pending reroll.
	 */
	public void spend() {
		soul = null;
		charge = 0L;
		host.setPhase(DormantPhase.SPENT);
		if (host.hostLevel() instanceof ServerLevel server)
			DormantSiteIndex.get(server.getServer()).mark(key(server), DormantSiteIndex.State.SPENT);
		host.changed();
	}

	/** Changes the site only while no soul has been rolled. */
	public void setSite(ResourceLocation site) {
		if (soul != null || site == null) return;
		this.site = site;
		host.changed();
	}

	/** Replaces the progression state of the current soul, if there is one. */
	public void setSoulState(MachineProgressionState state) {
		if (soul == null) return;
		soul = soul.withState(state);
		host.changed();
	}

	/**
	 * Maps the host phase onto index states; an asleep core counts as CHARGED once any FE has
	 * arrived.
	 */
	private DormantSiteIndex.State indexState() {
		return switch (host.phase()) {
			case SPENT -> DormantSiteIndex.State.SPENT;
			case AWAKE -> DormantSiteIndex.State.CHARGED;
			case ASLEEP -> charge > 0L ? DormantSiteIndex.State.CHARGED : DormantSiteIndex.State.UNTOUCHED;
		};
	}

	/**
	 * Index entries are keyed by the level together with the site position.
	 */
	private GlobalPos key(Level level) {return DormantSiteIndex.key(level, host.sitePos()); }

	public DormantSoul soul() {return soul; }

	public long charge() {return charge; }

	public ResourceLocation site() {return site; }

	public DormantPhase phase() {return host.phase(); }

	public BlockPos sitePos() {return host.sitePos(); }

	public Level level() {return host.hostLevel(); }

	public ItemStackHandler cells() {return cells; }

	public IEnergyStorage energy() {return energy; }

	/**
	 * The bottom face gets the extract-only view, and every other side, including null, gets the
	 * insert-only view.
	 */
	public IItemHandler itemHandler(Direction side) {
		return side == Direction.DOWN ? bottomCells : automationCells;
	}

	public ContainerData menuData() {return menuData; }

	/**
	 * Without a soul the status reads spent whatever the phase is. While asleep, progress is
	 * charge per mille of wakeFe: a charge of 2500 against 10000 gives 250 out of 1000.
	 */
	public MachineInfoSnapshot machineInfo() {
		var builder = MachineInfoSnapshot.builder("dormant_machine");
		if (soul == null) return builder.status("cyvazo.dormant_machine.status.spent").build();
		builder.stage(soul.releaseStage()).energy(charge, soul.wakeFe(), lastTickInput);
		return switch (host.phase()) {
			case SPENT -> builder.status("cyvazo.dormant_machine.status.spent").build();
			case AWAKE -> builder.status("cyvazo.dormant_machine.status.awake", soul.level()).build();
			case ASLEEP -> builder.progress(clampInt(charge * 1000L / soul.wakeFe()), 1000)
					.status("cyvazo.dormant_machine.status.asleep", soul.level()).build();
		};
	}

	/**
	 * The phase is not written here, since the host holds it. If the soul fails to encode, the key
	 * is omitted and a later load leaves the core with no soul.
	 */
	public void save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putString("Site", site.toString());
		tag.putLong("Charge", charge);
		tag.put("Cells", cells.serializeNBT(registries));
		if (soul != null)
			DormantSoul.CODEC.encodeStart(NbtOps.INSTANCE, soul).result().ifPresent(encoded -> tag.put("Soul", encoded));
	}

	/**
	 * An unparseable site falls back to the default, while a missing Site key keeps the current
	 * one. Negative charge is clamped to 0, and a soul that fails to decode becomes null.
	 */
	public void load(CompoundTag tag, HolderLookup.Provider registries) {
		if (tag.contains("Site")) {
			var parsed = ResourceLocation.tryParse(tag.getString("Site"));
			site = parsed == null ? DormantSiteCatalog.DEFAULT_SITE : parsed;
		}
		charge = Math.max(0L, tag.getLong("Charge"));
		if (tag.contains("Cells")) cells.deserializeNBT(registries, tag.getCompound("Cells"));
		soul = tag.contains("Soul")
				? DormantSoul.CODEC.parse(NbtOps.INSTANCE, tag.get("Soul")).result().orElse(null)
				: null;
	}

	/**
	 * Clamps into 0..Integer.MAX_VALUE: 3000000000 becomes 2147483647 and -5 becomes 0.
	 */
	private static int clampInt(long value) {
		return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, value));
	}

	/**
	 * Implemented by the owner of the core, which holds the phase; changed is called after each
	 * mutation of core state.
	 */
	public interface Host {
		Level hostLevel();

		BlockPos sitePos();

		DormantPhase phase();

		void setPhase(DormantPhase phase);

		void changed();

		boolean entitySite();
	}

	/**
	 * Receive-only FE input that feeds the same charge and per-tick budget as the cells; nothing
	 * can be extracted.
	 */
	private final class WakeEnergy implements IEnergyStorage {
		@Override
		public int receiveEnergy(int toReceive, boolean simulate) {
			var level = host.hostLevel();
			if (level == null) return 0;
			// Rolls the window here too, since a neighbour may push FE before this core's own tick
			// runs in the same game tick.
			rollInputWindow(level.getGameTime());
			// Negative requests accept nothing, and a simulated call returns the same amount
			// without adding it.
			int accepted = Math.min(Math.max(0, toReceive), remainingInput());
			if (!simulate && accepted > 0) addCharge(accepted);
			return accepted;
		}

		@Override
		public int extractEnergy(int toExtract, boolean simulate) { return 0; }

		@Override
		public int getEnergyStored() { return clampInt(charge); }

		@Override
		public int getMaxEnergyStored() {return soul == null ? clampInt(charge) : clampInt(soul.wakeFe()); }

		@Override
		public boolean canExtract() { return false; }

		@Override
		public boolean canReceive() {return soul != null && host.phase() == DormantPhase.ASLEEP; }
	}

	private final class AutomationCells implements IItemHandler {
		private final boolean bottom;

		private AutomationCells(boolean bottom) {this.bottom = bottom; }

		@Override
		public int getSlots() {return CELL_SLOTS; }

		@Override
		public ItemStack getStackInSlot(int slot) {return cells.getStackInSlot(slot); }

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			return bottom ? stack : cells.insertItem(slot, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			if (!bottom) return ItemStack.EMPTY;
			var cell = cells.getStackInSlot(slot);
			var storage = cell.isEmpty() ? null : cell.getCapability(Capabilities.EnergyStorage.ITEM);
			// Bottom extraction refuses a cell that still holds energy, so only emptied cells can
			// come out.
			return storage != null && storage.getEnergyStored() > 0 ? ItemStack.EMPTY : cells.extractItem(slot, amount, simulate);
		}

		@Override public int getSlotLimit(int slot) {return 1; }

		/**
		 * The bottom view accepts no items; the other view defers to the battery-cell check.
		 */
		@Override public boolean isItemValid(int slot, ItemStack stack) {return !bottom && cells.isItemValid(slot, stack); }
	}
}
