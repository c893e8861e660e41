/*
 * Runs a powered sorter that takes identified gear items one at a time from an input slot and
 * moves each into a pass buffer or a reject buffer, as the installed sorter rules decide. Each
 * server tick first counts down any redstone pulse, then works the current item, and every fifth
 * game tick pushes a small visual state to clients when it has changed. Energy is kept in an
 * internal store plus an optional battery cell. Working draws from the internal store first and
 * the cell second. Each of the six relative faces is set to input, pass or reject, and that
 * setting decides which item handler and redstone signal the matching world side exposes. Machine
 * stats come from the base catalog, traits, the rule core and servo parts, and a penalty when no
 * battery cell is fitted.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.affixsorter.AffixSorterCosts;
import com.cyvazo.content.affixsorter.SorterMatcher;
import com.cyvazo.content.affixsorter.SorterRule;
import com.cyvazo.content.affixsorter.SorterRules;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.gear.IdentifyingItemHandler;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GearParts;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.menu.AffixSorterMenu;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModSounds;
import com.cyvazo.rpg.ComponentBaseStatCatalog;
import com.cyvazo.rpg.MachineBaseStatCatalog;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineNameGenerator;
import com.cyvazo.rpg.MachinePartType;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Process slots: 0 is the input, 1 to 3 are the pass buffer and 4 to 6 are the reject buffer. Gear
 * slots: 0 battery cell, 1 rule core, 2 servo.
 */
public class AffixSorterBlockEntity extends BaseMachineBlockEntity implements MenuProvider, MachineInfoProvider {
	public static final int STAGE = 8;
	public static final int SLOT_INPUT = 0;
	public static final int SLOT_PASS_START = 1;
	public static final int BUFFER_SLOTS = 3;
	public static final int SLOT_REJECT_START = 4;
	/**
	 * Equals one input slot plus two buffers of BUFFER_SLOTS each (1 + 3 + 3).
	 */
	public static final int PROCESS_SLOT_COUNT = 7;
	public static final int SLOT_BATTERY_CELL = 0;
	public static final int SLOT_RULE_CORE = 1;
	public static final int SLOT_SERVO = 2;
	public static final int GEAR_SLOT_COUNT = 3;

	/**
	 * Number of serverTick calls that a sort pulse keeps the redstone signal at 15.
	 */
	public static final int PULSE_TICKS = 4;
	private static final float SORT_VOLUME = 0.8F;
	public static final int EVENT_SORTED = 1;
	private static final int VISUAL_SYNC_INTERVAL = 5;

	public static final int STATUS_READY = 0;
	public static final int STATUS_MISSING_CORE = 1;
	public static final int STATUS_NO_INPUT = 2;
	public static final int STATUS_OUTPUT_FULL = 3;
	public static final int STATUS_NO_POWER = 4;
	public static final int STATUS_NOT_IDENTIFIED = 5;

	public static final int DATA_PROGRESS = 0;
	public static final int DATA_PROCESSING_TICKS = 1;
	public static final int DATA_ENERGY = 2;
	public static final int DATA_ENERGY_CAPACITY = 3;
	public static final int DATA_ENERGY_PER_TICK = 4;
	public static final int DATA_STATUS = 5;
	public static final int DATA_RULE_CAPACITY = 6;
	public static final int DATA_ENABLED_RULES = 7;
	public static final int DATA_FE_PER_ITEM = 8;
	public static final int DATA_LAST_RULE = 9;
	public static final int DATA_LAST_ROUTE = 10;
	public static final int DATA_PROCESSING_SPEED = 11;
	public static final int DATA_ENERGY_USAGE = 12;
	public static final int DATA_ENERGY_CAPACITY_STAT = 13;
	/**
	 * The last six menu data indices, 14 to 19, hold the FaceRoute ordinal of each RelativeFace in
	 * declaration order, so DATA_COUNT is 20.
	 */
	public static final int DATA_FACE_START = 14;
	public static final int DATA_COUNT = DATA_FACE_START + RelativeFace.values().length;
	/**
	 * Fractional stat values are sent to the menu multiplied by this and rounded, so 0.8 becomes
	 * 80.
	 */
	private static final int STAT_SCALE = 100;
	/**
	 * Value of the LESS processing-speed modifier that buildStats adds when the battery slot holds
	 * no battery cell.
	 */
	private static final double NO_BATTERY_PROCESSING_SPEED = 0.8D;

	public enum FaceRoute {
		NONE,
		PASS,
		REJECT;

		/**
		 * Cycles NONE to PASS to REJECT and back to NONE, because the modulo wraps the last
		 * ordinal to 0.
		 */
		public FaceRoute next() {
			return values()[(ordinal() + 1) % values().length];
		}
	}

	public enum RelativeFace {
		FRONT,
		BACK,
		LEFT,
		RIGHT,
		TOP,
		BOTTOM;

		/**
		 * Maps a face relative to the block's facing to a world direction. With facing NORTH, LEFT
		 * gives EAST and RIGHT gives WEST. TOP and BOTTOM never depend on facing.
		 */
		public Direction absolute(Direction facing) {
			return switch (this) {
				case FRONT -> facing;
				case BACK -> facing.getOpposite();
				case LEFT -> facing.getClockWise();
				case RIGHT -> facing.getCounterClockWise();
				case TOP -> Direction.UP;
				case BOTTOM -> Direction.DOWN;
			};
		}
	}

	/**
	 * Only slot 0 accepts items through isItemValid and insertItem, and only items SorterMatcher
	 * can sort. The buffer slots are filled by forceInsert, which goes through setStackInSlot and
	 * so skips these checks.
	 */
	private final ItemStackHandler processInventory = new ItemStackHandler(PROCESS_SLOT_COUNT) {
		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return slot == SLOT_INPUT && SorterMatcher.canSort(stack);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			if (!isItemValid(slot, stack)) {
				return stack;
			}
			return super.insertItem(slot, stack, simulate);
		}

		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}
	};

	/**
	 * Holds at most one item per slot, and each slot takes only its own part kind.
	 */
	private final ItemStackHandler gearInventory = new IdentifyingItemHandler(GEAR_SLOT_COUNT, this::getLevel) {
		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return switch (slot) {
				case SLOT_BATTERY_CELL -> isBatteryCell(stack);
				case SLOT_RULE_CORE -> isRuleCore(stack);
				case SLOT_SERVO -> isServo(stack);
				default -> false;
			};
		}

		@Override
		public int getSlotLimit(int slot) {
			return 1;
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			if (!isItemValid(slot, stack)) {
				return stack;
			}
			return super.insertItem(slot, stack, simulate);
		}

		@Override
		protected void onContentsChanged(int slot) {
			// Swapping the rule core or the servo restarts the current item's progress, since
			// those parts change the stats. A battery change leaves progress alone.
			if (slot != SLOT_BATTERY_CELL) {
				resetCycle();
			}
			// Trims the internal store to the capacity computed now, since a part change can lower
			// the capacity stat.
			clampInternalEnergy();
			setChanged();
		}
	};

	private final IEnergyStorage energyStorage = new SorterEnergyStorage();

	private final EnergyTelemetry energyFlow = new EnergyTelemetry(this::getLevel);
	/**
	 * The tracked wrapper is the one handed out by getEnergyStorage, so energyFlow sees every
	 * transfer that comes from outside.
	 */
	private final IEnergyStorage trackedEnergyStorage = energyFlow.track(energyStorage);
	private final InstalledBatteryCell batteryCell = new InstalledBatteryCell(this::batteryCellStack);
	private final IItemHandler inputHandler = new InputItemHandler();
	/**
	 * Two views onto the same processInventory, starting at slot 1 and slot 4.
	 */
	private final IItemHandler passHandler = new BufferItemHandler(SLOT_PASS_START);
	private final IItemHandler rejectHandler = new BufferItemHandler(SLOT_REJECT_START);

	/**
	 * Read-only menu sync. set ignores writes, and every get recomputes its value from live state.
	 */
	private final ContainerData menuData = new ContainerData() {
		@Override
		public int get(int index) {
			if (index >= DATA_FACE_START && index < DATA_COUNT) {
				return faces[index - DATA_FACE_START].ordinal();
			}
			MachineStatAccumulator stats = effectiveStats();
			return switch (index) {
				case DATA_PROGRESS -> syncedProgress(DATA_PROGRESS, progress);
				// Processing ticks and per-tick energy show as 0 while the input is empty, so the
				// menu shows no work.
				case DATA_PROCESSING_TICKS -> inputStack().isEmpty() ? 0 : processingTicks(stats);
				case DATA_ENERGY -> energyStored();
				case DATA_ENERGY_CAPACITY -> energyCapacity();
				case DATA_ENERGY_PER_TICK -> inputStack().isEmpty() ? 0 : energyCostPerTick(stats);
				case DATA_STATUS -> statusCode(stats);
				case DATA_RULE_CAPACITY -> ruleCapacity(stats);
				case DATA_ENABLED_RULES -> activeRules(stats).enabledCount();
				// The per-item cost is a long and is clamped to Integer.MAX_VALUE to fit the int
				// data slot.
				case DATA_FE_PER_ITEM -> (int) Math.min(Integer.MAX_VALUE, energyCost(stats));
				case DATA_LAST_RULE -> lastRule;
				case DATA_LAST_ROUTE -> lastRoute;
				case DATA_PROCESSING_SPEED -> scaledStat(stats, MachineStat.PROCESSING_SPEED);
				case DATA_ENERGY_USAGE -> scaledStat(stats, MachineStat.ENERGY_USAGE);
				case DATA_ENERGY_CAPACITY_STAT -> scaledStat(stats, MachineStat.ENERGY_CAPACITY);
				default -> 0;
			};
		}

		@Override
		public void set(int index, int value) {
		}

		@Override
		public int getCount() {
			return DATA_COUNT;
		}
	};

	/**
	 * Default layout: LEFT outputs the pass buffer, RIGHT outputs the reject buffer, and the other
	 * four faces take input.
	 */
	private static FaceRoute[] defaultFaces() {
		FaceRoute[] faces = new FaceRoute[RelativeFace.values().length];
		Arrays.fill(faces, FaceRoute.NONE);
		faces[RelativeFace.LEFT.ordinal()] = FaceRoute.PASS;
		faces[RelativeFace.RIGHT.ordinal()] = FaceRoute.REJECT;
		return faces;
	}

	private SorterRules rules = SorterRules.EMPTY;
	private final FaceRoute[] faces = defaultFaces();
	private int progress;
	private int internalEnergy;
	private int pulseTicks;
	/**
	 * Start at -2 and -1 until the first sort writes the decision's rule index and route ordinal.
	 * They are not saved to NBT, so a reload brings these starting values back.
	 */
	private int lastRule = -2;
	private int lastRoute = -1;

	/**
	 * Client-side display fields. applyVisualState fills them from update tags, and triggerEvent
	 * sets the flash fields when a sort event arrives.
	 */
	private AffixSorterVisualState visualState = AffixSorterVisualState.IDLE;
	private AffixSorterVisualState lastSyncedVisual;
	private final AffixSorterVisualState.Animation animation = new AffixSorterVisualState.Animation();
	private ItemStack displayInput = ItemStack.EMPTY;
	private FaceRoute flashRoute = FaceRoute.NONE;
	private long flashTime = Long.MIN_VALUE;

	public AffixSorterBlockEntity(BlockPos pos, BlockState blockState) {
		super(ModBlockEntities.AFFIX_SORTER.get(), pos, blockState, MachineType.AFFIX_SORTER, 0, 0, 1);
		trackStatSlots(gearInventory);
	}

	/**
	 * The pulse countdown runs before the work step, so a pulse started in this tick is first
	 * decremented in the next one. It therefore stays on for four ticks, from 4 down to 1.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, AffixSorterBlockEntity sorter) {
		sorter.tickPulse(level, pos, state);
		sorter.tickWork(level, pos, state);
		// Sends at most one client update every five game ticks, and only when the visual state
		// differs from the last one sent.
		if (level.getGameTime() % VISUAL_SYNC_INTERVAL == 0) {
			sorter.syncVisualState(level);
		}
	}

	private void tickWork(Level level, BlockPos pos, BlockState state) {
		MachineStatAccumulator stats = effectiveStats();
		if (statusCode(stats) != STATUS_READY) {
			// Progress is cleared only when the input is gone or the rule core has been removed.
			// Output-full, no-power and not-identified stalls keep their progress so the item
			// resumes where it stopped.
			if (inputStack().isEmpty() || !hasRuleCore()) {
				resetCycle();
			}
			BaseMachineBlock.setActive(level, pos, state, false);
			return;
		}

		// The instant roll is tried only at the start of a cycle. If the full per-item cost can't
		// be covered, the item falls back to normal per-tick processing.
		if (progress == 0 && ProcessingChance.rollInstant(level, stats)) {
			int fullCost = (int) Math.min(Integer.MAX_VALUE, energyCost(stats));
			// Simulates first, so no energy is taken unless the whole per-item cost is available.
			if (consumeWorkingEnergy(fullCost, true) >= fullCost) {
				markInstantProcess();
				consumeWorkingEnergy(fullCost, false);
				sortOne(level, pos, state, stats);
				BaseMachineBlock.setActive(level, pos, state, true);
				setChanged();
				return;
			}
		}

		int perTick = energyCostPerTick(stats);
		// A tick that can't pay its full per-tick cost makes no progress, but progress already
		// made is kept.
		if (consumeWorkingEnergy(perTick, true) < perTick) {
			BaseMachineBlock.setActive(level, pos, state, false);
			return;
		}
		consumeWorkingEnergy(perTick, false);

		progress++;
		// sortOne resets progress only when the item fits its buffer. If it doesn't fit,
		// statusCode reports output full on the next tick and progress stays where it is.
		if (progress >= processingTicks(stats)) {
			sortOne(level, pos, state, stats);
		}
		BaseMachineBlock.setActive(level, pos, state, true);
		setChanged();
	}

	private void sortOne(Level level, BlockPos pos, BlockState state, MachineStatAccumulator stats) {
		// Sorts one item from the input stack. The route decision and the buffer check both use a
		// one-count copy.
		ItemStack item = inputStack().copyWithCount(1);
		SorterMatcher.Decision decision = SorterMatcher.decide(activeRules(stats), item);
		int start = decision.route() == SorterRule.Route.PASS ? SLOT_PASS_START : SLOT_REJECT_START;
		// Nothing changes unless the single item fits somewhere in the chosen three-slot buffer.
		if (!insertIntoBuffer(start, item, true)) {
			return;
		}

		insertIntoBuffer(start, item, false);
		// shrink changes the stack in place without notifying the handler. Setting it back into
		// the slot makes onContentsChanged run, so the change is saved.
		inputStack().shrink(1);
		processInventory.setStackInSlot(SLOT_INPUT, inputStack());
		lastRule = decision.ruleIndex();
		lastRoute = decision.route().ordinal();
		// Passes the route ordinal as the event parameter. triggerEvent reads it on the client to
		// pick the flash colour.
		level.blockEvent(pos, state.getBlock(), EVENT_SORTED, lastRoute);
		playSortSound(level, decision.route());

		if (decision.pulse()) {
			startPulse(level, pos, state);
		}
		resetCycle();
	}

	private void playSortSound(Level level, SorterRule.Route route) {
		// noiseFactor can turn the sound off entirely. At zero or below, nothing is played.
		float volume = SORT_VOLUME * noiseFactor();
		if (volume <= 0.0F) {
			return;
		}
		// Pass sorts play higher (1.15) than reject sorts (0.9).
		float pitch = route == SorterRule.Route.PASS ? 1.15F : 0.9F;
		level.playSound(null, worldPosition, ModSounds.AFFIX_SORTER_SORT.get(), SoundSource.BLOCKS, volume, pitch);
	}

	/**
	 * Walks the three slots from start and carries the remainder forward. It returns true only if
	 * the whole stack was placed.
	 */
	private boolean insertIntoBuffer(int start, ItemStack item, boolean simulate) {
		ItemStack remaining = item.copy();
		for (int slot = start; slot < start + BUFFER_SLOTS && !remaining.isEmpty(); slot++) {
			remaining = forceInsert(slot, remaining, simulate);
		}
		return remaining.isEmpty();
	}

	/**
	 * Puts items into a buffer slot directly, bypassing the handler's input-only checks, and
	 * returns what didn't fit. The limit is the smaller of the item's max stack size and the slot
	 * limit.
	 */
	private ItemStack forceInsert(int slot, ItemStack stack, boolean simulate) {
		ItemStack existing = processInventory.getStackInSlot(slot);
		int limit = Math.min(stack.getMaxStackSize(), processInventory.getSlotLimit(slot));
		if (existing.isEmpty()) {
			if (!simulate) {
				processInventory.setStackInSlot(slot, stack.copyWithCount(Math.min(limit, stack.getCount())));
			}
			return stack.getCount() > limit ? stack.copyWithCount(stack.getCount() - limit) : ItemStack.EMPTY;
		}
		// A slot holding a different item or components, or already at the limit, takes nothing
		// and gets the stack back unchanged.
		if (!ItemStack.isSameItemSameComponents(existing, stack) || existing.getCount() >= limit) {
			return stack;
		}
		// Tops up a partial slot. Example: existing 62, limit 64, incoming 5 gives moved 2, and a
		// stack of 3 comes back.
		int moved = Math.min(limit - existing.getCount(), stack.getCount());
		if (!simulate) {
			processInventory.setStackInSlot(slot, existing.copyWithCount(existing.getCount() + moved));
		}
		return moved >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
	}

	/**
	 * Neighbours are notified only when the pulse switches on. A sort during a live pulse just
	 * restarts the count at PULSE_TICKS.
	 */
	private void startPulse(Level level, BlockPos pos, BlockState state) {
		boolean wasOff = pulseTicks <= 0;
		pulseTicks = PULSE_TICKS;
		if (wasOff) {
			level.updateNeighborsAt(pos, state.getBlock());
		}
	}

	private void tickPulse(Level level, BlockPos pos, BlockState state) {
		// Notifies neighbours when the count reaches zero, so they read the signal again and see
		// it drop to 0.
		if (pulseTicks > 0 && --pulseTicks == 0) {
			level.updateNeighborsAt(pos, state.getBlock());
		}
	}

	public int pulseSignal(Direction side) {
		// The pulse is emitted only on sides whose face is set to NONE, the input sides, and never
		// on pass or reject outputs.
		return pulseTicks > 0 && route(side) == FaceRoute.NONE ? 15 : 0;
	}

	/**
	 * Finds the relative face whose absolute direction under the current facing equals side. It
	 * returns NONE if no face matches.
	 */
	public FaceRoute route(Direction side) {
		Direction facing = getBlockState().getValue(BaseMachineBlock.FACING);
		for (RelativeFace face : RelativeFace.values()) {
			if (face.absolute(facing) == side) {
				return faces[face.ordinal()];
			}
		}
		return FaceRoute.NONE;
	}

	public void cycleFace(int face) {
		// Out-of-range face indices are ignored, so a bad index from a menu changes nothing.
		if (face < 0 || face >= faces.length) {
			return;
		}
		faces[face] = faces[face].next();
		if (level != null) {
			// Capabilities are invalidated because getItemHandler's answer for a side depends on
			// its route. Neighbours are updated because pulseSignal depends on it as well.
			level.invalidateCapabilities(worldPosition);
			level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
		}
		setChanged();
	}

	public AffixSorterVisualState visualState() {
		return visualState;
	}

	public AffixSorterVisualState.Animation animation() {
		return animation;
	}

	public ItemStack displayInput() {
		return displayInput;
	}

	public FaceRoute flashRoute() {
		return flashRoute;
	}

	public long flashTime() {
		return flashTime;
	}

	/**
	 * Processing ticks are included only while the block state is ACTIVE, otherwise 0. An idle
	 * machine and a working one therefore compare unequal.
	 */
	public AffixSorterVisualState currentVisualState() {
		boolean working = getBlockState().getValue(BaseMachineBlock.ACTIVE);
		return new AffixSorterVisualState(
				inputStack().getItem(),
				working ? processingTicks(effectiveStats()) : 0);
	}

	private void syncVisualState(Level level) {
		AffixSorterVisualState current = currentVisualState();
		// lastSyncedVisual starts null, so the first sync always sends an update.
		if (current.equals(lastSyncedVisual)) {
			return;
		}
		lastSyncedVisual = current;
		level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	private void applyVisualState(AffixSorterVisualState state) {
		// The display stack is rebuilt only when the item changes. AIR maps to the empty stack.
		if (displayInput.getItem() != state.input()) {
			displayInput = state.input() == Items.AIR ? ItemStack.EMPTY : new ItemStack(state.input());
		}
		visualState = state;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients get only the visual state and the noise factor, not the inventories or rules.
		// getUpdatePacket builds its packet from this same tag.
		return withNoiseFactor(currentVisualState().save());
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
		readNoiseFactor(tag);
		applyVisualState(AffixSorterVisualState.load(tag));
	}

	@Override
	public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
		readNoiseFactor(packet.getTag());
		applyVisualState(AffixSorterVisualState.load(packet.getTag()));
	}

	@Override
	public boolean triggerEvent(int id, int type) {
		// Other event ids go to the parent. For sort events, any type other than the PASS ordinal
		// flashes as REJECT.
		if (id != EVENT_SORTED) {
			return super.triggerEvent(id, type);
		}
		if (level != null && level.isClientSide) {
			flashRoute = type == SorterRule.Route.PASS.ordinal() ? FaceRoute.PASS : FaceRoute.REJECT;
			flashTime = level.getGameTime();
		}
		return true;
	}

	public SorterRules sorterRules() {
		return rules;
	}

	public void setSorterRules(SorterRules next) {
		// Null becomes the empty rule set. The rules are trimmed to the capacity at the moment
		// they are set, and progress restarts because the routing may change.
		rules = (next == null ? SorterRules.EMPTY : next).limitedTo(ruleCapacity(effectiveStats()));
		resetCycle();
		setChanged();
	}

	public SorterRules activeRules(MachineStatAccumulator stats) {
		// Trimmed again each time they are used, because capacity can drop later, for example to 0
		// when the rule core is taken out.
		return rules.limitedTo(ruleCapacity(stats));
	}

	public int ruleCapacity(MachineStatAccumulator stats) {
		// No rule core means capacity 0. A negative stat value is clamped to 0.
		return hasRuleCore() ? Math.max(0, stats.intValue(MachineStat.RULE_CAPACITY)) : 0;
	}

	public long energyCost(MachineStatAccumulator stats) {
		// The base cost grows with the number of enabled rules within capacity, and is clamped to
		// int before the stat adjustment.
		long base = AffixSorterCosts.sorterFePerItem(activeRules(stats).enabledCount());
		return stats.adjustedEnergyCost((int) Math.min(Integer.MAX_VALUE, base));
	}

	private int processingTicks(MachineStatAccumulator stats) {
		return stats.adjustedProcessingTicks(AffixSorterCosts.sorterTicksPerItem());
	}

	private int energyCostPerTick(MachineStatAccumulator stats) {
		// Spreads the per-item cost over the processing ticks, rounded up, with at least 1 per
		// tick. Example: cost 100 over 30 ticks gives ceil(3.33) = 4 per tick.
		return Math.max(1, (int) Math.ceil((double) energyCost(stats) / processingTicks(stats)));
	}

	/**
	 * Checks run in this order: rule core, input, identification, buffer space for the routed
	 * item, then enough power for one tick. The first check that fails decides the code.
	 */
	public int statusCode(MachineStatAccumulator stats) {
		if (!hasRuleCore()) {
			return STATUS_MISSING_CORE;
		}
		ItemStack input = inputStack();
		if (input.isEmpty()) {
			return STATUS_NO_INPUT;
		}
		if (!SorterMatcher.canSort(input)) {
			return STATUS_NOT_IDENTIFIED;
		}

		SorterMatcher.Decision decision = SorterMatcher.decide(activeRules(stats), input.copyWithCount(1));
		int start = decision.route() == SorterRule.Route.PASS ? SLOT_PASS_START : SLOT_REJECT_START;
		if (!insertIntoBuffer(start, input.copyWithCount(1), true)) {
			return STATUS_OUTPUT_FULL;
		}

		int perTick = energyCostPerTick(stats);
		return consumeWorkingEnergy(perTick, true) < perTick ? STATUS_NO_POWER : STATUS_READY;
	}

	public static String statusKey(int status) {
		String name = switch (status) {
			case STATUS_MISSING_CORE -> "missing_core";
			case STATUS_NO_INPUT -> "no_input";
			case STATUS_OUTPUT_FULL -> "output_full";
			case STATUS_NO_POWER -> "no_power";
			case STATUS_NOT_IDENTIFIED -> "not_identified";
			default -> "";
		};
		// STATUS_READY and unknown codes give an empty key. The others give
		// "cyvazo.affix_sorter.status." followed by the name.
		return name.isEmpty() ? "" : "cyvazo.affix_sorter.status." + name;
	}

	public static boolean isBatteryCell(ItemStack stack) {
		return BatteryCellItem.isBatteryCell(stack);
	}


	public static boolean isRuleCore(ItemStack stack) {
		return GearParts.is(stack, MachinePartType.RULE_CORE);
	}

	public static boolean isServo(ItemStack stack) {
		return GearParts.is(stack, MachinePartType.SERVO);
	}

	private boolean hasRuleCore() {
		return isRuleCore(gearInventory.getStackInSlot(SLOT_RULE_CORE));
	}

	/**
	 * Reads the base class's stat cache at index 0, which buildStats fills.
	 */
	public MachineStatAccumulator effectiveStats() {
		return cachedStats(0);
	}

	@Override
	protected MachineStatAccumulator buildStats() {
		MachineStatAccumulator stats = MachineBaseStatCatalog.affixSorter();
		stats.apply(effectiveTraits());
		applyPartStats(stats, gearInventory.getStackInSlot(SLOT_RULE_CORE));
		applyPartStats(stats, gearInventory.getStackInSlot(SLOT_SERVO));
		// Running without a battery cell slows processing down.
		if (!isBatteryCell(batteryCellStack())) {
			stats.apply(MachineStatAccumulator.NO_BATTERY_SOURCE, new MachineModifier(
					ModifierSlot.IMPLICIT,
					MachineStat.PROCESSING_SPEED,
					ModifierOperation.LESS,
					NO_BATTERY_PROCESSING_SPEED));
		}
		return stats;
	}


	private static void applyPartStats(MachineStatAccumulator stats, ItemStack stack) {
		// Only MachinePartItem stacks add stats, so an empty or other slot adds nothing.
		if (stack.getItem() instanceof MachinePartItem) {
			ComponentBaseStatCatalog.applyEffectiveContribution(stats, stack);
		}
	}


	@Override
	public MachineInfoSnapshot machineInfo() {
		MachineStatAccumulator stats = effectiveStats();
		int status = statusCode(stats);
		// Demand is reported only when the machine would actually draw power (ready, or waiting on
		// power). It is shown as a negative rate.
		int energyDemand = status == STATUS_READY || status == STATUS_NO_POWER ? energyCostPerTick(stats) : 0;
		AdjacentEnergyConnector.Info connector = AdjacentEnergyConnector.forSink(level, worldPosition);
		return MachineInfoSnapshot.builder("affix_sorter")
				.stage(STAGE)
				.state(MachineInfoSnapshot.workState(
						status == STATUS_READY,
						getBlockState().getValue(BaseMachineBlock.ACTIVE),
						status == STATUS_NO_INPUT),
						MachineInfoSnapshot.BlockedReason.NONE)
				.status(statusKey(status))
				.progress(progress, inputStack().isEmpty() ? 0 : processingTicks(stats))
				.energy(energyStored(), energyCapacity(), -energyDemand)
				.energyTelemetry(energyFlow.lastInput(), energyFlow.lastOutput(),
						connector.transferRate(),
						AdjacentEnergyConnector.inputBottleneck(connector, energyDemand))
				.output(status == STATUS_OUTPUT_FULL
						? MachineInfoSnapshot.OutputSummary.OUTPUT_FULL
						: MachineInfoSnapshot.OutputSummary.NONE)
				.refinement(machineTraits())
				.build();
	}

	@Override
	public Component getDisplayName() {
		return MachineNameGenerator.generatedName(machineTraits(), Component.translatable("container.cyvazo.affix_sorter"));
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
		return new AffixSorterMenu(containerId, playerInventory, this, menuData);
	}

	/**
	 * Writes the position, then the traits, then the rules. The reading side must decode them in
	 * this same order.
	 */
	@Override
	public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
		buffer.writeBlockPos(worldPosition);
		MachineTraits.STREAM_CODEC.encode(buffer, machineTraits());
		SorterRules.STREAM_CODEC.encode(buffer, rules);
	}

	public ItemStackHandler getProcessInventory() {
		return processInventory;
	}

	public ItemStackHandler getGearInventory() {
		return gearInventory;
	}

	public ContainerData getMenuData() {
		return menuData;
	}

	/**
	 * The same tracked storage is returned for every side, null included. It accepts energy and
	 * never gives any out.
	 */
	public IEnergyStorage getEnergyStorage(Direction side) {
		return trackedEnergyStorage;
	}

	@Override
	public IItemHandler getItemHandler(Direction side) {
		// A null side exposes the raw process inventory, while real sides get the restricted view
		// that their face route selects.
		if (side == null) {
			return processInventory;
		}
		return switch (route(side)) {
			case NONE -> inputHandler;
			case PASS -> passHandler;
			case REJECT -> rejectHandler;
		};
	}

	@Override
	protected ItemStackHandler getMachineInventory() {
		return processInventory;
	}

	/**
	 * Drops the process slots, then the gear slots, then the refinement inventory.
	 */
	public void dropInventory(Level level) {
		for (int slot = 0; slot < processInventory.getSlots(); slot++) {
			dropSlot(level, processInventory, slot);
		}
		for (int slot = 0; slot < gearInventory.getSlots(); slot++) {
			dropSlot(level, gearInventory, slot);
		}
		dropRefinementInventory(level);
	}

	private void dropSlot(Level level, ItemStackHandler inventory, int slot) {
		ItemStack stack = inventory.getStackInSlot(slot);
		// Drops a copy and then empties the slot, so a repeated call drops nothing more.
		if (!stack.isEmpty()) {
			Containers.dropItemStack(level,
					worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack.copy());
			inventory.setStackInSlot(slot, ItemStack.EMPTY);
		}
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		// Rules are written to the dropped item only when at least one exists.
		if (!rules.rules().isEmpty()) {
			components.set(ModDataComponents.SORTER_RULES.get(), rules);
		}
	}

	@Override
	protected void applyImplicitComponents(DataComponentInput componentInput) {
		super.applyImplicitComponents(componentInput);
		SorterRules stored = componentInput.get(ModDataComponents.SORTER_RULES.get());
		// Existing rules are kept when the item carries no rules component.
		if (stored != null) {
			rules = stored;
		}
	}

	@Override
	public void removeComponentsFromTag(CompoundTag tag) {
		super.removeComponentsFromTag(tag);
		// The rules travel as a data component, so the raw "Rules" tag entry is removed to avoid
		// keeping them twice.
		tag.remove("Rules");
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.put("ProcessInventory", processInventory.serializeNBT(registries));
		tag.put("GearInventory", gearInventory.serializeNBT(registries));
		SorterRules.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), rules)
				.result()
				.ifPresent(encoded -> tag.put("Rules", encoded));
		// Faces are saved as FaceRoute ordinals in RelativeFace order.
		int[] routes = new int[faces.length];
		for (int face = 0; face < faces.length; face++) {
			routes[face] = faces[face].ordinal();
		}
		tag.putIntArray("Faces", routes);
		tag.putInt("Progress", progress);
		// Only the clamped internal store is saved here. Battery energy stays on the cell item in
		// the gear inventory.
		tag.putInt("Energy", internalEnergyStored());
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		processInventory.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
		gearInventory.deserializeNBT(registries, tag.getCompound("GearInventory"));
		// A missing "Rules" tag keeps the current rules, while a tag that fails to parse gives the
		// empty rule set.
		if (tag.contains("Rules")) {
			rules = SorterRules.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.get("Rules"))
					.result()
					.orElse(SorterRules.EMPTY);
		}
		int[] routes = tag.getIntArray("Faces");
		// The saved faces are used only if there are exactly six of them. floorMod wraps
		// out-of-range ordinals, so 4 becomes PASS and -1 becomes REJECT.
		if (routes.length == faces.length) {
			for (int face = 0; face < faces.length; face++) {
				faces[face] = FaceRoute.values()[Math.floorMod(routes[face], FaceRoute.values().length)];
			}
		}
		progress = tag.getInt("Progress");
		internalEnergy = Math.max(0, tag.getInt("Energy"));
		// Gear is loaded before this line, so the trim uses the capacity given by the loaded
		// parts.
		clampInternalEnergy();
	}

	private void resetCycle() {
		progress = 0;
	}

	private int scaledStat(MachineStatAccumulator stats, MachineStat stat) {
		return (int) Math.round(stats.value(stat) * STAT_SCALE);
	}

	private ItemStack inputStack() {
		return processInventory.getStackInSlot(SLOT_INPUT);
	}

	private ItemStack batteryCellStack() {
		return gearInventory.getStackInSlot(SLOT_BATTERY_CELL);
	}

	private int energyStored() {
		return internalEnergyStored() + batteryCell.energyStored();
	}

	private int energyCapacity() {
		return internalEnergyCapacity() + batteryCell.capacity();
	}

	private int internalEnergyCapacity() {
		// Rounds the capacity stat and never returns less than 1.
		return Math.max(1, (int) Math.round(effectiveStats().value(MachineStat.ENERGY_CAPACITY)));
	}

	private int internalEnergyStored() {
		return Math.max(0, Math.min(internalEnergy, internalEnergyCapacity()));
	}

	private void clampInternalEnergy() {
		internalEnergy = internalEnergyStored();
	}

	private int receiveInternalEnergy(int toReceive, boolean simulate) {
		if (toReceive <= 0) {
			return 0;
		}
		// Accepts only up to the free room. Example: capacity 1000, stored 950, request 100 gives
		// 50.
		int received = Math.min(toReceive, internalEnergyCapacity() - internalEnergyStored());
		if (!simulate && received > 0) {
			internalEnergy = internalEnergyStored() + received;
			setChanged();
		}
		return received;
	}

	/**
	 * All or nothing: it takes from the internal store first and the cell second, and commits only
	 * when the sum covers the request. Example: request 10, internal 4, cell able to give 6 takes
	 * both. If the cell could give only 3, it returns 7 and changes nothing, and callers treat any
	 * return below the request as not enough.
	 */
	private int consumeWorkingEnergy(int toConsume, boolean simulate) {
		if (toConsume <= 0) {
			return 0;
		}
		int internal = Math.min(toConsume, internalEnergyStored());
		int remaining = toConsume - internal;
		IEnergyStorage cell = batteryCell.storage();
		int cellExtracted = 0;
		if (remaining > 0 && cell != null && cell.canExtract()) {
			cellExtracted = cell.extractEnergy(remaining, true);
		}
		int consumed = internal + cellExtracted;
		if (simulate || consumed < toConsume) {
			return consumed;
		}
		if (internal > 0) {
			internalEnergy = internalEnergyStored() - internal;
		}
		if (cellExtracted > 0) {
			cell.extractEnergy(cellExtracted, false);
		}
		setChanged();
		return consumed;
	}

	/**
	 * Single-slot view of the input. The slot index is ignored, and extraction always returns
	 * empty, so unsorted items can't be pulled out through an input face.
	 */
	private final class InputItemHandler implements IItemHandler {
		@Override
		public int getSlots() {
			return 1;
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return processInventory.getStackInSlot(SLOT_INPUT);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			return processInventory.insertItem(SLOT_INPUT, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			return ItemStack.EMPTY;
		}

		@Override
		public int getSlotLimit(int slot) {
			return processInventory.getSlotLimit(SLOT_INPUT);
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return processInventory.isItemValid(SLOT_INPUT, stack);
		}
	}

	/**
	 * Extract-only view of one buffer, with slot 0 to 2 mapped to start + slot. It refuses every
	 * insertion, so outputs are filled only by sortOne.
	 */
	private final class BufferItemHandler implements IItemHandler {
		private final int start;

		private BufferItemHandler(int start) {
			this.start = start;
		}

		@Override
		public int getSlots() {
			return BUFFER_SLOTS;
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return processInventory.getStackInSlot(start + slot);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			return stack;
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			return processInventory.extractItem(start + slot, amount, simulate);
		}

		@Override
		public int getSlotLimit(int slot) {
			return processInventory.getSlotLimit(start + slot);
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return false;
		}
	}

	private final class SorterEnergyStorage implements IEnergyStorage {
		@Override
		public int receiveEnergy(int toReceive, boolean simulate) {
			if (toReceive <= 0) {
				return 0;
			}
			int received = receiveInternalEnergy(toReceive, simulate);
			int remaining = toReceive - received;
			IEnergyStorage cell = batteryCell.storage();
			if (cell != null && cell.canReceive() && remaining > 0) {
				received += cell.receiveEnergy(remaining, simulate);
			}
			return received;
		}

		@Override
		public int extractEnergy(int toExtract, boolean simulate) {
			return 0;
		}

		@Override
		public int getEnergyStored() {
			return energyStored();
		}

		@Override
		public int getMaxEnergyStored() {
			return energyCapacity();
		}

		@Override
		public boolean canExtract() {
			return false;
		}

		@Override
		public boolean canReceive() {
			// Reports that energy can be received while either the internal store or the cell has
			// room left.
			if (internalEnergyStored() < internalEnergyCapacity()) {
				return true;
			}
			IEnergyStorage cell = batteryCell.storage();
			return cell != null && cell.canReceive() && cell.getEnergyStored() < cell.getMaxEnergyStored();
		}
	}
}
