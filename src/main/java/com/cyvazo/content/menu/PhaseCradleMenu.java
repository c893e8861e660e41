/*
 * Builds the container menu for a phase cradle and mirrors the block entity's synced integers to
 * the screen. The server constructor receives the live block entity and its ContainerData. The
 * client constructor reads a block position from the buffer, looks up the entity there, and starts
 * from a blank SimpleContainerData that syncing fills in. Screen buttons send numeric ids, which
 * clickMenuButton decodes on the server into calls on the cradle, and accessor methods decode the
 * synced ints back into enums, fractions and longs. quickMoveStack routes shift-clicks by item
 * kind, relying on the fixed slot order set up in the constructor.
 */
package com.cyvazo.content.menu;

import com.cyvazo.content.block.PhaseCradleBlock;
import com.cyvazo.content.blockentity.PhaseCradleBlockEntity;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.registry.ModMenus;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.refinement.PhaseArrayAction;
import com.cyvazo.rpg.refinement.PhasePulse;
import com.cyvazo.rpg.refinement.PhasePulseSequence;
import com.cyvazo.rpg.refinement.RefinementSelection;
import com.cyvazo.rpg.refinement.RefinementTargets;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public class PhaseCradleMenu extends AbstractContainerMenu {
    /**
     * Screen size and slot pixel positions in GUI coordinates; the constructor places its slots
     * from these values.
     */
    public static final int WIDTH = 256;
    public static final int HEIGHT = 262;
    public static final int TARGET_X = 150;
    public static final int TARGET_Y = 18;
    public static final int GLYPH_X = 150;
    public static final int GLYPH_Y = 54;
    public static final int DONOR_X = 126;
    public static final int DONOR_Y = 54;
    public static final int OUTPUT_X = 226;
    public static final int OUTPUT_Y = 35;
    public static final int CELL_X = 194;
    public static final int CELL_Y = 180;
    public static final int CELL_SPACING = 18;
    public static final int SEAT_X = 230;
    public static final int SEAT_Y = 76;
    public static final int SEAT_SPACING = 18;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 180;
    public static final int HOTBAR_Y = 238;
    /**
     * Button id ranges: actions start at 100, 190 means no selection, 200 plus an index picks an
     * existing modifier, 300 and 301 pick an empty prefix or suffix, 400 plus an index picks a
     * definition, 500 plus an index picks a donor affix, 600 toggles charging and 601 fires.
     */
    public static final int BUTTON_ACTION_BASE = 100;
    public static final int BUTTON_SELECTION_NONE = 190;
    public static final int BUTTON_SELECTION_EXISTING_BASE = 200;
    public static final int BUTTON_SELECTION_EMPTY_PREFIX = 300;
    public static final int BUTTON_SELECTION_EMPTY_SUFFIX = 301;
    public static final int BUTTON_DEFINITION_BASE = 400;
    public static final int BUTTON_DONOR_BASE = 500;
    public static final int BUTTON_CHARGE = 600;
    public static final int BUTTON_FIRE = 601;
    /**
     * Menu slot order is 4 item slots (0..3), 9 cells (4..12) and 5 seats (13..17), followed by 36
     * player slots (18..53). These constants must match the addSlot order in the constructor.
     */
    public static final int MACHINE_SLOTS = 18;
    private static final int ITEM_SLOTS = 4;
    private static final int CELL_SLOT_START = ITEM_SLOTS;
    public static final int SEAT_SLOT_START = CELL_SLOT_START + 9;
    private static final int PLAYER_SLOT_START = MACHINE_SLOTS;
    private static final int PLAYER_SLOT_END = PLAYER_SLOT_START + 36;

    private final PhaseCradleBlockEntity cradle;
    private final ContainerData data;

    public PhaseCradleMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The cradle is null if no phase cradle entity exists at the position; the constructor
        // then builds placeholder handlers.
        this(containerId, inventory, cradleAt(inventory, extraData.readBlockPos()), new SimpleContainerData(PhaseCradleBlockEntity.DATA_COUNT));
    }

    public PhaseCradleMenu(int containerId, Inventory inventory, PhaseCradleBlockEntity cradle, ContainerData data) {
        super(ModMenus.EXOTIC_AFFIX_FORGE.get(), containerId);
        this.cradle = cradle;
        this.data = data;
        checkContainerDataCount(data, PhaseCradleBlockEntity.DATA_COUNT);
        // The placeholder handlers keep the slot count identical to the server's, so slot indexes
        // still line up during syncing.
        ItemStackHandler items = cradle == null ? new ItemStackHandler(ITEM_SLOTS) : cradle.getItems();
        ItemStackHandler cells = cradle == null ? new ItemStackHandler(9) : cradle.getCells();
        ItemStackHandler seats = cradle == null ? new ItemStackHandler(5)
            : cradle.getSeats();
        addSlot(new MachineSlot(items, 0, TARGET_X, TARGET_Y).accepting(RefinementTargets::canPhase).singleItem());
        addSlot(new MachineSlot(items, 1, GLYPH_X, GLYPH_Y).accepting(GlyphItem::isGlyph));
        addSlot(new MachineSlot(items, 2, DONOR_X, DONOR_Y).accepting(RefinementTargets::canPhase).singleItem());
        // The output slot refuses every insertion, so players can only take items from it.
        addSlot(new MachineSlot(items, 3, OUTPUT_X, OUTPUT_Y).accepting(stack -> false));
        int index = 0;
        for (int cell = 0; cell < 9; cell++) {
            // Cells fill a 3x3 grid row by row; cell 4 sits at column 1, row 1, which gives x 212
            // and y 198.
            addSlot(new MachineSlot(cells, index++, CELL_X + (cell % 3) * CELL_SPACING,
                CELL_Y + (cell / 3) * CELL_SPACING).accepting(BatteryCellItem::isBatteryCell).singleItem());
        }
        for (int seat = 0; seat < 5; seat++) {
            // The lambda needs an effectively final copy of the loop variable.
            int tierSeat = seat;
            addSlot(new MachineSlot(seats, tierSeat, SEAT_X, SEAT_Y + seat * SEAT_SPACING)
                .accepting(stack -> PhaseCradleBlockEntity.acceptsSeat(tierSeat, stack)).singleItem());
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indexes 9..35 come first and hotbar indexes 0..8 come last, so
                // the hotbar occupies menu slots 45..53.
                addSlot(new Slot(inventory, column + row * 9 + 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, HOTBAR_Y));
        // Registers every data int so it is sent to the client as it changes.
        addDataSlots(data);
    }

    private static PhaseCradleBlockEntity cradleAt(Inventory inventory, BlockPos pos) {
        return inventory.player.level().getBlockEntity(pos) instanceof PhaseCradleBlockEntity cradle ? cradle : null;
    }

    /**
     * Encodes a selection as a button id; for example, existing modifier 3 becomes 203.
     * selectionFromCode reverses this for modifier indexes 0..99.
     */
    public static int selectionCode(RefinementSelection selection) {
        return switch (selection.kind()) {
            case NONE -> BUTTON_SELECTION_NONE;
            case EXISTING_MODIFIER -> BUTTON_SELECTION_EXISTING_BASE + selection.affixIndex();
            case EMPTY_SLOT -> selection.emptySlot() == ModifierSlot.SUFFIX
                ? BUTTON_SELECTION_EMPTY_SUFFIX : BUTTON_SELECTION_EMPTY_PREFIX;
        };
    }

    /**
     * Any code outside the prefix, suffix and existing ranges, including 190, decodes to no
     * selection.
     */
    public static RefinementSelection selectionFromCode(int code) {
        if (code == BUTTON_SELECTION_EMPTY_PREFIX) return RefinementSelection.emptySlot(ModifierSlot.PREFIX);
        if (code == BUTTON_SELECTION_EMPTY_SUFFIX) return RefinementSelection.emptySlot(ModifierSlot.SUFFIX);
        if (code >= BUTTON_SELECTION_EXISTING_BASE && code < BUTTON_SELECTION_EMPTY_PREFIX) {
            return RefinementSelection.existingModifier(code - BUTTON_SELECTION_EXISTING_BASE);
        }
        return RefinementSelection.none();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Changes happen only on the server. The client, and a menu without a cradle, report the
        // click as handled without acting.
        if (cradle == null || player.level().isClientSide) return true;
        // While a pulse runs, every button is swallowed without changing the cradle.
        if (cradle.isPulsing()) return true;
        if (id >= BUTTON_ACTION_BASE && id < BUTTON_ACTION_BASE + PhaseArrayAction.values().length) {
            // For example, id 102 selects the action with ordinal 2.
            cradle.setAction(PhaseArrayAction.values()[id - BUTTON_ACTION_BASE]);
        } else if (id >= BUTTON_SELECTION_NONE && id < BUTTON_DEFINITION_BASE) {
            cradle.setSelection(selectionFromCode(id));
        } else if (id >= BUTTON_DEFINITION_BASE && id < BUTTON_DONOR_BASE) {
            cradle.setDefinitionIndex(id - BUTTON_DEFINITION_BASE);
        } else if (id >= BUTTON_DONOR_BASE && id < BUTTON_CHARGE) {
            cradle.setDonorAffixIndex(id - BUTTON_DONOR_BASE);
        } else if (id == BUTTON_CHARGE) {
            cradle.toggleCharging();
        } else if (id == BUTTON_FIRE) {
            cradle.fire();
        } else {
            // Returning false tells the caller the id was not recognised.
            return false;
        }
        return true;
    }

    public int status() { return data.get(PhaseCradleBlockEntity.DATA_STATUS); }
    public boolean formed() { return data.get(PhaseCradleBlockEntity.DATA_FORMED) == 1; }
    public int coilCount() { return data.get(PhaseCradleBlockEntity.DATA_COIL_COUNT); }
    public int usableCoils() { return data.get(PhaseCradleBlockEntity.DATA_USABLE_COILS); }
    public PhaseArrayAction action() {
        int ordinal = data.get(PhaseCradleBlockEntity.DATA_ACTION);
        PhaseArrayAction[] actions = PhaseArrayAction.values();
        // An out-of-range ordinal is clamped to the first or last action instead of throwing.
        return actions[Math.max(0, Math.min(actions.length - 1, ordinal))];
    }
    public RefinementSelection selection() { return selectionFromCode(data.get(PhaseCradleBlockEntity.DATA_SELECTION)); }
    public int definitionIndex() { return data.get(PhaseCradleBlockEntity.DATA_DEFINITION); }
    public int donorAffixIndex() { return data.get(PhaseCradleBlockEntity.DATA_DONOR_AFFIX); }
    public long charge() { return composeLong(PhaseCradleBlockEntity.DATA_CHARGE_LOW, PhaseCradleBlockEntity.DATA_CHARGE_HIGH); }
    public long cost() { return composeLong(PhaseCradleBlockEntity.DATA_COST_LOW, PhaseCradleBlockEntity.DATA_COST_HIGH); }
    /**
     * A long is split across two synced ints. The low half is read unsigned so that its sign does
     * not smear into the high bits; for example, low -1 and high 1 give 8589934591.
     */
    private long composeLong(int low, int high) {
        return Integer.toUnsignedLong(data.get(low)) | ((long) data.get(high) << 32);
    }
    public int chargeRate() { return data.get(PhaseCradleBlockEntity.DATA_CHARGE_RATE); }
    public int lastInput() { return data.get(PhaseCradleBlockEntity.DATA_LAST_INPUT); }
    public PhasePulse.Outcome lastOutcome() {
        int ordinal = data.get(PhaseCradleBlockEntity.DATA_LAST_OUTCOME);
        // An ordinal outside the enum's range yields null rather than an outcome.
        return ordinal >= 0 && ordinal < PhasePulse.Outcome.values().length ? PhasePulse.Outcome.values()[ordinal] : null;
    }
    public PhaseArrayAction lastAction() {
        int ordinal = data.get(PhaseCradleBlockEntity.DATA_LAST_ACTION);
        return ordinal >= 0 && ordinal < PhaseArrayAction.values().length ? PhaseArrayAction.values()[ordinal] : null;
    }
    public int lastHeld() { return data.get(PhaseCradleBlockEntity.DATA_LAST_HELD); }
    public int lastSlipped() { return data.get(PhaseCradleBlockEntity.DATA_LAST_SLIPPED); }
    public int strain() { return data.get(PhaseCradleBlockEntity.DATA_STRAIN); }
    public int rpCost() { return data.get(PhaseCradleBlockEntity.DATA_RP_COST); }
    public int glyphTier() { return data.get(PhaseCradleBlockEntity.DATA_GLYPH_TIER); }
    public int requiredCoils() { return data.get(PhaseCradleBlockEntity.DATA_REQUIRED_COILS); }

    public PhasePulse.Odds odds() {
        return new PhasePulse.Odds(
            fraction(PhaseCradleBlockEntity.DATA_ODDS_SUCCESS), fraction(PhaseCradleBlockEntity.DATA_ODDS_OVERHOLD),
            fraction(PhaseCradleBlockEntity.DATA_ODDS_PARTIAL), fraction(PhaseCradleBlockEntity.DATA_ODDS_MISS),
            fraction(PhaseCradleBlockEntity.DATA_ODDS_FRACTURE));
    }

    /** Per-coil chance for coil positions 1..9; 0 outside that range. */
    public double holdChance(int position) { return perCoil(PhaseCradleBlockEntity.DATA_HOLD_BASE, position); }

    public double secondHold(int position) { return perCoil(PhaseCradleBlockEntity.DATA_SECOND_BASE, position); }

    public double overholdChance(int position) { return perCoil(PhaseCradleBlockEntity.DATA_OVERHOLD_BASE, position); }

    /**
     * The block argument is the first of nine consecutive data indexes, one per coil; position 3
     * reads block + 2.
     */
    private double perCoil(int block, int position) {
        return position >= 1 && position <= 9 ? fraction(block + position - 1) : 0;
    }
    public long chargeCapacity() { return composeLong(PhaseCradleBlockEntity.DATA_CAPACITY_LOW, PhaseCradleBlockEntity.DATA_CAPACITY_HIGH); }
    public PhaseCradleBlockEntity cradle() { return cradle; }
    /**
     * Values are synced as thousandths, so 250 reads as 0.25.
     */
    private double fraction(int index) { return data.get(index) / 1000.0; }
    public int partialWindow() { return data.get(PhaseCradleBlockEntity.DATA_PARTIAL_WINDOW); }
    public int strainTolerance() { return data.get(PhaseCradleBlockEntity.DATA_STRAIN_TOLERANCE); }
    public boolean charging() { return data.get(PhaseCradleBlockEntity.DATA_CHARGING) == 1; }
    /**
     * A stage below zero means no pulse is running.
     */
    public boolean pulsing() { return data.get(PhaseCradleBlockEntity.DATA_PULSE_STAGE) >= 0; }

    public PhasePulseSequence.Stage pulseStage() {
        int ordinal = data.get(PhaseCradleBlockEntity.DATA_PULSE_STAGE);
        PhasePulseSequence.Stage[] stages = PhasePulseSequence.Stage.values();
        return ordinal >= 0 && ordinal < stages.length ? stages[ordinal] : null;
    }

    public int pulseLit() { return data.get(PhaseCradleBlockEntity.DATA_PULSE_LIT); }
    public int pulseFlashing() { return data.get(PhaseCradleBlockEntity.DATA_PULSE_FLASHING); }

    public ItemStack targetStack() { return getSlot(0).getItem(); }
    public ItemStack donorStack() { return getSlot(2).getItem(); }
    public ItemStack glyphStack() { return getSlot(1).getItem(); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning the pre-move copy while a stack moved lets the caller repeat the shift-click;
        // ItemStack.EMPTY stops it.
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < MACHINE_SLOTS) {
            // Machine items go to the player slots in reverse, so the hotbar fills before the main
            // inventory.
            if (!moveItemStackTo(stack, PLAYER_SLOT_START, PLAYER_SLOT_END, true)) return ItemStack.EMPTY;
        } else if (BatteryCellItem.isBatteryCell(stack)) {
            // The range 4..17 also covers the seat slots, and each slot's filter decides whether
            // the cell fits there.
            if (!moveItemStackTo(stack, CELL_SLOT_START, MACHINE_SLOTS, false)) return ItemStack.EMPTY;
        } else if (GlyphItem.isGlyph(stack)) {
            // Glyphs go to the seat of their tier first, then to the glyph slot.
            int seat = SEAT_SLOT_START + GlyphItem.tier(stack) - 1;
            // A tier 1 glyph aims at slot 13, the first seat; if that seat refuses it, the glyph
            // tries slot 1.
            if (!moveItemStackTo(stack, seat, seat + 1, false)
                && !moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else if (RefinementTargets.canPhase(stack)) {
            // A phaseable item fills the target slot first and the donor slot only if the target
            // refuses it.
            if (!moveItemStackTo(stack, 0, 1, false) && !moveItemStackTo(stack, 2, 3, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }
        // An emptied source slot is cleared through setByPlayer; a partly moved stack only marks
        // the slot changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu without a cradle, or whose cradle was removed, is closed.
        if (cradle == null || cradle.isRemoved()) return false;
        BlockPos pos = cradle.getBlockPos();
        // 64 is 8 blocks squared, measured from the block's centre.
        return player.level().getBlockState(pos).getBlock() instanceof PhaseCradleBlock
            && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }
}
