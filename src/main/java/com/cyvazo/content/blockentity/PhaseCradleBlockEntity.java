/*
 * Runs a block that refines one item by firing timed energy pulses down a line of coils that ends
 * in an emitter. Each server tick rescans the line when asked or on a timer, draws charge from
 * socketed battery cells or external FE while charging is on, and advances any pulse in flight.
 * fire() rolls a pulse's outcome at launch and spends its cost, and completePulse() applies that
 * outcome once the animation ends. status() walks an ordered list of requirements that gates both
 * charging and firing, and the same state feeds a read-only menu data array and an info snapshot.
 * Player choices, charge, all three inventories and any pulse in flight persist in NBT, and saves
 * that use the older two-inventory layout are migrated on load.
 */
package com.cyvazo.content.blockentity;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.PhaseCoilBlock;
import com.cyvazo.content.block.PhaseCradleBlock;
import com.cyvazo.content.block.PhaseEmitterBlock;
import com.cyvazo.content.gear.IdentifyingItemHandler;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.menu.PhaseCradleMenu;
import com.cyvazo.content.recipe.PhaseArrayRecipe;
import com.cyvazo.content.recipe.PhaseArrayRecipeInput;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineBaseStatCatalog;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraitRoller;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierDefinition;
import com.cyvazo.rpg.ModifierEligibilityProfile;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.PhaseArrayRules;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.refinement.PhaseArrayAction;
import com.cyvazo.rpg.refinement.PhaseLineStats;
import com.cyvazo.rpg.refinement.PhaseOutcome;
import com.cyvazo.rpg.refinement.PhasePulse;
import com.cyvazo.rpg.refinement.PhasePulseSequence;
import com.cyvazo.rpg.refinement.PhaseStrain;
import com.cyvazo.rpg.refinement.RefinementEngine;
import com.cyvazo.rpg.refinement.RefinementResult;
import com.cyvazo.rpg.refinement.RefinementSelection;
import com.cyvazo.rpg.refinement.RefinementTargets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.joml.Vector3f;

/** Phase array controller: charges from battery cells and FE, then fires a pulse down the coil line. */
public class PhaseCradleBlockEntity extends BlockEntity implements MenuProvider, MachineInfoProvider {
    /**
     * Main inventory layout: target, glyph stack, donor and output, with SLOT_COUNT sizing the
     * handler to hold exactly these four.
     */
    public static final int SLOT_TARGET = 0;
    public static final int SLOT_GLYPH = 1;
    public static final int SLOT_DONOR = 2;
    public static final int SLOT_OUTPUT = 3;
    public static final int SLOT_COUNT = 4;
    /** Battery cell slots. */
    public static final int CELL_SLOTS = 9;

    /**
     * Number of glyph seats. A seat at index n accepts only a glyph of tier n+1 or higher (see
     * acceptsSeat), and the filled seats decide how many line positions openPositions reports.
     */
    public static final int GLYPH_SEATS = 5;

    /** Status codes reported by status(). */
    public static final int STATUS_NO_LINE = 0;
    /**
     * These numbers travel to the menu through DATA_STATUS and are turned into translation keys by
     * statusKey. status() tests its conditions in its own order, not in numeric order, so
     * renumbering a code changes only the client readout, not which condition wins.
     */
    public static final int STATUS_NO_RECIPE = 1;
    public static final int STATUS_NO_TARGET = 2;
    public static final int STATUS_LOCKED = 3;
    public static final int STATUS_NO_COILS = 4;
    public static final int STATUS_OUTPUT_FULL = 5;
    public static final int STATUS_NO_SELECTION = 6;
    public static final int STATUS_ILLEGAL = 7;
    public static final int STATUS_NO_GLYPH = 8;
    public static final int STATUS_NO_RP = 9;
    public static final int STATUS_IDLE = 10;
    public static final int STATUS_CHARGING = 11;
    public static final int STATUS_READY = 12;
    public static final int STATUS_PULSING = 13;
    /** The donor affix cannot be grafted onto the target. */
    public static final int STATUS_DONOR_MISMATCH = 14;
    public static final int STATUS_NO_EMPTY_SLOT = 15;
    public static final int STATUS_AFFIX_BLOCKED = 16;

    /** Menu data slots. */
    public static final int DATA_STATUS = 0;
    /**
     * Each DATA_ index is one slot of menuData. get() maps the index to a live value, and any
     * index it does not know reads as 0.
     */
    public static final int DATA_FORMED = 1;
    public static final int DATA_COIL_COUNT = 2;
    public static final int DATA_USABLE_COILS = 3;
    public static final int DATA_ACTION = 4;
    public static final int DATA_SELECTION = 5;
    public static final int DATA_DEFINITION = 6;
    public static final int DATA_DONOR_AFFIX = 7;
    /**
     * A long does not fit one int data slot, so charge travels as its low and high 32-bit halves.
     * Cost and capacity use the same LOW/HIGH pair layout.
     */
    public static final int DATA_CHARGE_LOW = 8;
    public static final int DATA_CHARGE_HIGH = 9;
    public static final int DATA_COST_LOW = 10;
    public static final int DATA_COST_HIGH = 11;
    public static final int DATA_CHARGE_RATE = 12;
    public static final int DATA_LAST_INPUT = 13;
    /** Last pulse outcome, PhasePulse.Outcome ordinal, or -1 before any pulse. */
    public static final int DATA_LAST_OUTCOME = 14;
    public static final int DATA_LAST_HELD = 15;
    public static final int DATA_LAST_SLIPPED = 16;
    public static final int DATA_STRAIN = 17;
    public static final int DATA_RP_COST = 18;
    public static final int DATA_GLYPH_TIER = 19;
    public static final int DATA_REQUIRED_COILS = 20;

    /** Live odds of the selected action, in 1/1000ths. */
    public static final int DATA_ODDS_SUCCESS = 21;
    public static final int DATA_ODDS_OVERHOLD = 22;
    public static final int DATA_ODDS_PARTIAL = 23;
    public static final int DATA_ODDS_MISS = 24;
    public static final int DATA_ODDS_FRACTURE = 25;
    /** Line readouts: partial window and strain tolerance. */
    public static final int DATA_PARTIAL_WINDOW = 26;
    public static final int DATA_STRAIN_TOLERANCE = 27;
    /** 1 while charging. */
    public static final int DATA_CHARGING = 28;
    /** Pulse stage (-1 between pulses) and its live frame. */
    public static final int DATA_PULSE_STAGE = 29;
    /** Coils lit in the current pulse frame. */
    public static final int DATA_PULSE_LIT = 30;
    public static final int DATA_PULSE_FLASHING = 31;

    /** The action of the last completed pulse, -1 before any pulse. */
    public static final int DATA_LAST_ACTION = 32;

    public static final int DATA_CAPACITY_LOW = 33;
    public static final int DATA_CAPACITY_HIGH = 34;

    /** Per-position hold chances in 1/1000ths, nine positions per block. */
    public static final int DATA_HOLD_BASE = 35;
    /**
     * The second-hold block of nine positions starts right after the hold block, at 35 + 9 = 44.
     * The overhold block below starts at 35 + 18 = 53.
     */
    public static final int DATA_SECOND_BASE = DATA_HOLD_BASE + CELL_SLOTS;
    /** Per-position overhold chances. */
    public static final int DATA_OVERHOLD_BASE = DATA_HOLD_BASE + 2 * CELL_SLOTS;

    /**
     * Total of 53 + 9 = 62 slots: 35 single values followed by three blocks of nine per-position
     * chances.
     */
    public static final int DATA_COUNT = DATA_OVERHOLD_BASE + CELL_SLOTS;

    /** Chances travel as 1/1000ths. */
    public static final int ODDS_SCALE = 1000;

    /**
     * Ticks between unrequested line rescans. Because serverTick decrements after comparing, the
     * actual spacing is 81 ticks, as the timer counts 80 down to 0 before the next scan.
     */
    private static final int LINE_RESCAN_INTERVAL = 80;
    /**
     * Sentinel written to menu data and to NBT when no pulse has completed yet, for both the last
     * outcome and the last action.
     */
    private static final int NO_OUTCOME = -1;

    /** Slots of the old process and gear inventories, remapped on load. */
    private static final int LEGACY_SLOT_TARGET = 0;
    /**
     * Legacy index mapping used only by loadExoticForgeInventory: process slot 0 held the target,
     * process slot 2 held the output, and gear slot 0 held the battery cell.
     */
    private static final int LEGACY_SLOT_OUTPUT = 2;
    private static final int LEGACY_SLOT_BATTERY_CELL = 0;

    /**
     * Held legacy items are checked every 20 game ticks and dropped once a living player is within
     * 16 blocks of the cradle centre.
     */
    private static final long HELD_ITEM_CHECK_INTERVAL = 20L;
    private static final double HELD_ITEM_PLAYER_RANGE = 16.0;

    /**
     * While a pulse resolves nothing can be inserted and only the output can be extracted.
     */
    private final ItemStackHandler items = new ItemStackHandler(SLOT_COUNT) {
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Refuses to hand out the target, glyph or donor while a pulse is in flight, because
            // completePulse reads those slots when the animation ends. The output can still be
            // extracted.
            return pulse != null && slot != SLOT_OUTPUT ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Returning false here also refuses inserts during a pulse, since
            // ItemStackHandler.insertItem consults isItemValid before placing a stack.
            if (pulse != null) {
                return false;
            }
            // Target and donor share one validity rule. The output and any other index accept
            // nothing from outside, so only completePulse fills the output, through
            // setStackInSlot.
            return switch (slot) {
                case SLOT_TARGET, SLOT_DONOR -> RefinementTargets.canPhase(stack);
                case SLOT_GLYPH -> GlyphItem.isGlyph(stack);
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            // The glyph slot stacks up to 64 because each pulse that needs a glyph shrinks it by
            // one. Every other slot holds a single item.
            return slot == SLOT_GLYPH ? 64 : 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // A new target invalidates row-based affix indices, so the live selection is rebuilt
            // from the remembered choice and the definition index returns to the first imprint
            // candidate.
            if (slot == SLOT_TARGET) {
                selection = restoredSelection();
                definitionIndex = 0;
                // Only the server sends the block update. That update makes clients refresh
                // clientTarget through getUpdateTag and handleUpdateTag.
                if (level != null && !level.isClientSide) {
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            if (slot == SLOT_DONOR) {
                // A different donor has a different affix list, so the chosen donor row returns to
                // the first one.
                donorAffixIndex = 0;
            }
            setChanged();
        }
    };

    /** Leftovers from a migrated old inventory, dropped once a player is nearby. */
    private final List<ItemStack> heldItems = new ArrayList<>();

    /**
     * Battery cell bank of nine slots holding one cell each, accepting only battery cells. It is
     * drained by drainCells and exposed to the bottom face through drainedCells.
     */
    private final ItemStackHandler cells = new IdentifyingItemHandler(CELL_SLOTS, this::getLevel) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return BatteryCellItem.isBatteryCell(stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    /** Glyph seats; a seat takes only a glyph whose tier reaches it, and changes rescan the line. */
    private final ItemStackHandler seats = new ItemStackHandler(GLYPH_SEATS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return acceptsSeat(slot, stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1; // One glyph per seat.
        }

        @Override
        protected void onContentsChanged(int slot) {
            // The seats decide openPositions, which the next scan passes to PhaseLine.scan, so any
            // seat change asks serverTick to rescan on its next tick.
            requestLineRescan();
            setChanged();
        }
    };

    /**
     * Internal charge buffer. It accepts FE only while charging a complete line and never gives
     * energy back out.
     */
    private final IEnergyStorage chargeStorage = new ChargeStorage();
    private final EnergyTelemetry energyFlow = new EnergyTelemetry(this::getLevel);
    /**
     * This wrapper is what getEnergyStorage hands out, so external FE reaches chargeStorage
     * through the telemetry. Energy drained from cells bypasses it and is reported with
     * recordInput instead.
     */
    private final IEnergyStorage trackedChargeStorage = energyFlow.track(chargeStorage);

    /**
     * Read-only values for the menu. Every get() recomputes from live state, so a single read can
     * run a recipe lookup, a cost calculation and an odds calculation.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            PhaseArrayRecipe rec = recipe();
            // Indices from 35 upward form three blocks of nine per-position chances: hold, second
            // hold and overhold. Example: index 47 gives position (47 - 35) % 9 + 1 = 4, and since
            // 44 ≤ 47 < 53 it reads the second-hold list.
            if (index >= DATA_HOLD_BASE) {
                int position = (index - DATA_HOLD_BASE) % CELL_SLOTS + 1;
                if (position > lineStats.coilCount()) {
                    return 0; // Position beyond the line.
                }
                List<Double> chances = index >= DATA_OVERHOLD_BASE
                        ? lineStats.overholdChance()
                        : index >= DATA_SECOND_BASE ? lineStats.secondHold() : lineStats.holdChance();
                // The list values are multiplied by 1000 / 100, which is ten, so a stored 87.5
                // reads as 875.
                return (int) Math.round(chances.get(position - 1) * ODDS_SCALE / 100.0);
            }
            return switch (index) {
                case DATA_STATUS -> status(rec);
                case DATA_FORMED -> line.complete() ? 1 : 0;
                case DATA_COIL_COUNT -> line.coilCount();
                case DATA_USABLE_COILS -> line.usableCoils();
                case DATA_ACTION -> action.ordinal();
                case DATA_SELECTION -> PhaseCradleMenu.selectionCode(selection);
                case DATA_DEFINITION -> definitionIndex;
                case DATA_DONOR_AFFIX -> donorAffixIndex;
                case DATA_CHARGE_LOW -> (int) charge;
                case DATA_CHARGE_HIGH -> (int) (charge >>> 32);
                case DATA_COST_LOW -> (int) cost(rec);
                case DATA_COST_HIGH -> (int) (cost(rec) >>> 32);
                case DATA_CHARGE_RATE -> chargeRate();
                case DATA_LAST_INPUT -> energyFlow.lastInput();
                case DATA_LAST_OUTCOME -> lastOutcome == null ? NO_OUTCOME : lastOutcome.ordinal();
                case DATA_LAST_HELD -> lastHeld;
                case DATA_LAST_SLIPPED -> lastSlipped;
                // Strain is read from the target item on each request rather than cached, so it
                // follows whatever stack is currently in the target slot.
                case DATA_STRAIN -> PhaseStrain.get(targetStack());
                case DATA_RP_COST -> rec == null ? 0 : rec.refinementPotentialCost();
                case DATA_GLYPH_TIER -> rec == null ? 0 : rec.glyphTier();
                case DATA_REQUIRED_COILS -> rec == null ? 0 : rec.coils();
                // Each of the five odds readouts calls odds(rec) again, and thousandths scales the
                // resulting fraction to the 1/1000 units the menu expects.
                case DATA_ODDS_SUCCESS -> thousandths(odds(rec).success());
                case DATA_ODDS_OVERHOLD -> thousandths(odds(rec).overhold());
                case DATA_ODDS_PARTIAL -> thousandths(odds(rec).partial());
                case DATA_ODDS_MISS -> thousandths(odds(rec).miss());
                case DATA_ODDS_FRACTURE -> thousandths(odds(rec).fracture());
                case DATA_PARTIAL_WINDOW -> lineStats.partialWindow();
                case DATA_STRAIN_TOLERANCE -> lineStats.strainTolerance();
                case DATA_CHARGING -> charging ? 1 : 0;
                // Pulse readouts rebuild the animation frame from the stored pulse and pulseTick,
                // so the menu follows the server's tick counter. Between pulses the stage reads
                // -1, and lit and flashing read 0.
                case DATA_PULSE_STAGE -> pulse == null
                        ? -1 : PhasePulseSequence.frame(pulse, pulseTick).stage().ordinal();
                case DATA_PULSE_LIT -> pulse == null ? 0 : PhasePulseSequence.frame(pulse, pulseTick).lit();
                case DATA_PULSE_FLASHING -> pulse == null ? 0 : PhasePulseSequence.frame(pulse, pulseTick).flashing();
                case DATA_LAST_ACTION -> lastAction == null ? NO_OUTCOME : lastAction.ordinal();
                case DATA_CAPACITY_LOW -> (int) lineStats.chargeCapacity();
                case DATA_CAPACITY_HIGH -> (int) (lineStats.chargeCapacity() >>> 32);
                default -> 0;
            };
        }

        /** Read-only. */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    /**
     * Latest scan result. It starts as PhaseLine.Scan.none() and is replaced as a whole by
     * scanLine or clearFormedMembers, never edited in place.
     */
    private PhaseLine.Scan line = PhaseLine.Scan.none();
    /** Line modifiers, recomputed with each scan. */
    private PhaseLineStats lineStats = PhaseLineStats.empty();
    /**
     * Positions this cradle has marked as formed. scanLine compares each new scan against this
     * set, so only members that joined or left the line get block updates.
     */
    private final Set<BlockPos> formedMembers = new HashSet<>();
    /**
     * Starts true so the first server tick scans at once. loadAdditional, seat changes and
     * requestLineRescan set it again.
     */
    private boolean lineRescanRequested = true;
    private int lineRescanTimer;
    /**
     * FE collected toward the next pulse. fire subtracts the pulse cost from it and may refund
     * part of that cost.
     */
    private long charge;
    private boolean charging;
    /**
     * Game tick that the input counter belongs to. inputThisTick counts FE accepted during that
     * tick, so cells and external FE together stay under chargeRate per tick.
     */
    private long inputWindowTick = Long.MIN_VALUE;
    private int inputThisTick;
    /**
     * REFORGE is also the action actionByName falls back to when a saved name matches no action.
     */
    private PhaseArrayAction action = PhaseArrayAction.REFORGE;
    private RefinementSelection selection = RefinementSelection.none();
    /**
     * The choice as the player made it, kept across target swaps: the live selection is
     * recomputed against whatever is in the slot.
     */
    private RefinementSelection rememberedSelection = RefinementSelection.none();
    /**
     * Affix id of the remembered existing-modifier choice. It is the empty string whenever the
     * remembered choice is not an existing modifier.
     */
    private String rememberedAffix = "";
    /**
     * Row in imprintCandidates(). hasSelection requires it to be inside the list, and apply clamps
     * it to the last row.
     */
    private int definitionIndex;
    private int donorAffixIndex;
    private PhasePulse.Outcome lastOutcome;
    /** The action of the last completed pulse. */
    private PhaseArrayAction lastAction;
    /**
     * Held count and slipped position of the last completed pulse, copied from its result for the
     * menu readouts.
     */
    private int lastHeld;
    private int lastSlipped;
    /** In-flight pulse; its outcome was rolled at launch and is applied on completion. */
    private PhasePulse.Result pulse;
    /**
     * Recipe captured when the pulse fires, so slot changes during the animation cannot change
     * what is applied. After a reload it is null until tickPulse looks it up again.
     */
    private PhaseArrayRecipe pulseRecipe;
    private int pulseTick;
    /**
     * Last charge level written to the emitter. The value -1 forces the next showCharge to write,
     * which is why scanLine resets it when the emitter may have moved.
     */
    private int shownChargeLevel = -1;
    /** Client mirror of the target, received through the block-entity update tag. */
    private ItemStack clientTarget = ItemStack.EMPTY;

    /**
     * Uses the EXOTIC_AFFIX_FORGE block-entity type registration.
     */
    public PhaseCradleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EXOTIC_AFFIX_FORGE.get(), pos, state);
    }

    /**
     * Only raises the flag; the scan itself runs on the next server tick.
     */
    public void requestLineRescan() {
        lineRescanRequested = true;
    }

    public boolean isLineFormed() {
        return line.complete();
    }

    public int lineCoilCount() {
        return line.coilCount();
    }

    public int usableCoils() {
        return line.usableCoils();
    }

    public Direction lineAxis() {
        return line.axis();
    }

    public PhaseLine.Scan lineScan() {
        return line;
    }

    /** Line modifiers (recomputed with the scan; empty when no line is formed). */
    public PhaseLineStats lineStats() {
        return lineStats;
    }

    /** Only a complete line owns its members. */
    public boolean ownsMember(BlockPos pos) {
        // The formed set can hold stale positions while the line is broken, so membership counts
        // only while the line is complete.
        return line.complete() && formedMembers.contains(pos);
    }

    /** The cradle whose formed line currently contains this coil or emitter. */
    public static Optional<PhaseCradleBlockEntity> cradleForMember(Level level, BlockPos member) {
        // Walks the four horizontal directions out to ten blocks and returns the first cradle that
        // claims the member. With several cradles in range, the search order decides: directions
        // in plane order, nearest distance first.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int distance = 1; distance <= 10; distance++) {
                if (level.getBlockEntity(member.relative(direction, distance)) instanceof
                        PhaseCradleBlockEntity cradle && cradle.ownsMember(member)) {
                    return Optional.of(cradle);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Refreshes the line: stores the new scan and its stats, updates formed flags on members that
     * joined or left, shows position tiers, turns the cradle along the axis and stops charging
     * when the line is broken.
     */
    private void scanLine() {
        if (level == null) {
            return;
        }
        // The flag is cleared before scanning, so a request raised while the scan runs survives
        // for the next tick.
        lineRescanRequested = false;
        // Makes showCharge rewrite the emitter's charge level, since the emitter found by this
        // scan may differ from the last one.
        shownChargeLevel = -1;
        PhaseLine.Scan scanned = PhaseLine.scan(level, worldPosition, openPositions());
        // Only completeness and the two coil counts count as a change for setChanged. A change in
        // line stats alone does not mark the block dirty.
        boolean changed = scanned.complete() != line.complete()
                || scanned.coilCount() != line.coilCount()
                || scanned.usableCoils() != line.usableCoils();
        line = scanned;
        lineStats = scanned.complete() ? readLineStats(scanned) : PhaseLineStats.empty();
        Set<BlockPos> nextMembers = scanned.complete() ? scanned.members() : Set.of();
        // Iterates over a copy because members are removed from formedMembers inside the loop.
        // Members that left are unformed before new ones are formed.
        for (BlockPos old : Set.copyOf(formedMembers)) {
            if (!nextMembers.contains(old)) {
                PhaseLine.setFormed(level, old, false);
                formedMembers.remove(old);
            }
        }
        for (BlockPos member : nextMembers) {
            // add returns false for a member that is already formed, so only newly joined members
            // get a block update.
            if (formedMembers.add(member)) {
                PhaseLine.setFormed(level, member, true, scanned.axis());
            }
        }
        showPositionTiers(scanned);
        // Turn the cradle to face along the line axis.
        BlockState state = getBlockState();
        // FACING is written only when it differs from the axis, which avoids a block update on
        // every scan.
        if (scanned.complete() && state.hasProperty(PhaseCradleBlock.FACING)
                && state.getValue(PhaseCradleBlock.FACING) != scanned.axis()) {
            level.setBlock(worldPosition, state.setValue(PhaseCradleBlock.FACING, scanned.axis()),
                    Block.UPDATE_ALL);
        }
        if (!scanned.complete()) {
            // A broken line stops charging.
            charging = false;
        }
        if (changed) {
            setChanged();
        }
    }

    /** A glyph fits only a seat its tier reaches (slot n needs tier n+1). */
    public static boolean acceptsSeat(int slot, ItemStack stack) {
        // Example: seat index 2 needs a glyph of tier 3 or higher, so a tier 2 glyph is refused
        // there but accepted at index 0 or 1.
        return GlyphItem.isGlyph(stack) && GlyphItem.tier(stack) >= slot + 1;
    }

    public ItemStackHandler getSeats() {
        return seats;
    }

    /**
     * Coil positions opened by the glyph seats: counting stops at the first position whose
     * seat is empty.
     */
    public int openPositions() {
        int open = 0;
        for (int position = 1; position <= CELL_SLOTS; position++) {
            // Each position maps to the seat at index lowestGlyphTier(position) - 1. Counting
            // stops at the first position whose seat is empty, so a gap closes every later
            // position even when higher seats are filled.
            if (seats.getStackInSlot(PhaseArrayRules.lowestGlyphTier(position) - 1).isEmpty()) {
                break;
            }
            open++;
        }
        return open;
    }

    /**
     * Each usable coil shows the glyph tier its line position needs; coils beyond the usable
     * run show tier 0.
     */
    private void showPositionTiers(PhaseLine.Scan scan) {
        if (!scan.complete()) {
            return;
        }
        List<BlockPos> members = scan.coilsFromEmitter();
        for (int position = 1; position <= members.size(); position++) {
            // Positions are 1-based along coilsFromEmitter. Coils within usableCoils show the tier
            // their position needs, and the rest are set to 0.
            int tier = position <= scan.usableCoils() ? PhaseArrayRules.lowestGlyphTier(position) : 0;
            BlockState state = level.getBlockState(members.get(position - 1));
            if (state.hasProperty(PhaseCoilBlock.TIER)
                    && state.getValue(PhaseCoilBlock.TIER) != tier) {
                level.setBlock(members.get(position - 1),
                        state.setValue(PhaseCoilBlock.TIER, tier), Block.UPDATE_CLIENTS);
            }
        }
    }

    private PhaseLineStats readLineStats(PhaseLine.Scan scan) {
        // A missing or different block entity at the emitter or a coil position falls back to the
        // base catalog stats, so a complete line always yields stats.
        MachineStatAccumulator emitter = level.getBlockEntity(scan.emitter()) instanceof
                PhaseEmitterBlockEntity emitterBlock
                ? emitterBlock.effectiveStats() : MachineBaseStatCatalog.phaseEmitter();
        List<MachineStatAccumulator> coils = new ArrayList<>();
        for (BlockPos coilPosition : scan.coilsFromEmitter()) {
            coils.add(level.getBlockEntity(coilPosition) instanceof PhaseCoilBlockEntity coilBlock
                    ? coilBlock.effectiveStats()
                    : MachineBaseStatCatalog.phaseCoil());
        }
        return PhaseLineStats.of(emitter, coils, scan.usableCoils());
    }

    /**
     * Unmarks every formed member and resets the line and its stats to empty. It does not raise
     * the rescan flag, so the next scan comes from the timer or a later request.
     */
    public void clearFormedMembers() {
        if (level == null) {
            return;
        }
        for (BlockPos member : Set.copyOf(formedMembers)) {
            PhaseLine.setFormed(level, member, false);
        }
        formedMembers.clear();
        line = PhaseLine.Scan.none();
        lineStats = PhaseLineStats.empty();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PhaseCradleBlockEntity cradle) {
        // Short-circuit evaluation means the timer is not decremented while a rescan is requested.
        // After each scan the timer restarts at 80.
        if (cradle.lineRescanRequested || cradle.lineRescanTimer-- <= 0) {
            cradle.scanLine();
            cradle.lineRescanTimer = LINE_RESCAN_INTERVAL;
        }
        // Runs before cell draining so that inputThisTick belongs to the current game tick before
        // any energy is counted.
        cradle.rollInputWindow(level.getGameTime());
        if (cradle.charging) {
            cradle.drainCells();
        }
        // A pulse in flight replaces the idle beam. The idle beam only shows on a complete line,
        // every 6 game ticks.
        if (cradle.pulse != null) {
            cradle.tickPulse();
        } else if (cradle.line.complete() && level instanceof ServerLevel server
                && level.getGameTime() % IDLE_PARTICLE_INTERVAL == 0L) {
            cradle.idleBeam(server);
        }
        // Charging sparks are spawned on every other game tick.
        if (cradle.charging && level instanceof ServerLevel server
                && level.getGameTime() % 2L == 0L) {
            cradle.chargeParticles(server);
        }
        cradle.showCharge();
        cradle.releaseHeldItems(level);
    }

    public ItemStack clientTarget() {
        return clientTarget;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The update tag carries only the target stack, which is all the client mirror needs.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("Target", targetStack().saveOptional(registries));
        return tag;
    }

    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        clientTarget = ItemStack.parseOptional(registries, tag.getCompound("Target"));
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt,
            HolderLookup.Provider registries) {
        // Block updates carry the same tag as getUpdateTag, so they are read the same way.
        handleUpdateTag(pkt.getTag(), registries);
    }

    /** Only the bottom face exposes the cells, and only drained ones can be pulled out. */
    public IItemHandler getItemHandler(Direction side) {
        // Every other side gets null, so only the bottom face exposes the cell bank.
        return side == Direction.DOWN ? drainedCells : null;
    }

    private final IItemHandler drainedCells = new IItemHandler() {
        @Override
        public int getSlots() {
            return CELL_SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return cells.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Handing back the whole stack refuses every insert through this view.
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack cell = cells.getStackInSlot(slot);
            // Only cells with no stored energy can be pulled, so automation cannot take a cell
            // that still holds charge.
            if (!cell.isEmpty() && BatteryCellItem.energyStored(cell) <= 0) {
                return cells.extractItem(slot, amount, simulate);
            }
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };

    /**
     * Splits charge into four levels relative to the pulse cost. Example: cost 8000 and charge
     * 2500 give ceil(2500 * 4 / 8000) = ceil(1.25) = 2. Any positive charge shows at least 1, and
     * charge at or above cost shows 4.
     */
    private int chargeLevel() {
        long cost = cost(recipe());
        if (cost <= 0L || charge <= 0L) {
            return 0;
        }
        return (int) Math.min(4.0, Math.ceil(charge * 4.0 / cost));
    }

    /** The emitter's indicator: four levels filling with the charge. */
    private void showCharge() {
        int quarters = chargeLevel();
        // Skips the work when the level is unchanged or no emitter is known, so the emitter block
        // is written only when the level changes.
        if (quarters == shownChargeLevel || line.emitter() == null) {
            return;
        }
        shownChargeLevel = quarters;
        BlockState state = level.getBlockState(line.emitter());
        if (state.hasProperty(PhaseEmitterBlock.CHARGE)
                && state.getValue(PhaseEmitterBlock.CHARGE) != quarters) {
            level.setBlock(line.emitter(),
                    state.setValue(PhaseEmitterBlock.CHARGE, quarters), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Picks a random point on a ring 1.1 to 1.7 blocks from the cradle centre. With a count of 0,
     * sendParticles treats the offset arguments as a motion vector, here pointing back toward the
     * centre.
     */
    private void chargeParticles(ServerLevel server) {
        double angle = server.random.nextDouble() * Math.PI * 2;
        double radius = 1.1 + server.random.nextDouble() * 0.6;
        double x = worldPosition.getX() + 0.5 + Math.cos(angle) * radius;
        double z = worldPosition.getZ() + 0.5 + Math.sin(angle) * radius;
        double y = worldPosition.getY() + 1.1 + server.random.nextDouble() * 0.4;
        // Sparks drifting inward toward the cradle.
        server.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 0,
                -Math.cos(angle) * 0.08, -0.02, -Math.sin(angle) * 0.08, 1.0);
    }

    /** Particle burst above the cradle for the pulse outcome. */
    private void outcomeParticles(PhasePulse.Outcome outcome) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        double x = worldPosition.getX() + 0.5;
        double y = worldPosition.getY() + 1.0;
        double z = worldPosition.getZ() + 0.5;
        // Each outcome gets its own burst: fireworks for success, a larger burst plus a flash for
        // overhold, sparks for partial, smoke for a miss, and crits with large smoke for a
        // fracture.
        switch (outcome) {
            case SUCCESS -> server.sendParticles(ParticleTypes.FIREWORK,
                    x, y, z, 24, 0.2, 0.1, 0.2, 0.08);
            case OVERHOLD -> {
                server.sendParticles(ParticleTypes.FIREWORK,
                        x, y, z, 48, 0.25, 0.15, 0.25, 0.12);
                server.sendParticles(ParticleTypes.FLASH, x, y + 0.2, z, 1, 0, 0, 0, 0);
            }
            case PARTIAL -> server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    x, y, z, 16, 0.3, 0.1, 0.3, 0.05);
            case MISS -> server.sendParticles(ParticleTypes.SMOKE,
                    x, y, z, 10, 0.2, 0.1, 0.2, 0.01);
            case FRACTURE -> {
                server.sendParticles(ParticleTypes.CRIT,
                        x, y, z, 20, 0.3, 0.2, 0.3, 0.2);
                server.sendParticles(ParticleTypes.LARGE_SMOKE,
                        x, y, z, 8, 0.2, 0.1, 0.2, 0.02);
            }
        }
    }

    /** Dust colours for a slipping coil: red when the slip counts, amber when it is harmless. */
    private static final DustParticleOptions FAILED_SLIP = new DustParticleOptions(
            new Vector3f(0.82F, 0.28F, 0.23F), 1.2F);
    private static final DustParticleOptions HARMLESS_SLIP = new DustParticleOptions(
            new Vector3f(0.89F, 0.64F, 0.23F), 1.2F);

    private static final int IDLE_PARTICLE_INTERVAL = 6;

    /** Beam height above the block's base. */
    private static final double BEAM_HEIGHT = 0.546875;

    /**
     * Places one glow particle at a random point along the emitter and its coils, drifting away
     * from the emitter along the line axis.
     */
    private void idleBeam(ServerLevel server) {
        List<BlockPos> members = line.coilsFromEmitter();
        if (members.isEmpty() || line.emitter() == null) {
            return;
        }
        Direction toward = line.axis().getOpposite();
        BlockPos emitter = line.emitter();
        double length = members.size() + 1; // From the emitter down the line.
        double at = server.random.nextDouble() * length;
        double x = emitter.getX() + 0.5 + toward.getStepX() * at;
        double z = emitter.getZ() + 0.5 + toward.getStepZ() * at;
        server.sendParticles(ParticleTypes.GLOW, x, emitter.getY() + BEAM_HEIGHT, z,
                0, toward.getStepX() * 0.03, 0.0, toward.getStepZ() * 0.03, 1.0);
    }

    /** Beam along the lit part of the line, flares on lit coils and a burst on the slipping coil. */
    private void pulseBeam(ServerLevel server, PhasePulseSequence.Frame frame) {
        if (line.emitter() == null) {
            return;
        }
        Direction toward = line.axis().getOpposite();
        BlockPos emitter = line.emitter();
        // Reach covers the lit coils plus half a block toward a flashing coil. Math.max keeps the
        // random span at least half a block when nothing is lit.
        double reach = frame.lit() + (frame.flashing() > 0 ? 0.5 : 0.0);
        for (int packet = 0; packet < 5; packet++) {
            double at = server.random.nextDouble() * Math.max(0.5, reach);
            double x = emitter.getX() + 0.5 + toward.getStepX() * at;
            double z = emitter.getZ() + 0.5 + toward.getStepZ() * at;
            server.sendParticles(ParticleTypes.END_ROD,
                    x, emitter.getY() + BEAM_HEIGHT, z, 0, toward.getStepX() * 0.12, 0.0, toward.getStepZ() * 0.12, 1.0);
        }
        // Lit coils flare.
        List<BlockPos> members = line.coilsFromEmitter();
        for (int position = 1; position <= Math.min(frame.lit(), members.size()); position++) {
            BlockPos coil = members.get(position - 1);
            double angle = server.random.nextDouble() * Math.PI * 2;
            double radius = 0.28;
            // The flare ring is offset only across the axis: a line running along X moves in z,
            // and a line running along Z moves in x. Each ring therefore stands perpendicular to
            // the line.
            double dx = toward.getStepX() == 0 ? Math.cos(angle) * radius : 0.0;
            double dz = toward.getStepZ() == 0 ? Math.cos(angle) * radius : 0.0;
            server.sendParticles(ParticleTypes.GLOW,
                    coil.getX() + 0.5 + dx, coil.getY() + BEAM_HEIGHT + Math.sin(angle) * radius,
                    coil.getZ() + 0.5 + dz, 1, 0.0, 0.0, 0.0, 0.0);
        }
        if (frame.flashing() > 0) {
            // The flashing value is a 1-based line position, hence the -1 when indexing the coil
            // list.
            BlockPos flashing = line.coilsFromEmitter().get(frame.flashing() - 1);
            boolean harmless = harmlessSlip(frame.flashing());
            server.sendParticles(harmless ? HARMLESS_SLIP : FAILED_SLIP,
                    flashing.getX() + 0.5, flashing.getY() + BEAM_HEIGHT, flashing.getZ() + 0.5,
                    6, 0.3, 0.3, 0.3, 0.0);
            if (!harmless) {
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        flashing.getX() + 0.5, flashing.getY() + BEAM_HEIGHT, flashing.getZ() + 0.5,
                        6, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    public boolean isPulsing() {
        return pulse != null;
    }

    private void tickPulse() {
        // A reloaded pulse comes back with its result but no recipe, so the recipe is looked up
        // again for the current action.
        if (pulseRecipe == null) {
            pulseRecipe = recipeFor(action); // Reloads restore the action, not the recipe.
        }
        PhasePulseSequence.Frame frame = PhasePulseSequence.frame(pulse, pulseTick);
        // When the sequence is done, the line is switched off before the result is applied.
        if (frame.done()) {
            lightLine(null);
            completePulse();
            return;
        }
        // engagingOn gives the coil position that engages on this tick, or 0 when none does. The
        // slip flag compares that position with the pulse's slipped position.
        int engaging = PhasePulseSequence.engagingOn(pulse, pulseTick);
        if (engaging > 0) {
            playEngage(engaging, engaging == pulse.slippedPosition(), harmlessSlip(engaging));
        }
        lightLine(frame);
        if (level instanceof ServerLevel server) {
            pulseBeam(server, frame);
        }
        // Advances only after the frame is shown, so frame 0 is the first one displayed.
        pulseTick++;
    }

    /**
     * Coils up to the lit count, and the flashing coil, are active; the rest are not.
     * A null frame turns the whole line off.
     */
    private void lightLine(PhasePulseSequence.Frame frame) {
        if (level == null) {
            return;
        }
        List<BlockPos> members = line.coilsFromEmitter();
        for (int position = 1; position <= members.size(); position++) {
            // The flashing coil can lie beyond the lit run, so it is switched on on its own.
            boolean lit = frame != null
                    && (position <= frame.lit() || position == frame.flashing());
            setMemberActive(members.get(position - 1), lit);
        }
        if (line.emitter() != null) {
            setMemberActive(line.emitter(), frame != null); // Active while the pulse runs.
        }
    }

    private void setMemberActive(BlockPos pos, boolean active) {
        BlockState state = level.getBlockState(pos);
        if (state.hasProperty(BaseMachineBlock.ACTIVE)
                && state.getValue(BaseMachineBlock.ACTIVE) != active) {
            BaseMachineBlock.setActive(level, pos, state, active);
        }
    }

    /** A slip past the recipe's required coils is harmless. */
    private boolean harmlessSlip(int position) {
        // Example: with a recipe needing 4 coils, a slip at position 5 is harmless and a slip at
        // position 3 is not. With no recipe known, no slip is treated as harmless.
        return pulseRecipe != null && position > pulseRecipe.coils();
    }

    private void playEngage(int position, boolean slips, boolean harmless) {
        // Three sounds: a resonance for a harmless slip, a deactivation for a slip that counts,
        // and a chime pitched by position for a coil that holds.
        if (slips && harmless) {
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.BLOCKS, 0.8F, 0.8F);
        } else if (slips) {
            level.playSound(null, worldPosition, SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.BLOCKS, 0.9F, 1.5F);
        } else {
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.BLOCKS, 0.8F, PhasePulseSequence.engagePitch(position));
        }
    }

    private void rollInputWindow(long gameTime) {
        // Resets the per-tick counter the first time a new game tick is seen.
        if (gameTime != inputWindowTick) {
            inputWindowTick = gameTime;
            inputThisTick = 0;
        }
    }

    /**
     * How much more the current tick may accept: nothing unless charging on a complete line,
     * and never more than the remaining cost or the per-tick charge rate.
     */
    private int remainingInput() {
        if (!charging || !line.complete()) {
            return 0;
        }
        // Example: cost 8000, charge 7500, rate 1000 and 200 already taken this tick give min(500,
        // 800) = 500. Negative room, from a charge already at or above the cost, clamps to 0.
        long room = cost(recipe()) - charge;
        long tickRoom = chargeRate() - inputThisTick;
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, Math.min(room, tickRoom)));
    }

    private void addCharge(int amount) {
        // Charge and the per-tick counter move together, so any later source in the same tick sees
        // less room.
        charge += amount;
        inputThisTick += amount;
        setChanged();
    }

    /** Pulls energy from socketed cells up to this tick's remaining input. */
    private void drainCells() {
        // remainingInput is re-evaluated before each slot and again as the extract limit, so the
        // loop stops once the tick's allowance or the pulse cost is met.
        for (int slot = 0; slot < CELL_SLOTS && remainingInput() > 0; slot++) {
            ItemStack stack = cells.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            IEnergyStorage cell = stack.getCapability(Capabilities.EnergyStorage.ITEM);
            if (cell != null) {
                int pulled = cell.extractEnergy(remainingInput(), false);
                if (pulled > 0) {
                    addCharge(pulled);
                    // Cell energy enters through addCharge rather than the tracked storage, so it
                    // is reported to the telemetry here.
                    energyFlow.recordInput(pulled);
                }
            }
        }
    }

    public long charge() {
        return charge;
    }

    /** Per-tick charge rate of the line, which depends on whether any cell is socketed. */
    private int chargeRate() {
        // Looked up fresh on each call, so removing the last cell changes the rate on the next
        // read.
        return lineStats.chargeRate(anyCellSocketed());
    }

    private boolean anyCellSocketed() {
        for (int slot = 0; slot < CELL_SLOTS; slot++) {
            if (BatteryCellItem.isBatteryCell(cells.getStackInSlot(slot))) {
                return true;
            }
        }
        return false;
    }

    public boolean isCharging() {
        return charging;
    }

    // External FE intake, counted by the telemetry.
    public IEnergyStorage getEnergyStorage(Direction side) {
        return trackedChargeStorage;
    }

    /**
     * Charge buffer seen by neighbouring energy handlers. It takes energy only up to
     * remainingInput and never gives any out.
     */
    private final class ChargeStorage implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // A simulated call reports the same amount but changes nothing. Because remainingInput
            // is never negative, accepted stays non-negative for any non-negative request.
            int accepted = Math.min(toReceive, remainingInput());
            if (accepted > 0 && !simulate) {
                addCharge(accepted);
            }
            return Math.max(0, accepted);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            // Clamped because charge is a long and the interface reports ints.
            return (int) Math.min(Integer.MAX_VALUE, charge);
        }

        @Override
        public int getMaxEnergyStored() {
            // Reports at least the current charge, so the stored value never exceeds the maximum
            // even if the line's capacity shrinks.
            return (int) Math.min(Integer.MAX_VALUE, Math.max(charge, lineStats.chargeCapacity()));
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return charging && line.complete();
        }
    }

    public PhaseArrayRecipe recipe() {
        return recipeFor(action);
    }

    /**
     * Looks up the phase-array recipe matching the current target and the given action. Returns
     * null when there is no level or no matching recipe.
     */
    public PhaseArrayRecipe recipeFor(PhaseArrayAction operationAction) {
        if (level == null) {
            return null;
        }
        return level.getRecipeManager().getRecipeFor(ModRecipes.PHASE_ARRAY_TYPE.get(),
                        new PhaseArrayRecipeInput(targetStack(), operationAction), level)
                .map(RecipeHolder::value)
                .orElse(null);
    }

    /** FE per pulse for the current target, reduced by the line's thrift. */
    public long cost(PhaseArrayRecipe recipe) {
        if (recipe == null) {
            return 0L;
        }
        // Example: a base of 10000 FE with 15 thrift costs round(10000 * 0.85) = 8500.
        long base = recipe.feFor(targetStack());
        return Math.round(base * (1.0 - lineStats.feThrift() / 100.0));
    }

    /** Stat-adjusted odds for the live readout; {@link PhasePulse.Odds#NONE} when unformed. */
    private PhasePulse.Odds odds(PhaseArrayRecipe recipe) {
        if (recipe == null || !line.complete()) {
            return PhasePulse.Odds.NONE;
        }
        return PhasePulse.odds(lineStats, recipe.coils(), PhaseStrain.get(targetStack()));
    }

    private static int thousandths(double chance) {
        // Odds arrive as fractions, unlike the percentage chances in menuData, so 0.25 becomes
        // 250.
        return (int) Math.round(chance * ODDS_SCALE);
    }

    public int status() {
        return status(recipe());
    }

    /**
     * Tests requirements in a fixed order and returns the first one that fails: pulse, line,
     * recipe, target, lock, coils, output, empty slot, selection, legality, glyph, refinement
     * potential, then charge. The earliest blocker therefore hides any later ones.
     */
    private int status(PhaseArrayRecipe recipe) {
        if (pulse != null) {
            return STATUS_PULSING;
        }
        if (!line.complete()) {
            return STATUS_NO_LINE;
        }
        if (recipe == null) {
            return STATUS_NO_RECIPE;
        }
        ItemStack target = targetStack();
        if (target.isEmpty()) {
            return STATUS_NO_TARGET;
        }
        if (!RefinementTargets.canPhase(target) || RefinementTargets.isMirrored(target)
                || isLocked(RefinementTargets.storedTraits(target))) {
            return STATUS_LOCKED;
        }
        if (line.usableCoils() < recipe.coils()) {
            return STATUS_NO_COILS;
        }
        // The output slot holds one item, so a finished item must be taken out before the next
        // pulse.
        if (!outputStack().isEmpty()) {
            return STATUS_OUTPUT_FULL;
        }
        // Empty-slot actions need at least one open affix slot, and this is checked before any
        // selection is required.
        if (wantsEmptySlot(recipe.action())
                && !RefinementEngine.hasAnyOpenAffixSlot(RefinementTargets.storedTraits(target))) {
            return STATUS_NO_EMPTY_SLOT;
        }
        if (!hasSelection(recipe.action())) {
            return STATUS_NO_SELECTION;
        }
        if (!operationLegal(recipe)) {
            if (recipe.action() == PhaseArrayAction.GRAFT) {
                return STATUS_DONOR_MISMATCH;
            }
            // A blocked affix gets its own code only for an existing-modifier selection that
            // resolves to an affix. Everything else reports the generic illegal code.
            if (selection.kind() == RefinementSelection.Kind.EXISTING_MODIFIER && selectedAffix() != null) {
                return STATUS_AFFIX_BLOCKED;
            }
            return STATUS_ILLEGAL;
        }
        if (recipe.needsGlyph() && GlyphItem.tier(glyphStack()) < recipe.glyphTier()) {
            return STATUS_NO_GLYPH;
        }
        if (RefinementTargets.storedTraits(target).refinementPotential() < recipe.refinementPotentialCost()) {
            return STATUS_NO_RP;
        }
        // Below cost, the status is charging when the toggle is on and idle otherwise.
        // toggleCharging starts charging only from idle.
        if (charge < cost(recipe)) {
            return charging ? STATUS_CHARGING : STATUS_IDLE;
        }
        return STATUS_READY;
    }

    private static boolean isLocked(MachineTraits traits) {
        // Corrupted traits or UNIQUE rarity lock the target from all actions.
        return traits.isCorrupted() || traits.rarity() == Rarity.UNIQUE;
    }

    /** Why an existing affix cannot take the chosen action. */
    public enum AffixBlock {NONE, AT_MAX, USE_EXALT, NOT_TIER_SIX, NOT_EXOTIC, FIXED, UNTIERED}

    /** The reason the selected affix blocks the action, or NONE. */
    public static AffixBlock affixBlock(
            PhaseArrayAction action,
            ModifierEligibilityProfile profile,
            MachineTraits traits,
            int affixIndex,
            int componentStage
    ) {
        // Only affix-slot modifiers are counted, so affixIndex indexes this filtered list, not the
        // full modifier list.
        List<MachineModifier> affixes = traits.modifiers().stream()
                .filter(modifier -> modifier.slot().isAffix()).toList();
        if (affixIndex < 0 || affixIndex >= affixes.size()) {
            return AffixBlock.NONE; // No affix at this index.
        }
        int tier = affixes.get(affixIndex).tier();
        int cap = MachineTraitRoller.maxUpgradeTier();
        return switch (action) {
            // RESONATE: untiered affixes are blocked, tiers above the cap are at max, and the cap
            // itself needs EXALT. Below the cap, a one-step probe must report a raised tier.
            case RESONATE -> {
                if (tier <= 0) {
                    yield AffixBlock.UNTIERED;
                }
                if (tier > cap) {
                    yield AffixBlock.AT_MAX;
                }
                if (tier == cap) {
                    yield AffixBlock.USE_EXALT; // Only Exalt raises past the cap.
                }
                yield RefinementEngine.phaseRaisedTier(profile, traits, affixIndex, 1, cap) > 0
                        ? AffixBlock.NONE : AffixBlock.AT_MAX;
            }
            // EXALT needs a component stage of at least 8 and an affix exactly at the cap. The
            // one-step probe must land on cap + 1.
            case EXALT -> {
                if (componentStage < 8) {
                    yield AffixBlock.NOT_EXOTIC;
                }
                if (tier <= 0) {
                    yield AffixBlock.UNTIERED;
                }
                if (tier > cap) {
                    yield AffixBlock.AT_MAX;
                }
                if (tier < cap) {
                    yield AffixBlock.NOT_TIER_SIX;
                }
                yield RefinementEngine.phaseRaisedTier(profile, traits, affixIndex, 1, cap + 1) == cap + 1
                        ? AffixBlock.NONE : AffixBlock.AT_MAX;
            }
            // Removal is probed with a fixed-seed random, so the check is repeatable and leaves
            // level.random untouched. A null result means the affix is fixed.
            case EXCISE -> RefinementEngine.phaseRemove(
                    profile, traits, affixIndex, RandomSource.create(0L)) == null
                    ? AffixBlock.FIXED : AffixBlock.NONE;
            default -> AffixBlock.NONE;
        };
    }

    private MachineModifier selectedAffix() {
        List<MachineModifier> affixes = RefinementTargets.storedTraits(targetStack()).modifiers().stream()
                .filter(modifier -> modifier.slot().isAffix())
                .toList();
        int index = selection.affixIndex();
        return index >= 0 && index < affixes.size() ? affixes.get(index) : null;
    }

    private static boolean wantsEmptySlot(PhaseArrayAction action) {
        // The two empty-slot selection kinds are the ones that need an open affix slot on the
        // target.
        return action.selection() == PhaseArrayAction.Selection.EMPTY_SLOT_AND_DEFINITION
                || action.selection() == PhaseArrayAction.Selection.EMPTY_SLOT_AND_DONOR_AFFIX;
    }

    private boolean hasSelection(PhaseArrayAction operationAction) {
        return switch (operationAction.selection()) {
            case NONE -> true;
            case AFFIX -> selection.kind() == RefinementSelection.Kind.EXISTING_MODIFIER;
            // The empty-slot choice must also have a definition index inside the current candidate
            // list.
            case EMPTY_SLOT_AND_DEFINITION ->
                    selection.kind() == RefinementSelection.Kind.EMPTY_SLOT
                            && definitionIndex < imprintCandidates().size();
            case EMPTY_SLOT_AND_DONOR_AFFIX ->
                    selection.kind() == RefinementSelection.Kind.EMPTY_SLOT && donorAffix() != null;
        };
    }

    /**
     * Checks each action against the target's stored traits. RESONATE, EXALT and EXCISE repeat the
     * probes of affixBlock on the selected affix, while the other actions only check that
     * something exists to act on.
     */
    private boolean operationLegal(PhaseArrayRecipe recipe) {
        ItemStack target = targetStack();
        MachineTraits traits = RefinementTargets.storedTraits(target);
        ModifierEligibilityProfile eligibility = RefinementTargets.eligibilityProfile(target);
        return switch (recipe.action()) {
            case RESONATE -> RefinementEngine.phaseRaisedTier(
                    eligibility, traits, selection.affixIndex(), 1, MachineTraitRoller.maxUpgradeTier()) > 0;
            case EXALT -> RefinementTargets.componentStage(target) >= 8
                    && RefinementEngine.phaseRaisedTier(
                    eligibility, traits, selection.affixIndex(), 1, MachineTraitRoller.maxUpgradeTier() + 1)
                    == MachineTraitRoller.maxUpgradeTier() + 1;
            case EXCISE -> RefinementEngine.phaseRemove(
                    eligibility, traits, selection.affixIndex(), RandomSource.create(0L)) != null;
            case REFORGE -> true;
            case ATTUNE -> traits.modifiers().stream()
                    .anyMatch(modifier -> modifier.slot().isAffix());
            case IMPRINT -> !imprintCandidates().isEmpty();
            case TRANSMUTE -> traits.modifiers().stream()
                    .anyMatch(modifier -> modifier.slot().isAffix());
            case TEMPER -> PhaseStrain.get(target) > 0;
            // GRAFT needs a donor affix at the chosen row that phaseCanGraft accepts into the
            // selected empty slot.
            case GRAFT -> donorAffix() != null
                    && RefinementEngine.phaseCanGraft(
                    eligibility, traits, donorAffix(), selection.emptySlot());
        };
    }

    /** Candidates for the current empty-slot selection (empty list otherwise). */
    public List<ModifierDefinition> imprintCandidates() {
        ItemStack target = targetStack();
        if (selection.kind() != RefinementSelection.Kind.EMPTY_SLOT
                || !RefinementTargets.canPhase(target)) {
            return List.of();
        }
        return RefinementEngine.phaseImprintCandidates(RefinementTargets.eligibilityProfile(target),
                RefinementTargets.storedTraits(target), selection.emptySlot());
    }

    public static List<MachineModifier> donorAffixes(ItemStack donor) {
        // Donors that cannot be phased, or are mirrored, offer no affixes.
        if (!RefinementTargets.canPhase(donor) || RefinementTargets.isMirrored(donor)) {
            return List.of();
        }
        return RefinementTargets.storedTraits(donor).modifiers().stream()
                .filter(modifier -> modifier.slot().isAffix())
                .toList();
    }

    private MachineModifier donorAffix() {
        List<MachineModifier> donors = donorAffixes(donorStack());
        // An out-of-range row, for example after swapping in a donor with fewer affixes, gives
        // null, which hasSelection and operationLegal treat as no donor.
        if (donorAffixIndex < 0 || donorAffixIndex >= donors.size()) {
            return null;
        }
        return donors.get(donorAffixIndex);
    }

    public void setAction(PhaseArrayAction action) {
        if (action != this.action) {
            this.action = action;
            // Also turns charging off, so the player has to start charging again for the new
            // action.
            charging = false; // A different action has a different cost.
            setChanged();
        }
    }

    public void setSelection(RefinementSelection selection) {
        // A null selection becomes none. The definition index resets because the candidate list
        // depends on the selected slot.
        this.selection = selection == null ? RefinementSelection.none() : selection;
        this.definitionIndex = 0;
        rememberSelection();
        setChanged();
    }

    /** Remember an affix by its id rather than its list row. */
    private void rememberSelection() {
        // Records both the selection and, for an existing modifier, the affix id, so
        // restoredSelection can find the same affix on another target.
        rememberedSelection = selection;
        MachineModifier affix = selection.kind() == RefinementSelection.Kind.EXISTING_MODIFIER
                ? selectedAffix() : null;
        rememberedAffix = affix == null ? "" : affix.affixId();
    }

    /**
     * Example: the player chose an affix whose id sat in row 2; a new target holding that id in
     * row 0 gets existingModifier(0), and one without it gets none. Empty-slot choices carry over
     * unchanged, and an empty target always gives none.
     */
    private RefinementSelection restoredSelection() {
        if (targetStack().isEmpty()) {
            return RefinementSelection.none();
        }
        return switch (rememberedSelection.kind()) {
            case NONE -> RefinementSelection.none();
            case EMPTY_SLOT -> rememberedSelection;
            case EXISTING_MODIFIER -> {
                List<MachineModifier> affixes = RefinementTargets.storedTraits(targetStack()).modifiers().stream()
                        .filter(modifier -> modifier.slot().isAffix()).toList();
                for (int index = 0; index < affixes.size(); index++) {
                    if (affixes.get(index).affixId().equals(rememberedAffix)) {
                        yield RefinementSelection.existingModifier(index);
                    }
                }
                yield RefinementSelection.none();
            }
        };
    }

    public void setDefinitionIndex(int index) {
        // Negative values clamp to 0. The upper bound is checked where the index is used.
        definitionIndex = Math.max(0, index);
        setChanged();
    }

    public void setDonorAffixIndex(int index) {
        donorAffixIndex = Math.max(0, index);
        setChanged();
    }

    public void toggleCharging() {
        // Turning charging off always works. Turning it on works only from STATUS_IDLE, meaning
        // every requirement except the charge is already met.
        int status = status();
        if (charging) {
            charging = false;
        } else if (status == STATUS_IDLE) {
            charging = true;
        }
        setChanged();
    }

    /**
     * Fires the pulse when ready: rolls the outcome, spends the charge and glyph, and starts
     * the pulse animation; the result is applied when the animation completes.
     */
    public boolean fire() {
        PhaseArrayRecipe recipe = recipe();
        if (level == null || status(recipe) != STATUS_READY) {
            return false;
        }
        ItemStack target = targetStack();
        RandomSource random = level.random;
        int strain = PhaseStrain.get(target);
        // The outcome is rolled here, before any animation, and stored until completePulse applies
        // it.
        PhasePulse.Result result = PhasePulse.resolve(lineStats, recipe.coils(), strain, random);
        long pulseCost = cost(recipe);
        charge -= pulseCost;
        // Misses and partials refund part of the charge.
        boolean disturbed = result.outcome() == PhasePulse.Outcome.MISS
                || result.outcome() == PhasePulse.Outcome.PARTIAL;
        if (disturbed) {
            // Example: a cost of 8000 with 25 recovery refunds round(8000 * 25 / 100) = 2000, so
            // the pulse costs 6000 net.
            charge += Math.round(pulseCost * lineStats.feRecovery() / 100.0);
        }
        // A miss may keep the glyph.
        boolean glyphKept = result.outcome() == PhasePulse.Outcome.MISS
                && random.nextDouble() * 100.0 < lineStats.glyphSalvage();
        // glyphSalvage is a percent chance rolled only on a miss. Example: with salvage 30, a roll
        // under 30 out of 100 keeps the glyph.
        if (recipe.needsGlyph() && !glyphKept) {
            glyphStack().shrink(1);
        }
        // Once pulse is set, the item handler refuses inserts and every extraction except from the
        // output until completePulse clears it.
        pulse = result;
        pulseRecipe = recipe;
        pulseTick = 0;
        charging = false;
        if (result.outcome() == PhasePulse.Outcome.FRACTURE) {
            level.playSound(null, worldPosition, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.0F, 0.6F);
        } else {
            level.playSound(null, worldPosition, SoundEvents.RESPAWN_ANCHOR_CHARGE,
                    SoundSource.BLOCKS, 0.6F, 1.6F);
        }
        setChanged();
        return true;
    }

    private void completePulse() {
        PhasePulse.Result result = pulse;
        PhaseArrayRecipe recipe = pulseRecipe;
        ItemStack target = targetStack();
        RandomSource random = level.random;
        // Cleared first, so even the early return below leaves the cradle free and the main slots
        // unlocked.
        pulse = null;
        pulseRecipe = null;
        // With no target or no recipe, the pulse ends without applying anything and leaves the
        // slots as they are.
        if (target.isEmpty() || recipe == null) {
            setChanged();
            return;
        }
        // Strain is read before the roll below. Example: a strainMercy of 25 spares the increase
        // on a roll under 25 out of 100, so a pulse adds one strain about 75% of the time.
        int strain = PhaseStrain.get(target);
        ItemStack refined = target.copy();
        MachineTraits traits = RefinementTargets.storedTraits(target);
        ModifierEligibilityProfile eligibility = RefinementTargets.eligibilityProfile(target);
        int componentStage = RefinementTargets.modifierRollComponentStage(target);

        // Every pulse adds one strain unless the line's strain mercy spares it.
        int strainAfter = strain + (random.nextDouble() * 100.0 < lineStats.strainMercy() ? 0 : 1);
        // SUCCESS, OVERHOLD and PARTIAL apply the recipe's action. MISS changes only strain, and
        // FRACTURE applies phaseFracture's traits.
        Applied applied = switch (result.outcome()) {
            case SUCCESS, OVERHOLD, PARTIAL -> apply(recipe, result.outcome(), target, traits,
                    eligibility, componentStage, strainAfter, random);
            case MISS -> new Applied(null, false, null, strainAfter);
            case FRACTURE -> new Applied(RefinementEngine.phaseFracture(eligibility, traits, random),
                    false, null, strainAfter);
        };
        // Null traits leave the copied traits as they were, but the new strain is still written
        // below.
        if (applied.traits() != null) {
            RefinementTargets.setTraits(refined, applied.traits());
            if (PhasePulse.spendsRefinementPotential(result.outcome())) {
                // Example: traits holding 10 potential with a cost of 4 leave 6. A negative result
                // is clamped to 0.
                int rp = applied.traits().refinementPotential() - recipe.refinementPotentialCost();
                RefinementTargets.setTraits(refined, withPotential(applied.traits(), Math.max(0, rp)));
            }
        }
        PhaseStrain.set(refined, applied.strain());
        if (BatteryCellItem.isBatteryCell(refined)) {
            // Keep stored energy within a possibly changed capacity.
            BatteryCellItem.clampEnergy(refined, BatteryCellItem.energyCapacity(refined));
        }
        // The output is written before the target is cleared. Clearing the target runs
        // onContentsChanged, which rebuilds the selection against the now empty slot and so gives
        // none.
        items.setStackInSlot(SLOT_OUTPUT, refined);
        items.setStackInSlot(SLOT_TARGET, ItemStack.EMPTY);
        // The donor is either removed, replaced by its stripped copy, or left as it was when
        // neither is set.
        if (applied.consumeDonor()) {
            items.setStackInSlot(SLOT_DONOR, ItemStack.EMPTY);
        } else if (applied.strippedDonor() != null) {
            // The stripped donor returns to the donor slot.
            ItemStack donor = donorStack().copy();
            RefinementTargets.setTraits(donor, applied.strippedDonor());
            items.setStackInSlot(SLOT_DONOR, donor);
        }
        lastOutcome = result.outcome();
        lastAction = recipe.action();
        lastHeld = result.held();
        lastSlipped = result.slippedPosition();
        playOutcome(result.outcome());
        outcomeParticles(result.outcome());
        setChanged();
    }

    /**
     * @param strippedDonor the donor's traits with the grafted affix removed, returned to the
     *                      donor slot; null when the donor is untouched or consumed.
     */
    private record Applied(MachineTraits traits, boolean consumeDonor, MachineTraits strippedDonor, int strain) {
    }

    /**
     * Applies the recipe's action for a landed pulse, shaped by the partial or overhold result.
     * A null traits result leaves the target unchanged.
     */
    private Applied apply(
            PhaseArrayRecipe recipe,
            PhasePulse.Outcome outcome,
            ItemStack target,
            MachineTraits traits,
            ModifierEligibilityProfile eligibility,
            int componentStage,
            int strain,
        RandomSource random
    ) {
        // Only a partial selects the recipe's partial effect, and only an overhold selects its
        // overhold effect. Every other case sees NONE and runs the normal path.
        boolean fails = outcome == PhasePulse.Outcome.PARTIAL;
        boolean excels = outcome == PhasePulse.Outcome.OVERHOLD;
        PhaseOutcome.Partial partial = fails ? recipe.partial() : PhaseOutcome.Partial.NONE;
        PhaseOutcome.Overhold overhold = excels ? recipe.overhold() : PhaseOutcome.Overhold.NONE;
        int selected = selection.affixIndex();
        return switch (recipe.action()) {
            // RESONATE: a REROLL_SELECTED_VALUE partial rerolls the value. Otherwise the tier
            // rises by 2 on a TWO_TIERS overhold and by 1 otherwise, up to the cap.
            case RESONATE -> new Applied(partial == PhaseOutcome.Partial.REROLL_SELECTED_VALUE
                    ? RefinementEngine.phaseRerollValue(eligibility, traits, selected, random)
                    : RefinementEngine.phaseRaiseTier(eligibility, traits, selected,
                    overhold == PhaseOutcome.Overhold.TWO_TIERS ? 2 : 1,
                    MachineTraitRoller.maxUpgradeTier(), random), false, null, strain);
            case EXALT -> new Applied(partial == PhaseOutcome.Partial.REROLL_SELECTED_VALUE
                    ? RefinementEngine.phaseRerollValue(eligibility, traits, selected, random)
                    : RefinementEngine.phaseRaiseTier(eligibility, traits, selected, 1,
                    MachineTraitRoller.maxUpgradeTier() + 1, random), false, null,
                    strain);
            // EXCISE: a REMOVE_RANDOM partial passes -1 instead of the selected row. A
            // REMOVE_STRAIN overhold takes one strain off, never below 0.
            case EXCISE -> new Applied(RefinementEngine.phaseRemove(eligibility, traits,
                    partial == PhaseOutcome.Partial.REMOVE_RANDOM ? -1 : selected, random), false, null,
                    overhold == PhaseOutcome.Overhold.REMOVE_STRAIN ? Math.max(0, strain - 1) : strain);
            case REFORGE -> {
                if (partial == PhaseOutcome.Partial.REROLL_AFFIXES) {
                    yield new Applied(RefinementEngine.phaseRerollAffixes(
                            eligibility, traits, componentStage, random), false, null, strain);
                }
                // A failed reforge yields null traits, which leaves the target's traits as they
                // were.
                RefinementResult first = RefinementEngine.reforgeTarget(target, random);
                MachineTraits rolled = first.traits();
                if (overhold == PhaseOutcome.Overhold.BEST_OF_TWO_RARITY) {
                    // Keep the rarer of two reforges.
                    MachineTraits second = RefinementEngine.reforgeTarget(target, random).traits();
                    // Compares rarity ordinals and keeps the first roll on a tie.
                    rolled = second.rarity().ordinal() > rolled.rarity().ordinal() ? second : rolled;
                }
                yield new Applied(first.success() ? rolled : null, false, null, strain);
            }
            case ATTUNE -> new Applied(partial == PhaseOutcome.Partial.REROLL_ONE_VALUE
                    ? RefinementEngine.phaseRerollValue(eligibility, traits, -1, random)
                    : RefinementEngine.phaseRerollValues(
                    eligibility, traits, overhold == PhaseOutcome.Overhold.BEST_OF_TWO_VALUES, random),
                    false, null, strain);
            case IMPRINT -> {
                List<ModifierDefinition> definitions = imprintCandidates();
                // The definition index is clamped to the last candidate.
                ModifierDefinition pick = definitions.get(Math.min(definitionIndex, definitions.size() - 1));
                yield new Applied(RefinementEngine.phaseAdd(eligibility, traits, selection.emptySlot(),
                        pick, componentStage, overhold == PhaseOutcome.Overhold.BEST_OF_TWO_TIERS,
                        partial == PhaseOutcome.Partial.ADD_RANDOM_OF_FAMILY, random), false, null,
                        strain);
            }
            case TRANSMUTE -> new Applied(RefinementEngine.phaseTransmute(eligibility, traits, selected,
                    overhold == PhaseOutcome.Overhold.KEEP_VALUE_QUALITY && !fails,
                    random), false, null, strain);
            // TEMPER keeps the traits and sets strain to 0, or on a HALVE_STRAIN partial halves
            // the already raised strain. Example: a strain of 5 becomes 2 by integer division.
            case TEMPER -> new Applied(traits, false, null,
                    partial == PhaseOutcome.Partial.HALVE_STRAIN ? strain / 2 : 0);
            case GRAFT -> {
                MachineModifier donor = donorAffix();
                MachineTraits grafted = RefinementEngine.phaseGraft(eligibility, traits, donor,
                        selection.emptySlot(), partial == PhaseOutcome.Partial.DONOR_TIER_DOWN, random);
                // A refused graft leaves both target and donor untouched.
                if (grafted == null) {
                    yield new Applied(null, false, null, strain);
                }
                if (!PhasePulse.graftConsumesDonor(outcome, recipe.overhold())) {
                    // The donor survives with the grafted affix removed; it is consumed only if
                    // that removal is not possible.
                    MachineTraits stripped = RefinementEngine.phaseRemove(
                            RefinementTargets.eligibilityProfile(donorStack()),
                            RefinementTargets.storedTraits(donorStack()), donorAffixIndex, random);
                    // The donor is consumed only when stripping the grafted affix from it fails.
                    yield new Applied(grafted, stripped == null, stripped, strain);
                }
                yield new Applied(grafted, true, null, strain);
            }
        };
    }

    private static MachineTraits withPotential(MachineTraits traits, int potential) {
        // Rebuilds the traits with every field kept except refinement potential.
        return new MachineTraits(traits.rarity(), potential, traits.modifiers(),
                traits.behaviors(), traits.corruption(), traits.retired());
    }

    private void playOutcome(PhasePulse.Outcome outcome) {
        if (level == null) {
            return;
        }
        switch (outcome) {
            case SUCCESS, OVERHOLD ->
                    level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.8F, 1.2F);
            case PARTIAL ->
                    level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.6F, 0.8F);
            case MISS ->
                    level.playSound(null, worldPosition, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.8F, 0.9F);
            case FRACTURE ->
                    level.playSound(null, worldPosition, SoundEvents.ITEM_BREAK, SoundSource.BLOCKS, 1.0F, 0.7F);
        }
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public ItemStackHandler getCells() {
        return cells;
    }

    public ItemStack targetStack() {
        return items.getStackInSlot(SLOT_TARGET);
    }

    public ItemStack glyphStack() {
        return items.getStackInSlot(SLOT_GLYPH);
    }

    public ItemStack donorStack() {
        return items.getStackInSlot(SLOT_DONOR);
    }

    public ItemStack outputStack() {
        return items.getStackInSlot(SLOT_OUTPUT);
    }

    public PhaseArrayAction action() {
        return action;
    }

    public RefinementSelection selection() {
        return selection;
    }

    public ContainerData getMenuData() {
        return menuData;
    }

    public void dropInventory(Level level) {
        // Drops the main slots, cells, seats and held items in that order. Each slot's stack is
        // copied before the slot is cleared.
        for (int slot = 0; slot < items.getSlots(); slot++) {
            dropSlot(level, items, slot);
        }
        for (int slot = 0; slot < cells.getSlots(); slot++) {
            dropSlot(level, cells, slot);
        }
        for (int slot = 0; slot < seats.getSlots(); slot++) {
            dropSlot(level, seats, slot);
        }
        dropHeldItems(level);
    }

    private void dropSlot(Level level, ItemStackHandler inventory, int slot) {
        ItemStack stack = inventory.getStackInSlot(slot);
        if (!stack.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), stack.copy());
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.cyvazo.exotic_affix_forge");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PhaseCradleMenu(containerId, playerInventory, this, menuData);
    }

    public void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf output) {
        // Writes only the block position into the buffer sent when the menu opens.
        output.writeBlockPos(worldPosition);
    }

    @Override
    public MachineInfoSnapshot machineInfo() {
        PhaseArrayRecipe recipe = recipe();
        int status = status(recipe);
        // Runnable covers ready, charging and pulsing. The active flag is the charging toggle or a
        // running pulse.
        boolean runnable = status == STATUS_READY
            || status == STATUS_CHARGING || status == STATUS_PULSING;
        AdjacentEnergyConnector.Info connector = AdjacentEnergyConnector.forSink(level, worldPosition);
        // Demand is reported only while charging, as the per-tick charge rate.
        int operationDemand = status == STATUS_CHARGING ? chargeRate() : 0;
        boolean batteryCellInstalled = anyCellSocketed();
        return MachineInfoSnapshot.builder("phase_cradle")
                .state(MachineInfoSnapshot.workState(runnable, charging || status == STATUS_PULSING,
                    status == STATUS_NO_TARGET
                        || status == STATUS_NO_GLYPH),
                    MachineInfoSnapshot.BlockedReason.NONE)
                .status(status == STATUS_NO_LINE ? missingKey() : statusKey(status),
                    status == STATUS_NO_LINE
                        ? missingArg()
                        : statusArgs(status, recipe))
                .note("cyvazo.phase_cradle.jade.operation", action.translationKey())
                .energy(charge, cost(recipe), -operationDemand)
                .energyTelemetry(energyFlow.lastInput(), energyFlow.lastOutput(),
                connector.transferRate(), AdjacentEnergyConnector.inputBottleneck(connector, operationDemand))
                .gear(batteryCellInstalled ? MachineInfoSnapshot.GearSummary.BATTERY_CELL_INSTALLED
                    : MachineInfoSnapshot.GearSummary.NONE).build();
    }

    private String missingKey() {
        // With fewer than three coils, the key depends on whether an emitter was found. Otherwise
        // the missing part is reported as the emitter.
        if (line.coilCount() < 3) {
            return line.emitter() == null
                    ? "cyvazo.phase_cradle.status.no_line.coil"
                    : "cyvazo.phase_cradle.status.no_line.short";
        }
        return "cyvazo.phase_cradle.status.no_line.emitter";
    }

    private Object[] missingArg() {
        boolean emitterTooClose = line.coilCount() < 3 && line.emitter() != null;
        // Example: 2 coils with an emitter found give 2, while 4 coils on an incomplete line give
        // 5.
        return new Object[]{emitterTooClose ? line.coilCount() : line.coilCount() + 1};
    }

    private Object[] statusArgs(int status, PhaseArrayRecipe recipe) {
        // Only the listed codes carry format arguments; every other code gets an empty array.
        return switch (status) {
            case STATUS_NO_COILS -> new Object[]{recipe == null ? 0 : recipe.coils(), line.usableCoils()};
            case STATUS_NO_GLYPH -> new Object[]{GlyphItem.numeral(recipe == null ? 0 : recipe.glyphTier())};
            case STATUS_NO_RP -> new Object[]{
                    recipe == null ? 0 : recipe.refinementPotentialCost(),
                    RefinementTargets.storedTraits(targetStack()).refinementPotential()
            };
            case STATUS_AFFIX_BLOCKED -> {
                MachineModifier affix = selectedAffix();
                yield affix == null ? new Object[0]
                        : new Object[]{MachineModifierText.displayName(affix).getString(), affix.tier()};
            }
            default -> new Object[0];
        };
    }

    public static String statusKey(int status) {
        // STATUS_IDLE and any unknown code both map to the idle key.
        String name = switch (status) {
            case STATUS_NO_LINE -> "no_line";
            case STATUS_NO_RECIPE -> "no_recipe";
            case STATUS_NO_TARGET -> "no_target";
            case STATUS_LOCKED -> "locked";
            case STATUS_NO_COILS -> "no_coils";
            case STATUS_OUTPUT_FULL -> "output_full";
            case STATUS_NO_SELECTION -> "no_selection";
            case STATUS_ILLEGAL -> "illegal";
            case STATUS_NO_GLYPH -> "no_glyph";
            case STATUS_NO_RP -> "no_rp";
            case STATUS_CHARGING -> "charging";
            case STATUS_READY -> "ready";
            case STATUS_PULSING -> "pulsing";
            case STATUS_DONOR_MISMATCH -> "donor_mismatch";
            case STATUS_NO_EMPTY_SLOT -> "no_empty_slot";
            case STATUS_AFFIX_BLOCKED -> "affix_blocked";
            default -> "idle";
        };
        return "cyvazo.phase_cradle.status." + name;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
        tag.put("Cells", cells.serializeNBT(registries));
        tag.put("Seats", seats.serializeNBT(registries));
        tag.putLong("Charge", charge);
        tag.putBoolean("Charging", charging);
        tag.putString("Action", action.getSerializedName());
        tag.putString("SelectionKind", selection.kind().name());
        tag.putInt("SelectionAffix", selection.affixIndex());
        tag.putString("SelectionSlot", selection.emptySlot().name());
        tag.putInt("DefinitionIndex", definitionIndex);
        tag.putInt("DonorAffixIndex", donorAffixIndex);
        tag.putInt("LastOutcome", lastOutcome == null ? NO_OUTCOME : lastOutcome.ordinal());
        tag.putInt("LastHeld", lastHeld);
        tag.putString("LastAction",
                lastAction == null ? "" : lastAction.getSerializedName());
        tag.putInt("LastSlipped", lastSlipped);
        if (!heldItems.isEmpty()) {
            ListTag saved = new ListTag();
            heldItems.forEach(item -> saved.add(item.save(registries)));
            tag.put("HeldItems", saved);
        }
        // A pulse in flight is saved as its outcome, held count and slipped position. pulseTick is
        // not saved.
        if (pulse != null) {
            tag.putInt("PulseOutcome", pulse.outcome().ordinal());
            tag.putInt("PulseHeld", pulse.held());
            tag.putInt("PulseSlipped", pulse.slippedPosition());
            tag.putString("PulseAction",
                    pulseRecipe == null ? action.getSerializedName() : pulseRecipe.action().getSerializedName());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Forces a fresh scan on the next tick, since the line state itself is not saved.
        lineRescanRequested = true;
        // The saved ordinal is clamped into the enum's range before the result is rebuilt.
        if (tag.contains("PulseOutcome")) {
            int saved = tag.getInt("PulseOutcome");
            pulse = new PhasePulse.Result(
                    PhasePulse.Outcome.values()[Math.max(0, Math.min(saved, PhasePulse.Outcome.values().length - 1))],
                    tag.getInt("PulseHeld"), tag.getInt("PulseSlipped"));
            // Skip the animation: resume past the end of the pulse sequence.
            pulseTick = 1073741823;
        }
        heldItems.clear();
        for (Tag saved : tag.getList("HeldItems", Tag.TAG_COMPOUND)) {
            ItemStack.parse(registries, saved).ifPresent(heldItems::add);
        }
        // Current saves use "Items". Older saves carrying process or gear inventories are migrated
        // instead.
        if (tag.contains("Items")) {
            items.deserializeNBT(registries, tag.getCompound("Items"));
        } else if (tag.contains("ProcessInventory") || tag.contains("GearInventory")) {
            loadExoticForgeInventory(tag, registries);
        }
        if (tag.contains("Cells")) {
            cells.deserializeNBT(registries, tag.getCompound("Cells"));
        }
        if (tag.contains("Seats")) {
            seats.deserializeNBT(registries, tag.getCompound("Seats"));
        }
        // A negative saved charge is clamped to 0.
        charge = Math.max(0L, tag.getLong("Charge"));
        charging = tag.getBoolean("Charging");
        action = actionByName(tag.getString("Action"));
        selection = selectionFromTag(tag);
        // Runs after the items are loaded, because remembering an existing-modifier choice reads
        // the target's affix list.
        rememberSelection();
        definitionIndex = Math.max(0, tag.getInt("DefinitionIndex"));
        donorAffixIndex = Math.max(0, tag.getInt("DonorAffixIndex"));
        int savedOutcome = tag.contains("LastOutcome") ? tag.getInt("LastOutcome") : NO_OUTCOME;
        // Out-of-range saved ordinals, including the -1 sentinel, become null.
        lastOutcome = savedOutcome < 0 || savedOutcome >= PhasePulse.Outcome.values().length
                ? null : PhasePulse.Outcome.values()[savedOutcome];
        lastHeld = tag.getInt("LastHeld");
        lastAction = tag.getString("LastAction").isEmpty()
                ? null : actionByName(tag.getString("LastAction"));
        lastSlipped = tag.getInt("LastSlipped");
    }

    /**
     * Migrates the old process and gear inventories: the target, output and battery cell keep
     * their places, everything else is held for dropping.
     */
    private void loadExoticForgeInventory(CompoundTag tag, HolderLookup.Provider registries) {
        ItemStackHandler process = new ItemStackHandler();
        process.deserializeNBT(registries, tag.getCompound("ProcessInventory"));
        ItemStackHandler gear = new ItemStackHandler();
        gear.deserializeNBT(registries, tag.getCompound("GearInventory"));
        ItemStackHandler migrated = new ItemStackHandler(SLOT_COUNT);
        for (int slot = 0; slot < process.getSlots(); slot++) {
            ItemStack stack = process.getStackInSlot(slot);
            // A legacy target is kept only if it can be phased, and a legacy output only if it is
            // a single item, matching the new slot limit of 1. Everything else is held for
            // dropping.
            if (slot == LEGACY_SLOT_TARGET && RefinementTargets.canPhase(stack)) {
                migrated.setStackInSlot(SLOT_TARGET, stack);
            } else if (slot == LEGACY_SLOT_OUTPUT && stack.getCount() == 1) {
                migrated.setStackInSlot(SLOT_OUTPUT, stack);
            } else {
                holdItem(stack);
            }
        }
        ItemStackHandler migratedCells = new ItemStackHandler(CELL_SLOTS);
        for (int slot = 0; slot < gear.getSlots(); slot++) {
            ItemStack stack = gear.getStackInSlot(slot);
            if (slot == LEGACY_SLOT_BATTERY_CELL && BatteryCellItem.isBatteryCell(stack)) {
                migratedCells.setStackInSlot(0, stack);
            } else {
                holdItem(stack);
            }
        }
        items.deserializeNBT(registries, migrated.serializeNBT(registries));
        // The migrated cell is used only when no newer "Cells" tag exists.
        if (!tag.contains("Cells")) {
            cells.deserializeNBT(registries, migratedCells.serializeNBT(registries));
        }
    }

    private void holdItem(ItemStack stack) {
        if (!stack.isEmpty()) {
            heldItems.add(stack);
        }
    }

    public List<ItemStack> heldItems() {
        // Returns a copy, so callers cannot change the held list.
        return List.copyOf(heldItems);
    }

    private void releaseHeldItems(Level level) {
        if (heldItems.isEmpty() || level.getGameTime() % HELD_ITEM_CHECK_INTERVAL != 0L) {
            return;
        }
        if (level.hasNearbyAlivePlayer(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5, HELD_ITEM_PLAYER_RANGE)) {
            dropHeldItems(level);
            setChanged();
        }
    }

    private void dropHeldItems(Level level) {
        for (ItemStack stack : heldItems) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), stack.copy());
        }
        heldItems.clear();
    }

    private static PhaseArrayAction actionByName(String name) {
        // Matches by serialized name and falls back to REFORGE when no action matches.
        for (PhaseArrayAction action : PhaseArrayAction.values()) {
            if (action.getSerializedName().equals(name)) {
                return action;
            }
        }
        return PhaseArrayAction.REFORGE;
    }

    private static RefinementSelection selectionFromTag(CompoundTag tag) {
        String kind = tag.getString("SelectionKind");
        // Kind names are compared as saveAdditional writes them, and an unknown kind gives none.
        // Any saved slot other than SUFFIX becomes PREFIX.
        if (RefinementSelection.Kind.EXISTING_MODIFIER.name().equals(kind)) {
            return RefinementSelection.existingModifier(tag.getInt("SelectionAffix"));
        }
        if (RefinementSelection.Kind.EMPTY_SLOT.name().equals(kind)) {
            ModifierSlot slot = ModifierSlot.SUFFIX.name().equals(tag.getString("SelectionSlot"))
                    ? ModifierSlot.SUFFIX : ModifierSlot.PREFIX;
            return RefinementSelection.emptySlot(slot);
        }
        return RefinementSelection.none();
    }
}
