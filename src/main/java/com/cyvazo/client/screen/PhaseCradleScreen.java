/*
 * Draws and drives the client screen of a refining machine using only solid and gradient fills,
 * and takes all live state from the menu's getters. renderBg paints the housing, status lamps,
 * coil line, charge bar, sockets, strain gauge, operation tiles, list and button in screen
 * coordinates. renderLabels then writes text in panel-relative coordinates, and render adds the
 * vanilla item tooltip followed by the panel's own tooltips. allRows rebuilds the scrollable list
 * from the target's traits each time it is called, and drawing, hovering and clicking all read it
 * through visibleRows, which also clamps the shared scroll field. Clicks become menu button ids
 * through sendButton, and the ticks counter advanced in containerTick paces every blink and moving
 * stripe.
 */
package com.cyvazo.client.screen;

import com.cyvazo.content.blockentity.BaseMachineBlockEntity;
import com.cyvazo.content.blockentity.PhaseCradleBlockEntity;
import com.cyvazo.content.blockentity.PhaseLine;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.menu.PhaseCradleMenu;
import com.cyvazo.content.recipe.PhaseArrayRecipe;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierText;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierDefinition;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.PhaseArrayRules;
import com.cyvazo.rpg.refinement.PhaseArrayAction;
import com.cyvazo.rpg.refinement.PhasePulse;
import com.cyvazo.rpg.refinement.PhasePulseSequence;
import com.cyvazo.rpg.refinement.RefinementEngine;
import com.cyvazo.rpg.refinement.RefinementSelection;
import com.cyvazo.rpg.refinement.RefinementTargets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The Phase Cradle's interface, drawn from plain fills in a 256x262 frame: a housing with
 * bezel, the phase line, the charge conduit, strain marks, operation tiles and the
 * refinement list.
 */
public class PhaseCradleScreen extends AbstractContainerScreen<PhaseCradleMenu> {
    // Housing palette.
    private static final int PLATE_TOP = 0xFF2B3138;
    private static final int PLATE_BOTTOM = 0xFF1E2328;
    private static final int BEZEL_LIGHT = 0xFF5A6470;
    private static final int BEZEL_DARK = 0xFF14181C;
    private static final int TRACE = 0xFF3A444E;
    private static final int SOCKET = 0xFF0F1316;
    private static final int TEXT = 0xFFE6EDF3;
    private static final int DIM = 0xFF6B747D;
    // Energy palette.
    private static final int LIT = 0xFF7FE8FF;
    private static final int LIT_DEEP = 0xFF2E8FA3;
    private static final int AMBER = 0xFFE3A23A;
    private static final int RED = 0xFFD0473A;
    private static final int GREEN = 0xFF7BD88F;
    private static final int NODE_DARK = 0xFF2A3036;

    // Row backgrounds.
    private static final int ROW = 0xFF262C33;
    private static final int ROW_SELECTED = 0xFF35505A;
    private static final int ROW_HOVER = 0xFF303840;

    /**
     * Brightest cyan. It fills the emitter while a pulse runs and the held coils on the lit half
     * of the holding blink.
     */
    private static final int LIT_BRIGHT = 0xFFD8FBFF;

    // Phase line.
    private static final int LINE_Y = 21;
    private static final int EMITTER_X = 8;
    private static final int NODE_X = 22;
    /**
     * Nodes step 14 pixels from NODE_X, so position 1 starts at 22 and position 9 at 134, ending
     * at 142 with NODE_SIZE 8. The emitter's right edge at 18 is where the conduit line begins.
     */
    private static final int NODE_SPACING = 14;
    /**
     * Coil nodes are 8 pixels square and drawn one pixel below LINE_Y, so the line's tooltip strip
     * uses a height of NODE_SIZE + 2 to cover them.
     */
    private static final int NODE_SIZE = 8;

    // Charge conduit.
    private static final int CONDUIT_X = 176;
    private static final int CONDUIT_Y = 40;
    private static final int CONDUIT_WIDTH = 36;
    /**
     * The bar's interior is one pixel inside this frame on every side, so the fill can grow to
     * CONDUIT_WIDTH - 2 = 34 pixels across and 5 pixels down.
     */
    private static final int CONDUIT_HEIGHT = 7;
    /**
     * Number of one-pixel columns in the tapering arrowhead drawn just right of the bar.
     */
    private static final int ARROW_LENGTH = 6;

    // Size of the enlarged output socket.
    private static final int OUTPUT_SOCKET = 18 + 8;

    // Status lamps and result lines.
    private static final int STATUS_X = 222;
    private static final int STATUS_Y = 6;
    private static final int RESULT_X = 8;
    private static final int RESULT_Y = 44;
    private static final int READOUT_Y = 56;

    /** Width the result and readout lines are clipped to. */
    private static final int RESULT_WIDTH = 113;

    // Operation tiles.
    private static final int OPERATION_X = 8;
    private static final int OPERATION_Y = 78;
    private static final int OPERATION_SIZE = 12;
    /**
     * Tiles are 12 pixels wide on a 23-pixel pitch, which leaves 11-pixel gaps that neither click
     * nor show a tooltip.
     */
    private static final int OPERATION_SPACING = 23;

    // Refinement list.
    private static final int LIST_X = 8;
    private static final int LIST_Y = 94;
    private static final int LIST_WIDTH = 196;
    private static final int ROW_HEIGHT = 12;
    /**
     * Visible row count, so the list box is LIST_ROWS * ROW_HEIGHT = 60 pixels tall. Scrolling,
     * hit testing and the scrollbar all rely on it.
     */
    private static final int LIST_ROWS = 5;

    // Charge button.
    private static final int BUTTON_X = 176;
    private static final int BUTTON_Y = 54;
    private static final int BUTTON_WIDTH = 42;
    private static final int BUTTON_HEIGHT = 14;

    /**
     * Twelve marks, three to each side of the chamber box, as placed by drawStrainMarks.
     */
    private static final int STRAIN_MARKS = 12;

    /**
     * Index of the first visible list row. Scrolling and shrinking row lists can push it out of
     * range, and visibleRows pulls it back into 0..rows-5 every time it runs.
     */
    private int scroll;
    /**
     * Client ticks since the screen opened. It is used only to derive blink phases, so its
     * absolute value has no meaning.
     */
    private int ticks;

    public PhaseCradleScreen(PhaseCradleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The size comes from the menu's constants before vanilla init centres the panel with it,
        // so leftPos and topPos match the layout the menu's slots were placed for.
        this.imageWidth = PhaseCradleMenu.WIDTH;
        this.imageHeight = PhaseCradleMenu.HEIGHT;
        this.inventoryLabelX = 8;
        // The inventory label sits at y 169 above the player slots. The "cells" label in
        // renderLabels shares this y.
        this.inventoryLabelY = 169;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The only place the animation clock advances. It runs once per client tick while the
        // screen is open.
        ticks++;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Every fill in renderBg uses screen coordinates, so each panel-relative constant is
        // offset by leftPos and topPos here.
        int left = leftPos;
        int top = topPos;

        // Housing plate and bezel.
        graphics.fillGradient(left, top, left + imageWidth, top + imageHeight, PLATE_TOP, PLATE_BOTTOM);
        // A light edge on the top and left and a dark edge on the right and bottom give the plate
        // a raised look. Each edge is a one-pixel strip drawn over the gradient.
        graphics.fill(left, top, left + imageWidth, top + 1, BEZEL_LIGHT);
        graphics.fill(left, top, left + 1, top + imageHeight, BEZEL_LIGHT);
        graphics.fill(left + imageWidth - 1, top, left + imageWidth, top + imageHeight, BEZEL_DARK);
        graphics.fill(left, top + imageHeight - 1, left + imageWidth, top + imageHeight, BEZEL_DARK);

        // The lamps are drawn before the sockets and tiles, and no later fill covers their area.
        drawStatus(graphics, left + STATUS_X, top + STATUS_Y);
        drawLine(graphics, left, top);
        drawConduit(graphics, left + CONDUIT_X, top + CONDUIT_Y);

        // The checks run in order, and the first match wins. Player inventory slots come first, so
        // the index tests below only see the machine's own slots: 0 target, 1 glyph, 2 donor, 3
        // output and 4 upward the rest.
        for (Slot slot : menu.slots) {
            if (slot.container instanceof Inventory) {
                drawSocket(graphics, left + slot.x - 1, top + slot.y - 1, 0);
                continue;
            }
            // Every machine slot from index 4 up, including the seat slots at 13 to 17, gets a
            // ring only when it holds a battery cell. cellRing returns 0 otherwise, and drawSocket
            // then skips the ring.
            if (slot.index >= 4) {
                drawSocket(graphics, left + slot.x - 1, top + slot.y - 1,
                        cellRing(slot.getItem()));
                continue;
            }
            if (slot.index == 3) {
                // With a 26-pixel socket and an inset of 5, the 16-pixel item sits centred with 5
                // pixels of frame on both sides.
                int inset = 5;
                // The output sits in an enlarged socket.
                drawSocket(graphics, left + slot.x - inset, top + slot.y - inset, OUTPUT_SOCKET, TRACE);
                continue;
            }
            // The donor socket is dimmed for every action except GRAFT, the only one shown to read
            // a donor.
            if (slot.index == 2
                    && menu.action() != PhaseArrayAction.GRAFT) {
                // The donor socket is shaded unless the action is graft.
                drawSocket(graphics, left + slot.x - 1, top + slot.y - 1, 0);
                // This translucent fill covers the 16-pixel item area. Because renderBg runs
                // before slots are rendered, it shades the socket floor, and any item is still
                // drawn on top.
                graphics.fill(left + slot.x, top + slot.y,
                        left + slot.x + 16, top + slot.y + 16, 0x66000000);
                continue;
            }
            // The target socket is ringed cyan, the others with a trace ring.
            drawSocket(graphics, left + slot.x - 1, top + slot.y - 1,
                    slot.index == 0 ? LIT_DEEP : TRACE);
        }

        // The gauge's origin is one pixel up and left of the panel point 150,18. The marks land
        // three pixels outside a 20-pixel box from there.
        drawStrainMarks(graphics, left + 150 - 1, top + 18 - 1);
        if (menu.pulsing()) {
            // A blinking frame around the chamber while a pulse runs.
            int glow = (ticks / 4) % 2 == 0 ? LIT : LIT_DEEP;
            // The 22-pixel square outline starts three pixels up and left of 150,18. Each side is
            // a one-pixel fill, and the far edges sit at offset 21.
            int gx = left + 150 - 3;
            int gy = top + 18 - 3;
            graphics.fill(gx, gy, gx + 22, gy + 1, glow);
            graphics.fill(gx, gy + 21, gx + 22, gy + 22, glow);
            graphics.fill(gx, gy, gx + 1, gy + 22, glow);
            graphics.fill(gx + 21, gy, gx + 22, gy + 22, glow);
        }

        // The tiles, list and button take the raw mouse position, and each subtracts leftPos and
        // topPos itself for hover tests.
        drawOperations(graphics, left + OPERATION_X, top + OPERATION_Y, mouseX, mouseY);
        drawList(graphics, left + LIST_X, top + LIST_Y, mouseX, mouseY);
        drawButton(graphics, left + BUTTON_X, top + BUTTON_Y, mouseX, mouseY);
    }

    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        // Only the glyph slot is special-cased, and only while it holds more than one item and
        // nothing is on the cursor. Every other case falls through to vanilla rendering.
        ItemStack stack = slot.getItem();
        // The glyph slot draws its own stack count above the item.
        if (slot.index == 1
                && stack.getCount() > 1 && menu.getCarried().isEmpty()) {
            // The pose is pushed so both z translations below are undone by the matching pop
            // before the next slot.
            graphics.pose().pushPose();
            graphics.pose().translate(0.0f, 0.0f, 100.0f);
            // The seed argument x + y * imageWidth gives each slot position its own value for item
            // renderers that vary by seed.
            graphics.renderItem(stack, slot.x, slot.y, slot.x + slot.y * this.imageWidth);
            // Passing an empty string as the count text keeps decorations such as durability bars
            // while suppressing the vanilla count. The count is drawn separately below.
            graphics.renderItemDecorations(font, stack, slot.x, slot.y, "");
            String count = String.valueOf(stack.getCount());
            // A further 200 on top of the item's 100 puts the count in front of the item model.
            graphics.pose().translate(0.0f, 0.0f, 200.0f);
            // The count is right-aligned to slot.x + 15 and sits at slot.y + 7, higher than the
            // vanilla corner. It uses a drop shadow in white.
            graphics.drawString(font, count, slot.x + 15 - font.width(count), slot.y + 7, 0xFFFFFFFF, true);
            graphics.pose().popPose();
            // Returning here skips super.renderSlot, so the stack is not drawn a second time.
            return;
        }
        super.renderSlot(graphics, slot);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Vanilla has already translated the pose by leftPos and topPos before calling this, so
        // all coordinates in renderLabels are panel-relative.
        graphics.drawString(font, title, titleLabelX, titleLabelY, TEXT, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT, false);

        // The text pass calls visibleRows again and gets the same slice drawList used, because the
        // scroll value was already clamped this frame.
        List<Row> visible = visibleRows();
        for (int index = 0; index < visible.size(); index++) {
            Row row = visible.get(index);
            // The selected row is cyan even when disabled. Other rows are bright when enabled and
            // dim when not.
            int color = row.selected() ? LIT : (row.enabled() ? TEXT : DIM);
            // Titles start 3 pixels in and are clipped to 190 pixels, leaving room for the
            // scrollbar at the right edge.
            drawClipped(graphics, row.title(), LIST_X + 3, LIST_Y + index * ROW_HEIGHT + 2,
                    LIST_WIDTH - 6, color);
        }

        // resultLine is null while a pulse runs, while a target is loaded or before any pulse, so
        // the result text shows only after the target is taken out.
        Component result = resultLine();
        if (result != null) {
            drawClipped(graphics, result, RESULT_X, RESULT_Y, RESULT_WIDTH, resultColor());
        }

        // The readout needs a loaded target. It reads refinement potential through storedTraits
        // even when the stack cannot be phased.
        if (!menu.targetStack().isEmpty()) {
            Component readout = Component.translatable("cyvazo.phase_cradle.screen.readout",
                    menu.strain(),
                    RefinementTargets.storedTraits(menu.targetStack()).refinementPotential());
            drawClipped(graphics, readout, RESULT_X, READOUT_Y, RESULT_WIDTH, DIM);
        }

        // Seat numerals, centred in the gap beside the seats and lit where a glyph is seated.
        graphics.drawString(font, Component.translatable("cyvazo.phase_cradle.screen.cells_label"),
                194, inventoryLabelY, TEXT, false);
        // The numerals are centred between x 205 and 229. For a numeral 5 pixels wide, x = 205 +
        // (24 - 5 + 1) / 2 = 215.
        final int seatLabelLeft = 205;
        final int seatLabelRight = 229;
        for (int seat = 0; seat < 5; seat++) {
            // Seats are menu slots 13 to 17 in order, so seat 0 maps to slot 13 and numeral 1.
            boolean seated = !menu.getSlot(13 + seat).getItem().isEmpty();
            String numeral = GlyphItem.numeral(seat + 1);
            int x = seatLabelLeft
                            + (seatLabelRight - seatLabelLeft - font.width(numeral) + 1) / 2;
            // Rows follow an 18-pixel pitch from y 76, shifted 5 down, so seat 0 prints at y 81
            // and seat 4 at y 153.
            graphics.drawString(font, numeral, x, 76 + seat * 18 + 5,
                    seated ? LIT : DIM, false);
        }

        // The label is centred in the 42-pixel button. For a 30-pixel label, x = 176 + (42 - 30) /
        // 2 = 182.
        Component label = buttonLabel();
        int labelWidth = font.width(label);
        graphics.drawString(font, label, BUTTON_X + (BUTTON_WIDTH - labelWidth) / 2,
                BUTTON_Y + 3, buttonEnabled() ? TEXT : DIM, false);
    }

    /** Left-anchored text cut off at {@code maxWidth}. */
    private void drawClipped(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        // The text is flattened with getString before clipping, so any styles on the component are
        // dropped. Only the colour argument applies.
        String clipped = font.plainSubstrByWidth(text.getString(), maxWidth);
        graphics.drawString(font, clipped, x, y, color, false);
    }

    // region draw helpers

    /** Three status lamps: a red triangle when blocked, an amber square while waiting, a cyan dot when live. */
    private void drawStatus(GuiGraphics graphics, int x, int y) {
        // Each lamp tests its own list of status codes. A code in none of the lists, such as
        // STATUS_IDLE, leaves all three lamps dark.
        int status = menu.status();
        boolean blocked = status == PhaseCradleBlockEntity.STATUS_NO_LINE
                || status == PhaseCradleBlockEntity.STATUS_NO_COILS
                || status == PhaseCradleBlockEntity.STATUS_LOCKED
                || status == PhaseCradleBlockEntity.STATUS_OUTPUT_FULL
                || status == PhaseCradleBlockEntity.STATUS_ILLEGAL
                || status == PhaseCradleBlockEntity.STATUS_NO_RECIPE
                || status == PhaseCradleBlockEntity.STATUS_DONOR_MISMATCH
                || status == PhaseCradleBlockEntity.STATUS_NO_EMPTY_SLOT
                || status == PhaseCradleBlockEntity.STATUS_AFFIX_BLOCKED;
        boolean waiting = status == PhaseCradleBlockEntity.STATUS_NO_TARGET
                || status == PhaseCradleBlockEntity.STATUS_NO_GLYPH
                || status == PhaseCradleBlockEntity.STATUS_NO_RP
                || status == PhaseCradleBlockEntity.STATUS_NO_SELECTION;
        boolean live = status == PhaseCradleBlockEntity.STATUS_CHARGING
                || status == PhaseCradleBlockEntity.STATUS_READY
                || status == PhaseCradleBlockEntity.STATUS_PULSING;

        // The triangle grows by one pixel on each side every second row. Rows 0 and 1 are 1 pixel
        // wide, rows 2 and 3 are 3 wide, and row 4 is 5 wide, centred on x + 2.
        for (int row = 0; row < 5; row++) {
            graphics.fill(x + 2 - row / 2, y + row, x + 3 + row / 2, y + row + 1,
                    blocked ? RED : NODE_DARK);
        }
        // The waiting lamp is a 5 by 5 square at x + 10.
        graphics.fill(x + 10, y, x + 15, y + 5, waiting ? AMBER : NODE_DARK);
        int circle = live ? LIT : NODE_DARK;
        // A 3 by 5 fill and a 5 by 3 fill overlap into a 5 by 5 dot with clipped corners at x +
        // 20.
        graphics.fill(x + 21, y, x + 24, y + 5, circle);
        graphics.fill(x + 20, y + 1, x + 25, y + 4, circle);
    }

    /** The phase line: emitter block, conduit to the chamber, and one node per coil. */
    private void drawLine(GuiGraphics graphics, int left, int top) {
        // The line runs at a fixed panel y. The emitter sits at LINE_Y and the coil nodes one
        // pixel lower.
        int y = top + LINE_Y;
        boolean pulsing = menu.pulsing();
        // The conduit is bright during a pulse, deep cyan on a formed line, and plain trace colour
        // otherwise.
        int lit = pulsing ? LIT : (menu.formed() ? LIT_DEEP : TRACE);
        // Conduit from the emitter to the chamber.
        graphics.fill(left + EMITTER_X + 10, y + 4, left + 150 - 2, y + 5, lit);

        // Emitter block.
        drawNode(graphics, left + EMITTER_X, y, 10,
                pulsing ? LIT_BRIGHT : (menu.formed() ? LIT : NODE_DARK),
                menu.formed() ? LIT_DEEP : TRACE);

        // While pulsing, drawPulse paints all nine positions instead of the static coil states
        // below.
        if (pulsing) {
            drawPulse(graphics, left, y);
            return;
        }

        // The three counts nest: a node is present up to coilCount, open up to usableCoils, and
        // within the operation's needs up to requiredCoils.
        int coils = menu.coilCount();
        int usable = menu.usableCoils();
        int required = menu.requiredCoils();
        // Nine positions are always drawn, whatever the coil count. Positions past the count
        // appear as empty sockets.
        for (int position = 1; position <= 9; position++) {
            int x = left + NODE_X + (position - 1) * NODE_SPACING;
            int fill;
            int stroke = TRACE;
            // Coil states are shown only on a formed line. On an unformed line, present coils are
            // dark and absent ones empty, both with a trace stroke.
            if (position <= coils && menu.formed()) {
                if (position <= usable) {
                    // Usable coils replay the last pulse's result once the target is taken out.
                    fill = lastPulseColor(position, LIT);
                    // Open coils beyond the operation's requirement get an amber stroke. For
                    // example, with 6 usable and 4 required, positions 5 and 6 are amber-edged.
                    stroke = position <= required ? LIT_DEEP : AMBER;
                } else {
                    fill = NODE_DARK;
                    stroke = AMBER;
                }
            } else {
                // A zero fill makes drawNode paint the socket colour, so an absent coil reads as
                // an empty hole.
                fill = position <= coils ? NODE_DARK : 0x00000000;
            }
            drawNode(graphics, x, y + 1, NODE_SIZE, fill, stroke);
        }
    }

    /**
     * The line while a pulse runs: held coils lit, the slipping coil blinking, and the coils
     * past the held ones blinking red on a fracture.
     */
    private void drawPulse(GuiGraphics graphics, int left, int y) {
        // All three values come from the menu each frame. lit counts held coils from the emitter,
        // and flashing is the position currently slipping.
        PhasePulseSequence.Stage stage = menu.pulseStage();
        int lit = menu.pulseLit();
        int flashing = menu.pulseFlashing();
        // The blink toggles every 3 ticks. It is shared by the slipping coil, the holding flash
        // and the fracture flash, so they stay in phase.
        boolean blink = (ticks / 3) % 2 == 0;
        for (int position = 1; position <= 9; position++) {
            int x = left + NODE_X + (position - 1) * NODE_SPACING;
            // Positions beyond the line's coils are drawn empty.
            if (position > menu.coilCount()) {
                drawNode(graphics, x, y + 1, NODE_SIZE, 0x00000000, TRACE);
                continue;
            }
            // The slipping coil is checked before the held range, so it blinks even when its
            // position is within pulseLit.
            if (position == flashing) {
                // The slipping coil blinks amber past the required coils, red within them.
                int hot = lostRight(flashing) ? AMBER : RED;
                int seen = blink ? hot : NODE_DARK;
                drawNode(graphics, x, y + 1, NODE_SIZE, seen, hot);
            } else if (position <= lit) {
                // Held coils flash brighter while the line is holding.
                int seen = stage == PhasePulseSequence.Stage.HOLDING && blink
                        ? LIT_BRIGHT : LIT;
                // Held coils keep a deep cyan stroke, and only the fill flashes.
                drawNode(graphics, x, y + 1, NODE_SIZE, seen, LIT_DEEP);
            } else {
                // Unheld coils flash red only in the FRACTURED stage. In other stages they stay
                // dark.
                int seen = stage == PhasePulseSequence.Stage.FRACTURED && blink
                        ? RED : NODE_DARK;
                drawNode(graphics, x, y + 1, NODE_SIZE, seen, TRACE);
            }
        }
    }

    /** How coil {@code position} stood in the last pulse, shown while no target is loaded. */
    private int lastPulseColor(int position, int held) {
        // The last pulse is replayed only once the target is out. Otherwise usable coils keep the
        // plain held colour passed in.
        PhasePulse.Outcome result = menu.lastOutcome();
        if (result == null || !menu.targetStack().isEmpty()) {
            return held;
        }
        // The coil that slipped: amber when the pulse still succeeded or overheld, red otherwise.
        if (position == menu.lastSlipped()) {
            // SUCCESS and OVERHOLD mark the slipped coil amber. PARTIAL, MISS and FRACTURE mark it
            // red.
            return result != PhasePulse.Outcome.SUCCESS && result != PhasePulse.Outcome.OVERHOLD ? RED : AMBER;
        }
        // For example, with lastHeld 5 and lastSlipped 6, positions 1 to 5 are green, 6 follows
        // the rule above, and positions 7 and up are dark.
        return position <= menu.lastHeld() ? GREEN : NODE_DARK;
    }

    /** Whether the position lies past the coils the operation requires. */
    private boolean lostRight(int position) {
        // Compares against the current required count, not the count at the time of the pulse.
        return position > menu.requiredCoils();
    }

    /**
     * The stroke colour fills the whole square first. Then a one-pixel-inset interior is painted
     * over it, so only a one-pixel border of stroke remains.
     */
    private void drawNode(GuiGraphics graphics, int x, int y, int size, int fill, int stroke) {
        graphics.fill(x, y, x + size, y + size, stroke);
        // Zero means empty, and the interior falls back to the socket colour.
        if (fill != 0) {
            graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, fill);
        } else {
            graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, SOCKET);
        }
    }

    /** The charge conduit: a bar that fills as the charge climbs to the cost. */
    private void drawConduit(GuiGraphics graphics, int x, int y) {
        // The conduit draws a dark frame with a socket-coloured interior, so an empty bar still
        // shows its track.
        graphics.fill(x, y, x + CONDUIT_WIDTH, y + CONDUIT_HEIGHT, BEZEL_DARK);
        graphics.fill(x + 1, y + 1, x + CONDUIT_WIDTH - 1, y + CONDUIT_HEIGHT - 1, SOCKET);

        long cost = menu.cost();
        // The fraction is clamped to 1 and is 0 when the cost is zero or negative. For example, a
        // charge of 500 against a cost of 2000 gives 0.25.
        double fraction = cost <= 0L ? 0.0D : Math.min(1.0D, (double) menu.charge() / (double) cost);
        // Continuing that example, 0.25 * 34 = 8.5, which Math.round turns into 9 filled pixels.
        int filled = (int) Math.round(fraction * (CONDUIT_WIDTH - 2));
        if (filled > 0) {
            // Brightens on a slow beat when ready; moving stripes run along the fill.
            boolean ready = menu.status() == PhaseCradleBlockEntity.STATUS_READY;
            // Only in READY does the fill's top colour pulse, on a 10-tick beat. Otherwise it is
            // plain LIT fading to LIT_DEEP.
            int bright = ready && (ticks / 10) % 2 == 0 ? 0xFFB8F5FF : LIT;
            graphics.fillGradient(x + 1, y + 1, x + 1 + filled, y + CONDUIT_HEIGHT - 1,
                    bright, LIT_DEEP);
            // The stripe start shifts one pixel every 2 ticks and wraps every 6, so the stripes
            // appear to travel along the fill.
            int offset = (ticks / 2) % 6;
            // Stripes repeat every 6 pixels and stop at the fill's end, so a partly charged bar
            // shows only the stripes within its filled length.
            for (int stripe = x + 1 + offset; stripe < x + 1 + filled; stripe += 6) {
                graphics.fill(stripe, y + 1, stripe + 1, y + CONDUIT_HEIGHT - 1, 0x66FFFFFF);
            }
        }
        // A faint highlight along the top edge.
        graphics.fill(x + 1, y + 1, x + CONDUIT_WIDTH - 1, y + 2, 0x33FFFFFF);

        // Arrowhead after the bar, lit once the charge is complete.
        int head = fraction >= 1.0D ? LIT : TRACE;
        // Each column is one pixel to the right and one pixel shorter at both ends. It spans 13
        // pixels at step 0 and 3 pixels at step 5, forming a point.
        for (int step = 0; step < ARROW_LENGTH; step++) {
            graphics.fill(x + CONDUIT_WIDTH + step, y - 3 + step,
                    x + CONDUIT_WIDTH + step + 1, y + CONDUIT_HEIGHT + 3 - step, head);
        }
    }

    /**
     * A standard 18-pixel socket, placed one pixel up and left of a slot so that it frames the
     * 16-pixel item.
     */
    private void drawSocket(GuiGraphics graphics, int x, int y, int accent) {
        drawSocket(graphics, x, y, 18, accent);
    }

    private void drawSocket(GuiGraphics graphics, int x, int y, int size, int accent) {
        graphics.fill(x, y, x + size, y + size, BEZEL_DARK);
        graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, SOCKET);
        // An accent of 0 leaves the plain dark frame. Non-zero accents draw a one-pixel ring over
        // that frame.
        if (accent != 0) {
            graphics.fill(x, y, x + size, y + 1, accent);
            graphics.fill(x, y + size - 1, x + size, y + size, accent);
            graphics.fill(x, y, x + 1, y + size, accent);
            graphics.fill(x + size - 1, y, x + size, y + size, accent);
        }
    }

    /** Cell socket ring: blends toward cyan with the stored charge, dim when empty. */
    private static int cellRing(ItemStack cell) {
        // Non-cell stacks, including empty ones, return 0, so drawSocket draws no ring.
        if (!BatteryCellItem.isBatteryCell(cell)) {
            return 0x00000000;
        }
        int capacity = BatteryCellItem.energyCapacity(cell);
        int stored = BatteryCellItem.energyStored(cell);
        // Fixed dull colour for a cell with no capacity or no charge. This also keeps the division
        // below from using a zero capacity.
        if (capacity <= 0 || stored <= 0) {
            return 0xFF3A2A22;
        }
        // The fraction is clamped inside lerpColor, so an overfull cell still shows full cyan.
        double fraction = (double) stored / (double) capacity;
        return lerpColor(0xFF1E5662, LIT, fraction);
    }

    /** Strain gauge: 12 marks, green within tolerance, amber beyond it, dark when unused. */
    private void drawStrainMarks(GuiGraphics graphics, int x, int y) {
        // A mark is coloured when its index is below the strain. Marks below the tolerance are
        // green and the rest amber.
        int strain = menu.strain();
        int tolerance = menu.strainTolerance();
        for (int mark = 0; mark < STRAIN_MARKS; mark++) {
            // For strain 5 and tolerance 3, marks 0 to 2 are green, marks 3 and 4 amber, and marks
            // 5 to 11 dark.
            int color = mark >= strain ? NODE_DARK : (mark < tolerance ? GREEN : AMBER);
            // Marks go clockwise in groups of three: top, right, bottom, then left for side 3.
            int side = mark / 3;
            // Each mark is 3 pixels long at offset 2, 8 or 14 along its side.
            int along = (mark % 3) * 6 + 2;
            switch (side) {
                case 0 -> graphics.fill(x + along, y - 3, x + along + 3, y - 2, color);
                case 1 -> graphics.fill(x + 19, y + along, x + 20, y + along + 3, color);
                case 2 -> graphics.fill(x + along, y + 19, x + along + 3, y + 20, color);
                default -> graphics.fill(x - 3, y + along, x - 2, y + along + 3, color);
            }
        }
    }

    /** The operation tiles: one per action, the selected one lit. */
    private void drawOperations(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        // There is one tile per enum constant, in declaration order. The tile index doubles as the
        // offset added to BUTTON_ACTION_BASE when clicked.
        PhaseArrayAction selected = menu.action();
        PhaseArrayAction[] actions = PhaseArrayAction.values();
        for (int index = 0; index < actions.length; index++) {
            int markX = x + index * OPERATION_SPACING;
            // The hover test runs in panel-relative coordinates, the same space mouseClicked uses,
            // so what lights up matches what a click hits.
            boolean hovered = inside(mouseX - leftPos, mouseY - topPos,
                    OPERATION_X + index * OPERATION_SPACING, OPERATION_Y,
                    OPERATION_SIZE, OPERATION_SIZE);
            boolean active = actions[index] == selected;
            // The frame is cyan for the selected tile, light under the mouse, and dark otherwise.
            int frame = active ? LIT : (hovered ? BEZEL_LIGHT : BEZEL_DARK);
            graphics.fill(markX, y,
                    markX + OPERATION_SIZE, y + OPERATION_SIZE, frame);
            graphics.fill(markX + 1, y + 1,
                    markX + OPERATION_SIZE - 1, y + OPERATION_SIZE - 1,
                    active ? ROW_SELECTED : SOCKET);
            drawOperationGlyph(graphics, actions[index],
                    markX + 2, y + 2, active ? LIT : TEXT);
        }
    }

    /** Small pixel glyphs for the operation tiles. */
    private void drawOperationGlyph(GuiGraphics graphics, PhaseArrayAction action,
                                    int x, int y, int color) {
        // Each glyph is built from fills in an 8 by 8 area inset two pixels into the tile. A
        // constant without a case here leaves its tile blank.
        switch (action) {
            case REFORGE -> {
                graphics.fill(x + 1, y + 1, x + 7, y + 2, color);
                graphics.fill(x + 1, y + 6, x + 7, y + 7, color);
                graphics.fill(x + 3, y + 3, x + 5, y + 5, color);
            }
            case ATTUNE -> {
                graphics.fill(x + 1, y + 4, x + 7, y + 5, color);
                graphics.fill(x + 2, y + 2, x + 3, y + 7, color);
                graphics.fill(x + 5, y + 1, x + 6, y + 6, color);
            }
            case RESONATE -> {
                graphics.fill(x + 3, y + 1, x + 5, y + 7, color);
                graphics.fill(x + 1, y + 3, x + 7, y + 4, color);
            }
            case EXCISE -> {
                graphics.fill(x + 1, y + 3, x + 7, y + 5, color);
            }
            case IMPRINT -> {
                // A ring with a centre dot.
                graphics.fill(x + 1, y + 1, x + 7, y + 7, color);
                graphics.fill(x + 2, y + 2, x + 6, y + 6, SOCKET);
                graphics.fill(x + 3, y + 3, x + 5, y + 5, color);
            }
            case TRANSMUTE -> {
                graphics.fill(x + 1, y + 2, x + 6, y + 3, color);
                graphics.fill(x + 2, y + 5, x + 7, y + 6, color);
                graphics.fill(x + 5, y + 1, x + 6, y + 2, color);
                graphics.fill(x + 2, y + 6, x + 3, y + 7, color);
            }
            case TEMPER -> {
                graphics.fill(x + 1, y + 6, x + 7, y + 7, color);
                graphics.fill(x + 2, y + 4, x + 6, y + 5, color);
                graphics.fill(x + 3, y + 2, x + 5, y + 3, color);
            }
            case EXALT -> {
                // An upward arrow.
                graphics.fill(x + 3, y + 1, x + 5, y + 2, color);
                graphics.fill(x + 2, y + 2, x + 6, y + 3, color);
                graphics.fill(x + 1, y + 3, x + 7, y + 4, color);
                graphics.fill(x + 3, y + 4, x + 5, y + 7, color);
            }
            case GRAFT -> {
                graphics.fill(x + 1, y + 1, x + 3, y + 7, color);
                graphics.fill(x + 5, y + 1, x + 7, y + 7, color);
                graphics.fill(x + 3, y + 3, x + 5, y + 5, color);
            }
        }
    }

    private void drawList(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        // A one-pixel dark border surrounds the 196 by 60 socket-coloured list box.
        graphics.fill(x - 1, y - 1, x + LIST_WIDTH + 1, y + LIST_ROWS * ROW_HEIGHT + 1, BEZEL_DARK);
        graphics.fill(x, y, x + LIST_WIDTH, y + LIST_ROWS * ROW_HEIGHT, SOCKET);

        List<Row> visible = visibleRows();
        for (int index = 0; index < visible.size(); index++) {
            Row row = visible.get(index);
            int rowY = y + index * ROW_HEIGHT;
            boolean hovered = hoveredRow(mouseX, mouseY) == index;
            // Each row background stops one pixel short of the next row, leaving a visible
            // separator. Only enabled rows take the hover tint.
            graphics.fill(x, rowY, x + LIST_WIDTH, rowY + ROW_HEIGHT - 1,
                    row.selected() ? ROW_SELECTED : (hovered && row.enabled() ? ROW_HOVER : ROW));
        }

        // The scrollbar uses the full row count, not the visible slice, so it appears only when
        // there are more than five rows.
        int total = allRows().size();
        if (total > LIST_ROWS) {
            // A thin scrollbar when the rows overflow.
            int trackHeight = LIST_ROWS * ROW_HEIGHT;
            // The thumb is sized to the visible fraction, with a minimum of 4 pixels. For 8 rows,
            // 60 * 5 / 8 = 37 pixels.
            int thumb = Math.max(4, trackHeight * LIST_ROWS / total);
            int maxScroll = total - LIST_ROWS;
            // For 8 rows the maximum scroll is 3, so at scroll 3 the thumb sits at y + (60 - 37) *
            // 3 / 3 = y + 23, flush with the bottom.
            int thumbY = y + (trackHeight - thumb) * scroll / Math.max(1, maxScroll);
            graphics.fill(x + LIST_WIDTH - 2, thumbY, x + LIST_WIDTH - 1, thumbY + thumb, BEZEL_LIGHT);
        }
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        // Hover is tested in panel coordinates against the button's constants, matching the check
        // in mouseClicked.
        boolean hovered = inside(mouseX - leftPos, mouseY - topPos, BUTTON_X, BUTTON_Y,
                BUTTON_WIDTH, BUTTON_HEIGHT);
        boolean enabled = buttonEnabled();
        // The edge lights up when ready to fire.
        int status = menu.status();
        // READY outranks the enabled state for the edge colour. READY is also an enabled status,
        // so a ready button is always lit.
        int edge = status == PhaseCradleBlockEntity.STATUS_READY
                ? LIT
                : (enabled ? BEZEL_LIGHT : BEZEL_DARK);
        graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, edge);
        graphics.fill(x + 1, y + 1, x + BUTTON_WIDTH - 1, y + BUTTON_HEIGHT - 1,
                enabled && hovered ? ROW_HOVER : ROW);
    }

    // region rows and tooltips

    private MachineTraits targetTraits() {
        // A stack that cannot be phased yields empty traits, so callers list no affixes instead of
        // reading the item.
        ItemStack target = menu.targetStack();
        return RefinementTargets.canPhase(target) ? RefinementTargets.storedTraits(target)
                : MachineTraits.EMPTY;
    }

    private List<MachineModifier> affixes(MachineTraits traits) {
        // This filtered order defines affix indexes everywhere: row button offsets,
        // selection.affixIndex and affixBlock all count within this list.
        return traits.modifiers().stream().filter(modifier -> modifier.slot().isAffix()).toList();
    }

    /** One row of the list. {@link #buttonId} of -1 marks an informational line. */
    private record Row(int buttonId, Component title, List<Component> tooltip, boolean selected, boolean enabled) {}

    /**
     * Button-id bands for the list: affix click = {@code 200+i}; definition pick = {@code 400+i};
     * empty slot = 300 for the prefix, 301 for the suffix; donor pool = {@code 500+i}; "Back" = 190.
     */
    private List<Row> allRows() {
        // Rows are rebuilt from the menu and target on every call. Nothing is cached, so the list
        // always reflects the current stack and selection.
        List<Row> rows = new ArrayList<>();
        ItemStack target = menu.targetStack();
        // With no phasable target, the list is a single disabled informational row.
        if (!RefinementTargets.canPhase(target)) {
            rows.add(new Row(-1, Component.translatable("cyvazo.phase_cradle.screen.no_target"),
                    List.of(), false, false));
            return rows;
        }

        MachineTraits traits = targetTraits();
        PhaseArrayAction action = menu.action();
        RefinementSelection selection = menu.selection();

        // The two-step selections: a definition under an empty slot, or a donor affix to graft.
        boolean picking = selection.kind() == RefinementSelection.Kind.EMPTY_SLOT
                && (action == PhaseArrayAction.IMPRINT || action == PhaseArrayAction.GRAFT);
        // The second step of a two-step pick applies only while an empty slot is selected under
        // IMPRINT or GRAFT. The list then shows Back and the candidates instead of the affixes.
        if (picking) {
            // Back is always enabled and sends the "no selection" button, which returns the list
            // to its first step.
            rows.add(new Row(PhaseCradleMenu.BUTTON_SELECTION_NONE, Component.translatable("cyvazo.phase_cradle.screen.back")
                    .withStyle(ChatFormatting.GRAY), List.of(), false, true));
            if (action == PhaseArrayAction.IMPRINT) {
                // Imprint candidates depend on the target's eligibility, its current traits and
                // which empty slot was chosen. Row i sends BUTTON_DEFINITION_BASE + i.
                List<ModifierDefinition> candidates = RefinementEngine.phaseImprintCandidates(
                        RefinementTargets.eligibilityProfile(target), traits, selection.emptySlot());
                for (int index = 0; index < candidates.size(); index++) {
                    ModifierDefinition definition = candidates.get(index);
                    // The definition row is selected when its index matches the menu's
                    // definitionIndex. Its tooltip repeats the name and adds the stat it affects.
                    rows.add(new Row(PhaseCradleMenu.BUTTON_DEFINITION_BASE + index, definitionName(definition),
                            List.of(definitionName(definition),
                                    Component.translatable(definition.stat().translationKey())
                                            .withStyle(ChatFormatting.GRAY)),
                            index == menu.definitionIndex(), true));
                }
            } else {
                // The donor affixes are read from the donor stack with the block entity's helper,
                // so indexes match what the server side sees.
                List<MachineModifier> donor = PhaseCradleBlockEntity.donorAffixes(menu.donorStack());
                // An empty donor list adds a disabled notice. The loop below then adds nothing.
                if (donor.isEmpty()) {
                    rows.add(new Row(-1, Component.translatable("cyvazo.phase_cradle.screen.donor.missing"),
                            List.of(), false, false));
                }
                for (int index = 0; index < donor.size(); index++) {
                    MachineModifier modifier = donor.get(index);
                    // The graft check runs per donor affix against the chosen empty slot. Any
                    // result other than NONE disables the row.
                    RefinementEngine.GraftBlock block = RefinementEngine.phaseGraftBlock(
                            RefinementTargets.eligibilityProfile(target), traits, modifier,
                            selection.emptySlot());
                    List<Component> tooltip = new ArrayList<>(List.of(MachineModifierText.tooltipLine(modifier)));
                    // The reason line's key is built from the lowercased block name. For example,
                    // a block named SLOT_MISMATCH would use the key ending donor.slot_mismatch.
                    if (block != RefinementEngine.GraftBlock.NONE) {
                        tooltip.add(Component.translatable(
                                        "cyvazo.phase_cradle.screen.donor."
                                                + block.name().toLowerCase(Locale.ROOT),
                                        MachineModifierText.slotLabel(modifier.slot()))
                                .withStyle(ChatFormatting.RED));
                    }
                    // A blocked donor affix stays listed and can still be highlighted as selected,
                    // but it is not clickable.
                    rows.add(new Row(PhaseCradleMenu.BUTTON_DONOR_BASE + index, MachineModifierText.displayName(modifier), tooltip,
                            index == menu.donorAffixIndex(), block == RefinementEngine.GraftBlock.NONE));
                }
            }
            return rows;
        }

        // The first step shows every affix, but rows are clickable only for actions that select an
        // affix. Empty-slot rows are clickable only for actions whose selection starts with an
        // empty slot.
        boolean wantsAffix = action.selection() == PhaseArrayAction.Selection.AFFIX;
        boolean wantsSlot = action.selection() == PhaseArrayAction.Selection.EMPTY_SLOT_AND_DEFINITION
                || action.selection() == PhaseArrayAction.Selection.EMPTY_SLOT_AND_DONOR_AFFIX;

        // Existing affixes come first, then an empty-slot row for each open slot, prefix before
        // suffix.
        List<MachineModifier> affixes = affixes(traits);
        for (int index = 0; index < affixes.size(); index++) {
            MachineModifier modifier = affixes.get(index);
            // An affix row is selected only while the selection kind is EXISTING_MODIFIER and the
            // index matches.
            boolean selected = selection.kind() == RefinementSelection.Kind.EXISTING_MODIFIER
                    && selection.affixIndex() == index;
            List<Component> tooltip = new ArrayList<>(List.of(MachineModifierText.tooltipLine(modifier)));
            // Rows start clickable only for affix actions. A block reason below then turns them
            // off and appends the reason in red.
            boolean usable = wantsAffix;
            if (wantsAffix) {
                // This is the same check that affixBlockText repeats for the tooltip and the
                // status line, so the disabled state and the explanation cannot disagree.
                PhaseCradleBlockEntity.AffixBlock block = PhaseCradleBlockEntity.affixBlock(action,
                        RefinementTargets.eligibilityProfile(target), traits, index,
                        RefinementTargets.componentStage(target));
                if (block != PhaseCradleBlockEntity.AffixBlock.NONE) {
                    usable = false;
                    tooltip.add(affixBlockText(action, index, modifier).copy().withStyle(ChatFormatting.RED));
                }
            }
            // Row button ids are BUTTON_SELECTION_EXISTING_BASE plus the affix index from the
            // filtered list.
            rows.add(new Row(PhaseCradleMenu.BUTTON_SELECTION_EXISTING_BASE + index, MachineModifierText.displayName(modifier), tooltip, selected, usable));
        }
        boolean anyOpen = false;
        for (ModifierSlot slot : List.of(ModifierSlot.PREFIX, ModifierSlot.SUFFIX)) {
            // The prefix and suffix are each checked on their own. A target with both open gets
            // two rows.
            if (RefinementEngine.hasOpenAffixSlot(traits, slot)) {
                anyOpen = true;
                boolean selected = selection.kind() == RefinementSelection.Kind.EMPTY_SLOT
                        && selection.emptySlot() == slot;
                // The suffix gets its own button id, and every other slot uses the prefix id.
                int button = (slot == ModifierSlot.SUFFIX ? PhaseCradleMenu.BUTTON_SELECTION_EMPTY_SUFFIX : PhaseCradleMenu.BUTTON_SELECTION_EMPTY_PREFIX);
                rows.add(new Row(button, Component.translatable("cyvazo.refinement.empty_slot",
                        MachineModifierText.slotLabel(slot)).withStyle(ChatFormatting.GRAY),
                        List.of(Component.translatable("cyvazo.refinement.select_empty_slot")), selected, wantsSlot));
            }
        }
        // The warning appears only when the action needs an empty slot and neither slot is open.
        // Its tooltip lines point to other ways forward.
        if (wantsSlot && !anyOpen) {
            // No open affix slot for an operation that needs one.
            rows.add(new Row(-1, Component.translatable("cyvazo.phase_cradle.screen.no_empty_slot")
                    .withStyle(ChatFormatting.RED),
                    List.of(Component.translatable("cyvazo.phase_cradle.screen.no_empty_slot.rarity"),
                            Component.translatable("cyvazo.phase_cradle.screen.no_empty_slot.reforge")),
                    false, false));
        }
        return rows;
    }

    private static Component definitionName(ModifierDefinition definition) {
        // Any slot other than SUFFIX, including non-affix slots, falls back to the prefix key
        // family.
        String slot = definition.slot() == ModifierSlot.SUFFIX ? "suffix" : "prefix";
        return Component.translatable("cyvazo.affix." + slot + "." + definition.id());
    }

    private List<Row> visibleRows() {
        List<Row> rows = allRows();
        // The largest valid scroll keeps a full page visible. With 8 rows it is 3, and with 5 rows
        // or fewer it is 0.
        int max = Math.max(0, rows.size() - LIST_ROWS);
        // Clamping writes back to the shared field, so calling this method also repairs scroll
        // after a scroll step or a shrinking list.
        scroll = Math.max(0, Math.min(scroll, max));
        // The view covers rows scroll to scroll + 5, cut short at the end. It is backed by the
        // freshly built list, so it is never stale.
        return rows.subList(scroll, Math.min(rows.size(), scroll + LIST_ROWS));
    }

    /**
     * Takes raw screen coordinates and returns a slot index within the visible slice, or -1.
     */
    private int hoveredRow(int mouseX, int mouseY) {
        int x = mouseX - leftPos;
        int y = mouseY - topPos;
        if (!inside(x, y, LIST_X, LIST_Y, LIST_WIDTH, LIST_ROWS * ROW_HEIGHT)) {
            return -1;
        }
        // Rows are 12 pixels tall, so panel y 94 to 105 is row 0 and y 106 to 117 is row 1.
        int index = (y - LIST_Y) / ROW_HEIGHT;
        // The index is checked against the visible slice, so the empty space below a short list
        // hovers nothing.
        return index < visibleRows().size() ? index : -1;
    }

    /**
     * Only these three statuses accept a press. Every other status greys the label and ignores
     * clicks on the button.
     */
    private boolean buttonEnabled() {
        int status = menu.status();
        return status == PhaseCradleBlockEntity.STATUS_IDLE
                || status == PhaseCradleBlockEntity.STATUS_CHARGING
                || status == PhaseCradleBlockEntity.STATUS_READY;
    }

    /**
     * The label follows the status in priority order. Every status not matched, including IDLE,
     * reads as charge.
     */
    private Component buttonLabel() {
        int status = menu.status();
        if (status == PhaseCradleBlockEntity.STATUS_PULSING) {
            return Component.translatable("cyvazo.phase_cradle.screen.button.pulsing");
        }
        if (status == PhaseCradleBlockEntity.STATUS_READY) {
            return Component.translatable("cyvazo.phase_cradle.screen.button.fire");
        }
        if (status == PhaseCradleBlockEntity.STATUS_CHARGING) {
            return Component.translatable("cyvazo.phase_cradle.screen.button.stop");
        }
        return Component.translatable("cyvazo.phase_cradle.screen.button.charge");
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is intercepted, and every other button goes straight to vanilla
        // handling.
        if (button == 0) {
            int x = (int) mouseX - leftPos;
            int y = (int) mouseY - topPos;
            PhaseArrayAction[] actions = PhaseArrayAction.values();
            for (int index = 0; index < actions.length; index++) {
                // Tiles are tested before the list and the charge button. The tile rectangles lie
                // above the list, so none of these areas overlap.
                if (inside(x, y, OPERATION_X + index * OPERATION_SPACING, OPERATION_Y,
                        OPERATION_SIZE, OPERATION_SIZE)) {
                    sendButton(PhaseCradleMenu.BUTTON_ACTION_BASE + index);
                    // Changing the action resets scroll, because the new action produces a
                    // different row list.
                    scroll = 0;
                    return true;
                }
            }
            // hoveredRow expects screen coordinates, so the raw mouse position is passed instead
            // of the panel-relative x and y.
            int row = hoveredRow((int) mouseX, (int) mouseY);
            if (row >= 0) {
                Row hit = visibleRows().get(row);
                // Informational rows with id -1 and disabled rows send nothing.
                if (hit.enabled() && hit.buttonId() >= 0) {
                    sendButton(hit.buttonId());
                    scroll = 0;
                }
                // A click anywhere on a visible row is consumed, even on a disabled row, so it
                // never reaches the slots underneath.
                return true;
            }
            if (inside(x, y, BUTTON_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT) && buttonEnabled()) {
                int status = menu.status();
                // READY sends the fire button. IDLE and CHARGING both send the charge button,
                // while the label reads charge or stop.
                sendButton(status == PhaseCradleBlockEntity.STATUS_READY ? PhaseCradleMenu.BUTTON_FIRE : PhaseCradleMenu.BUTTON_CHARGE);
                return true;
            }
        }
        // Clicks that match none of the panel areas fall through to vanilla slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is handled only over the list box. Elsewhere the event goes to vanilla.
        if (inside((int) mouseX - leftPos, (int) mouseY - topPos, LIST_X, LIST_Y, LIST_WIDTH, LIST_ROWS * ROW_HEIGHT)) {
            // Wheel-up gives a positive scrollY, so the view moves toward the top by one row per
            // notch.
            scroll -= (int) Math.signum(scrollY);
            // Called only for its clamping side effect, so scroll never stays past the ends.
            visibleRows();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The menu's own handler runs on the client first. The id is forwarded to the server only when
     * that handler accepts it, so client and server apply the same ids.
     */
    private void sendButton(int id) {
        if (minecraft == null || minecraft.gameMode == null
                || minecraft.player == null || !menu.clickMenuButton(minecraft.player, id)) {
            return;
        }
        // handleInventoryButtonClick sends the container button packet for this container id.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, slots and labels. The two tooltip passes come after,
        // so they sit on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        renderPanelTooltips(graphics, mouseX, mouseY);
    }

    /** Tooltips for the panel's gauges, lamps, tiles and empty slots. */
    private void renderPanelTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // A filled slot under an empty cursor already shows the vanilla item tooltip from
        // renderTooltip, so the panel adds nothing then.
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            return;
        }
        int x = mouseX - leftPos;
        int y = mouseY - topPos;
        List<Component> lines = new ArrayList<>();

        // Empty machine slots below index 18 take priority over all panel areas. Their hints come
        // from emptySlotLines.
        if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index < 18) {
            emptySlotLines(lines, hoveredSlot.index);
        } else if (inside(x, y, STATUS_X, STATUS_Y, 26, 6)) {
            lines.add(statusText());
        } else if (inside(x, y, EMITTER_X, LINE_Y, 10, NODE_SIZE + 2)) {
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.emitter"));
            lines.add(lineLine());
            if (menu.formed()) {
                lines.add(gray("cyvazo.phase_cradle.screen.emitter.capacity",
                        CompactValueText.energyAmount(menu.chargeCapacity())));
                lines.add(gray("cyvazo.phase_cradle.screen.emitter.rate",
                        CompactValueText.energyRate(menu.chargeRate())));
                lines.add(gray("cyvazo.phase_cradle.screen.emitter.window", menu.partialWindow()));
                lines.add(gray("cyvazo.phase_cradle.screen.emitter.tolerance", menu.strainTolerance()));
            }
            PhaseLine.Scan scan = clientScan();
            if (scan != null && scan.emitter() != null) {
                affixLines(lines, scan.emitter());
            }
        } else if (inside(x, y, NODE_X, LINE_Y, 126, NODE_SIZE + 2)) {
            // Gaps between nodes map to the coil on their left. For example, panel x 40 gives (40
            // - 22) / 14 + 1 = 2.
            int position = (x - NODE_X) / NODE_SPACING + 1;
            lines.add(coilLine(position));
            lines.add(lineLine());
            // Hold and overhold chances are listed only for open coils.
            if (position <= menu.usableCoils()) {
                lines.add(gray("cyvazo.phase_cradle.screen.coil.second",
                        percent(menu.secondHold(position))));
                lines.add(gray("cyvazo.phase_cradle.screen.coil.overhold",
                        percent(menu.overholdChance(position))));
            }
            PhaseLine.Scan scan = clientScan();
            // The scan runs in the client level. Its coil list is ordered from the emitter, so
            // position p reads entry p - 1.
            if (scan != null && position <= scan.coilCount()) {
                // affixLines adds nothing when the block at that spot is not a machine part, so a
                // coil the client cannot read shows only the lines above.
                affixLines(lines, scan.coilsFromEmitter().get(position - 1));
            }
        } else if (inside(x, y, CONDUIT_X, CONDUIT_Y, CONDUIT_WIDTH, CONDUIT_HEIGHT)) {
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.charge",
                    CompactValueText.exactEnergyAmountPair(menu.charge(), menu.cost()),
                    CompactValueText.energyRate(menu.lastInput()),
                    CompactValueText.energyRate(menu.chargeRate())));
            lines.add(chargeTimeLine());
        } else if (resultLine() != null && inside(x, y, RESULT_X, RESULT_Y - 1, RESULT_WIDTH, 10)) {
            // The hit box for the result line exists only while resultLine is non-null, and it is
            // one pixel taller above the text.
            lines.add(resultLine().copy().withColor(resultColor()));
            lastPulseLines(lines);
        } else if (inside(x, y, 150 - 4, 18 - 4, 26, 26)
                && (hoveredSlot == null || !hoveredSlot.hasItem())) {
            // The chamber, unless an item under the cursor shows its own tooltip.
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.chamber"));
            lines.add(strainLine());
            lastPulseLines(lines);
        } else if (inside(x, y, 192, 178, 56, 56)) {
            // The cell bay.
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.cells"));
        } else if (inside(x, y, OPERATION_X, OPERATION_Y, OPERATION_SPACING * PhaseArrayAction.values().length, OPERATION_SIZE)) {
            // As with the tiles, the index comes from the pitch. The remainder test below rejects
            // the 11-pixel gaps between tiles.
            int index = (x - OPERATION_X) / OPERATION_SPACING;
            // The index bound is always met inside the tested strip. The remainder check is the
            // one that matters.
            if ((x - OPERATION_X) % OPERATION_SPACING < OPERATION_SIZE && index < PhaseArrayAction.values().length) {
                operationLines(lines, PhaseArrayAction.values()[index]);
            }
        } else if (inside(x, y, BUTTON_X, BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT)) {
            lines.add(statusText());
            // Odds and strain are added only in the three statuses where the button works.
            if (menu.status() == PhaseCradleBlockEntity.STATUS_READY
                    || menu.status() == PhaseCradleBlockEntity.STATUS_CHARGING
                    || menu.status() == PhaseCradleBlockEntity.STATUS_IDLE) {
                lines.add(oddsLine());
                lines.add(strainLine());
            }
        } else {
            // Every other area falls back to the hovered list row's tooltip, which may be empty.
            int row = hoveredRow(mouseX, mouseY);
            if (row >= 0) {
                lines.addAll(visibleRows().get(row).tooltip());
            }
        }

        if (!lines.isEmpty()) {
            graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    /** Summary of the last pulse, shown once it has finished and the target has been taken out. */
    private Component resultLine() {
        // The summary needs both a recorded outcome and the action it applied to.
        PhasePulse.Outcome outcome = menu.lastOutcome();
        PhaseArrayAction lastAction = menu.lastAction();
        // Hidden during a pulse and whenever a target is loaded, matching lastPulseColor, so the
        // coils and the text replay the same finished pulse.
        if (outcome == null || lastAction == null || menu.pulsing() || !menu.targetStack().isEmpty()) {
            return null;
        }
        Component name = Component.translatable(outcome.translationKey());
        // This switch has no default, so every outcome needs its own case. Success-like outcomes
        // name the action, while a miss names the slipped coil.
        return switch (outcome) {
            case SUCCESS, OVERHOLD, PARTIAL -> Component.translatable(
                    "cyvazo.phase_cradle.screen.result.effect", name,
                    Component.translatable(lastAction.translationKey()));
            case MISS -> Component.translatable(
                    "cyvazo.phase_cradle.screen.result.miss", name, menu.lastSlipped());
            case FRACTURE -> Component.translatable(
                    "cyvazo.phase_cradle.screen.result.fracture", name);
        };
    }

    /** Detail line for the last outcome: what the overhold or partial did, per the recipe. */
    private Component resultDetail() {
        // Unlike resultLine, this does not require an empty target or an idle line, so it is
        // available in tooltips while a target is loaded.
        PhasePulse.Outcome outcome = menu.lastOutcome();
        PhaseArrayAction lastAction = menu.lastAction();
        if (outcome == null || lastAction == null) {
            return null;
        }
        // The recipe is fetched for every outcome but used only for OVERHOLD and PARTIAL. Those
        // give null when no recipe exists for the action.
        PhaseArrayRecipe recipe = recipeFor(lastAction);
        return switch (outcome) {
            case SUCCESS -> Component.translatable(lastAction.translationKey() + ".description");
            case OVERHOLD -> recipe == null ? null : Component.translatable(
                    "cyvazo.phase_cradle.screen.result.detail.overhold",
                    Component.translatable("cyvazo.phase_array.overhold."
                            + recipe.overhold().getSerializedName()));
            case PARTIAL -> recipe == null ? null : Component.translatable(
                    "cyvazo.phase_cradle.screen.result.detail.partial",
                    Component.translatable("cyvazo.phase_array."
                            + "partial" + "." + recipe.partial().getSerializedName()));
            case MISS -> Component.translatable("cyvazo.phase_cradle.screen.result.detail.miss");
            case FRACTURE -> Component.translatable("cyvazo.phase_cradle.screen.result.detail.fracture");
        };
    }

    /**
     * Colour used for both the result text and its tooltip headline. It stays plain text before
     * any pulse.
     */
    private int resultColor() {
        PhasePulse.Outcome outcome = menu.lastOutcome();
        if (outcome == null) {
            return TEXT;
        }
        return switch (outcome) {
            case SUCCESS, OVERHOLD -> GREEN;
            case PARTIAL -> AMBER;
            case MISS -> DIM;
            case FRACTURE -> RED;
        };
    }

    /** The phase array recipe for an action, looked up on the client. */
    private PhaseArrayRecipe recipeFor(PhaseArrayAction action) {
        // Null when the client has no level. The result detail then omits the recipe-based lines.
        if (minecraft == null || minecraft.level == null) {
            return null;
        }
        // Takes the first phase-array recipe whose action matches. If several match, the order the
        // recipe manager returns decides.
        return minecraft.level.getRecipeManager()
                .getAllRecipesFor(ModRecipes.PHASE_ARRAY_TYPE.get()).stream()
                .map(RecipeHolder::value)
                .filter(recipe -> recipe.action() == action)
                .findFirst()
                .orElse(null);
    }

    /**
     * Either a red "no line" warning or a grey summary of the present and usable coil counts.
     */
    private Component lineLine() {
        if (!menu.formed()) {
            return Component.translatable("cyvazo.phase_cradle.screen.line.missing")
                    .withStyle(ChatFormatting.RED);
        }
        return Component.translatable("cyvazo.phase_cradle.screen.line",
                        menu.coilCount(), menu.usableCoils())
                .withStyle(ChatFormatting.GRAY);
    }

    private Component coilLine(int position) {
        // Lowest glyph tier for this coil position.
        int floor = PhaseArrayRules.lowestGlyphTier(position);
        // Absent positions are reported before the tier lookup is used. The floor matters only for
        // closed coils.
        if (position > menu.coilCount()) {
            return Component.translatable("cyvazo.phase_cradle.screen.coil.absent", position)
                    .withStyle(ChatFormatting.GRAY);
        }
        // An open coil shows its hold chance as a whole percent.
        if (position <= menu.usableCoils()) {
            return Component.translatable("cyvazo.phase_cradle.screen.coil",
                    position, percent(menu.holdChance(position)));
        }
        // Present but closed: names the glyph tier for this position.
        return Component.translatable("cyvazo.phase_cradle.screen.coil.closed",
                        position, GlyphItem.numeral(floor))
                .withStyle(ChatFormatting.GOLD);
    }

    /**
     * The first and last coil positions whose lowest glyph tier is {@code tier}, or "-" when
     * there are none.
     */
    private static String seatPositions(int tier) {
        // Zero means "not found yet", since positions start at 1.
        int first = 0;
        int last = 0;
        for (int position = 1; position <= 9; position++) {
            if (PhaseArrayRules.lowestGlyphTier(position) == tier) {
                // first keeps the earliest match and last the latest, so the result is the outer
                // range even if matches are not contiguous.
                first = first == 0 ? position : first;
                last = position;
            }
        }
        // For example, tiers matching positions 4, 5 and 6 give "4 to 6", a single match at
        // position 7 gives "7", and no match gives "-".
        return first == 0 ? "-" : (first == last ? Integer.toString(first) : first + " to " + last);
    }

    private void emptySlotLines(List<Component> lines, int index) {
        // Slots 13 to 17 are glyph seats, mapped to tiers 1 to 5. For example, slot 15 is tier 3.
        if (index >= 13) {
            int tier = index - 13 + 1;
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.slot.seat",
                    GlyphItem.numeral(tier)));
            lines.add(gray("cyvazo.phase_cradle.screen.slot.seat.detail",
                    GlyphItem.numeral(tier), seatPositions(tier)));
            return;
        }
        // Slots 0 to 3 have their own keys. Indexes 4 to 12 all share the cell key.
        String slot = switch (index) {
            case 0 -> "target";
            case 1 -> "glyph";
            case 2 -> "donor";
            case 3 -> "output";
            default -> "cell";
        };
        lines.add(Component.translatable("cyvazo.phase_cradle.screen.slot." + slot));
        lines.add(gray("cyvazo.phase_cradle.screen.slot." + slot + ".detail"));
        // The target hint adds strain and last-pulse lines. The glyph hint names the needed tier
        // only when the operation needs one.
        if (index == 0) {
            lines.add(strainLine());
            lastPulseLines(lines);
        } else if (index == 1 && menu.glyphTier() > 0) {
            lines.add(gray("cyvazo.phase_cradle.screen.slot.glyph.needed",
                    GlyphItem.numeral(menu.glyphTier())));
        }
    }

    /**
     * The status key comes from the block entity. Only four statuses add arguments, and the rest
     * use the key alone.
     */
    private Component statusText() {
        int status = menu.status();
        String key = PhaseCradleBlockEntity.statusKey(status);
        return switch (status) {
            case PhaseCradleBlockEntity.STATUS_NO_COILS -> Component.translatable(key,
                    menu.requiredCoils(), menu.usableCoils());
            case PhaseCradleBlockEntity.STATUS_NO_GLYPH -> Component.translatable(
                    key, GlyphItem.numeral(menu.glyphTier()));
            case PhaseCradleBlockEntity.STATUS_NO_RP -> Component.translatable(
                    key, menu.rpCost(),
                    RefinementTargets.storedTraits(menu.targetStack()).refinementPotential());
            // The blocked affix is the one at the selection's index, counted in the filtered affix
            // list.
            case PhaseCradleBlockEntity.STATUS_AFFIX_BLOCKED -> {
                List<MachineModifier> affixes = affixes(targetTraits());
                int index = menu.selection().affixIndex();
                // An index outside the list, such as -1 when no existing affix is selected, falls
                // back to the plain illegal-status text.
                if (index < 0 || index >= affixes.size()) {
                    yield Component.translatable(
                            PhaseCradleBlockEntity.statusKey(PhaseCradleBlockEntity.STATUS_ILLEGAL));
                }
                MachineModifier affix = affixes.get(index);
                yield Component.translatable(key, MachineModifierText.displayName(affix),
                                affix.tier())
                        .append(" ")
                        .append(affixBlockText(menu.action(), index, affix));
            }
            default -> Component.translatable(key);
        };
    }

    /** Why this operation is blocked on this affix, phrased from the block entity's check. */
    private Component affixBlockText(PhaseArrayAction action, int index, MachineModifier affix) {
        // The check is repeated with the current action, traits and component stage, so the reason
        // matches the red row text built in allRows.
        ItemStack target = menu.targetStack();
        PhaseCradleBlockEntity.AffixBlock block = PhaseCradleBlockEntity.affixBlock(action,
                RefinementTargets.eligibilityProfile(target), targetTraits(), index,
                RefinementTargets.componentStage(target));
        return Component.translatable(
                "cyvazo.phase_cradle.screen.affix." + block.name().toLowerCase(Locale.ROOT),
                affix.tier());
    }

    /**
     * Shorthand for a grey translatable line with arguments.
     */
    private static Component gray(String key, Object... args) {
        return Component.translatable(key, args).withStyle(ChatFormatting.GRAY);
    }

    /**
     * Scans the phase line around the bound cradle in the client level. Null without a bound
     * cradle or a level.
     */
    private PhaseLine.Scan clientScan() {
        // Null whenever the menu has no bound cradle or the client has no level. Callers skip
        // their part-affix lines then.
        PhaseCradleBlockEntity cradle = menu.cradle();
        if (cradle == null || minecraft == null || minecraft.level == null) {
            return null;
        }
        // The scan starts at the cradle's position in the client's copy of the world.
        return PhaseLine.scan(minecraft.level, cradle.getBlockPos());
    }

    /** One tooltip line per affix on the part, or nothing when the part is not readable here. */
    private void affixLines(List<Component> lines, BlockPos pos) {
        // The cast pattern both tests and binds the part. Any other or missing block entity adds
        // nothing.
        if (minecraft == null || minecraft.level == null
                || !(minecraft.level.getBlockEntity(pos) instanceof BaseMachineBlockEntity part)) {
            return;
        }
        for (MachineModifier modifier : affixes(part.machineTraits())) {
            // Part affix lines are indented two spaces under the emitter or coil line they belong
            // to.
            lines.add(Component.literal("  ").append(MachineModifierText.tooltipLine(modifier)));
        }
    }

    private Component chargeTimeLine() {
        // Remaining energy is cost minus charge. A charge past the cost gives zero or less and
        // counts as full.
        long remaining = menu.cost() - menu.charge();
        if (menu.cost() <= 0L || remaining <= 0L) {
            return gray("cyvazo.phase_cradle.screen.charge.full");
        }
        // The time estimate uses the last measured input, not the nominal rate, so a machine with
        // no input reports stalled.
        int rate = menu.lastInput();
        if (rate <= 0) {
            return Component.translatable("cyvazo.phase_cradle.screen.charge.stalled")
                    .withStyle(ChatFormatting.GOLD);
        }
        // Ceiling division by energy per second, which is the per-tick rate times 20 ticks. For
        // example, 1000 remaining at 30 per tick is (1000 + 599) / 600 = 2 seconds, and at least 1
        // is shown.
        long seconds = Math.max(1L, (remaining + rate * 20L - 1L) / (rate * 20L));
        return gray("cyvazo.phase_cradle.screen.charge.time", duration(seconds));
    }

    /**
     * Switches units at each boundary. For example, 59 gives "59s", 125 gives "2m 5s", and 3725
     * gives "1h 2m", dropping the seconds.
     */
    private static String duration(long seconds) {
        if (seconds < 60L) {
            return seconds + "s";
        }
        long minutes = seconds / 60L;
        if (minutes < 60L) {
            return minutes + "m " + (seconds % 60L) + "s";
        }
        return (minutes / 60L) + "h " + (minutes % 60L) + "m";
    }

    private Component strainLine() {
        // The line turns gold only once strain strictly exceeds the tolerance. At equal values it
        // stays grey.
        PhasePulse.Odds odds = menu.odds();
        return Component.translatable("cyvazo.phase_cradle.screen.strain",
                        menu.strain(), menu.strainTolerance(), percent(odds.fracture()))
                .withStyle(menu.strain() > menu.strainTolerance() ? ChatFormatting.GOLD : ChatFormatting.GRAY);
    }

    /**
     * Lists all five outcome odds from the menu as whole percents, in the order success, overhold,
     * partial, miss, fracture.
     */
    private Component oddsLine() {
        PhasePulse.Odds odds = menu.odds();
        return Component.translatable("cyvazo.phase_cradle.screen.odds",
                percent(odds.success()), percent(odds.overhold()),
                percent(odds.partial()), percent(odds.miss()), percent(odds.fracture()));
    }

    /**
     * Adds nothing before the first pulse. The slipped-coil line is added only when a coil
     * actually slipped.
     */
    private void lastPulseLines(List<Component> lines) {
        PhasePulse.Outcome outcome = menu.lastOutcome();
        if (outcome == null) {
            return;
        }
        lines.add(Component.translatable("cyvazo.phase_cradle.screen.last",
                        Component.translatable(outcome.translationKey()), menu.lastHeld())
                .withStyle(ChatFormatting.GRAY));
        if (menu.lastSlipped() > 0) {
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.last.slipped", menu.lastSlipped())
                    .withStyle(ChatFormatting.GRAY));
        }
        Component detail = resultDetail();
        if (detail != null) {
            lines.add(detail.copy().withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Every tile shows its name and description. Cost, coil, glyph and odds lines are added only
     * for the currently selected action, since the menu values describe that action.
     */
    private void operationLines(List<Component> lines, PhaseArrayAction action) {
        lines.add(Component.translatable(action.translationKey()));
        lines.add(Component.translatable(action.translationKey() + ".description")
                .withStyle(ChatFormatting.GRAY));
        if (action == menu.action()) {
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.operation.coils",
                            menu.requiredCoils())
                    .withStyle(ChatFormatting.AQUA));
            if (menu.glyphTier() > 0) {
                lines.add(Component.translatable("cyvazo.phase_cradle.screen.operation.glyph",
                                GlyphItem.numeral(menu.glyphTier()))
                        .withStyle(ChatFormatting.AQUA));
            }
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.operation.rp",
                            menu.rpCost())
                    .withStyle(ChatFormatting.AQUA));
            lines.add(Component.translatable("cyvazo.phase_cradle.screen.operation.fe",
                            CompactValueText.exactEnergyAmount(menu.cost()))
                    .withStyle(ChatFormatting.AQUA));
            lines.add(oddsLine());
        }
    }

    // endregion

    private static String percent(double fraction) {
        // Rounds to a whole percent using Formatter rounding. For example, 0.256 gives "26%".
        return String.format("%.0f%%", fraction * 100.0D);
    }

    private static boolean inside(int x, int y, int left, int top, int width, int height) {
        // Half-open bounds, so a box at left 8 with width 12 covers x 8 through 19 but not 20.
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    private static int lerpColor(int from, int to, double amount) {
        // The amount is clamped to 0..1 and alpha is forced opaque. Each channel moves linearly
        // and is truncated, so a channel going from 0 to 200 at 0.25 becomes 50.
        double t = Math.max(0.0D, Math.min(1.0D, amount));
        int a = 0xFF;
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
