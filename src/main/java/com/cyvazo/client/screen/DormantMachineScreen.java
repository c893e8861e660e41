/*
 * Draws the whole container panel from flat fills and gradients, reading every live value (phase,
 * charge fraction, last and wake input, soul level, release stage, failed-absorb setting) from the
 * menu each frame. containerTick advances a tick counter and a short wake-flare countdown, and
 * renderBg adds partialTick to that counter to get a smooth clock for the conduit sheen, chamber
 * pulse and mote orbits. renderBg paints back to front: plate, traces, title plate, gauge, slot
 * sockets, lamps, conduit, level box, chamber with glyph ring, pips and the optional hazard
 * placard. render then adds the vanilla item tooltip and the panel tooltips, which hit-test the
 * same rectangles the drawing uses.
 */
package com.cyvazo.client.screen;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.dormant.DormantPhase;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.menu.DormantMachineMenu;
import com.cyvazo.rpg.progression.MachineMasteryFamily;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The dormant machine panel: a title plate, an input gauge, status lamps,
 * the charge conduit, the soul chamber with its glyph ring, release-stage
 * pips and a hazard placard. No texture files: every swatch is a plain fill.
 */
public class DormantMachineScreen extends AbstractContainerScreen<DormantMachineMenu> {

    /**
     * Panel size in pixels; drawPlate uses these as the plate bounds, so changing them moves the
     * bezel and the corner rivets as well.
     */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 196;

    // palette (0xAARRGGBB)
    private static final int PLATE_TOP = 0xFF30353B;
    private static final int PLATE_BOTTOM = 0xFF1C2024;
    private static final int BEZEL_LIGHT = 0xFF4A525B;
    private static final int BEZEL_DARK = 0xFF0C0E10;
    private static final int TRACE = 0xFF262B30;
    /**
     * Lit colour for the dial-to-conduit and conduit-to-chamber traces; TRACE is the unlit colour
     * on the same lines.
     */
    private static final int TRACE_LIT = 0xFF3E8C9C;
    private static final int RIVET = 0xFF59626C;
    private static final int SOCKET = 0xFF111316;
    private static final int TEXT = 0xFFC9D3DC;
    private static final int SOUL = 0xFFCFF6FF;
    private static final int SOUL_GLOW = 0xFF7FE8FF;
    private static final int GLYPH_DARK = 0xFF2A3036;
    private static final int AMBER = 0xFFE3A23A;
    private static final int RED = 0xFFD0473A;

    // panel coordinates (relative to leftPos/topPos)
    private static final int GAUGE_X = 13;
    /**
     * The gauge interior is 6 pixels tall; the tooltip hit box of GAUGE_WIDTH + 2 by 8 matches the
     * dark frame drawn around it.
     */
    private static final int GAUGE_Y = 22;
    private static final int GAUGE_WIDTH = 55;

    /**
     * Conduit origin; the status lamps, level readout and connecting traces are all placed
     * relative to it, so moving it drags them along.
     */
    private static final int CONDUIT_X = 76;
    private static final int CONDUIT_Y = 57;
    private static final int CONDUIT_WIDTH = 46;
    private static final int CONDUIT_HEIGHT = 9;

    /**
     * Top row of the three status lamps; their hover boxes in renderPanelTooltips start one pixel
     * above it.
     */
    private static final int STATUS_Y = 46;
    private static final int CHAMBER_X = 131;
    private static final int CHAMBER_Y = 24;
    private static final int CHAMBER_WIDTH = 30;
    private static final int CHAMBER_HEIGHT = 58;
    /**
     * glyphPosition uses glyph / 3 to pick a side, so with 12 glyphs each of the four sides gets
     * exactly three.
     */
    private static final int GLYPHS = 12;
    private static final int PIPS_Y = 92;
    private static final int HAZARD_X = 154;
    private static final int HAZARD_Y = 5;

    /**
     * Phase seen on the previous client tick; it starts null, so a screen opened on an already
     * awake machine does not flare.
     */
    private DormantPhase shownPhase;
    /**
     * Wake-flare countdown; while positive the chamber is at full brightness, gets a fading
     * overlay and its lit glyphs turn white.
     */
    private int flareTicks;
    /**
     * Client ticks since the screen opened; together with partialTick it forms the animation
     * clock.
     */
    private int ticks;

    public DormantMachineScreen(DormantMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // imageWidth and imageHeight must agree with WIDTH and HEIGHT, since the base screen
        // centres leftPos and topPos from them while the drawing uses the constants.
        this.imageWidth = WIDTH;
        this.imageHeight = HEIGHT;
        this.inventoryLabelY = 103;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        ticks++;
        DormantPhase phase = menu.phase();
        // Wake flare when the phase flips from asleep to awake.
        if (shownPhase == DormantPhase.ASLEEP && phase == DormantPhase.AWAKE) {
            // Only the ASLEEP to AWAKE edge starts the flare; shownPhase is updated after the
            // check, so the edge is caught once.
            flareTicks = 20;
        }
        shownPhase = phase;
        // The decrement runs in the same tick the flare is set, so the first rendered frame sees
        // 19 and the flare lasts 19 ticks.
        if (flareTicks > 0) {
            flareTicks--;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background through renderBg, then slots and labels; both tooltip
        // passes come after so they sit on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        // renderPanelTooltips returns early exactly when renderTooltip shows an item, so the two
        // never overlap.
        this.renderPanelTooltips(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // Fractional ticks let the animations move between client ticks instead of stepping once
        // per tick.
        float time = ticks + partialTick;

        drawPlate(graphics, x, y);
        drawTraces(graphics, x, y);
        drawTitlePlate(graphics, x, y);
        drawGauge(graphics, x, y);

        // Sockets are drawn under the items, one pixel outside each slot's 16px area; only slots
        // with index below 9 get a charge ring, the rest pass 0 for none.
        for (Slot slot : menu.slots) {
            drawSocket(graphics, x + slot.x - 1, y + slot.y - 1,
                    slot.index < 9 ? cellRing(slot.getItem()) : 0);
        }

        drawStatus(graphics, x, y);
        drawConduit(graphics, x, y, time);
        drawLevel(graphics, x, y);
        drawChamber(graphics, x, y, time);
        drawPips(graphics, x, y);

        // The placard shows for every failed-absorb setting except NOTHING; the hazard tooltip
        // uses the same test.
        if (menu.failedAbsorb() != CyvaZoConfig.DormantFailedAbsorb.NOTHING) {
            drawHazard(graphics, x + HAZARD_X, y + HAZARD_Y);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn in panel-local coordinates; the title at (11, 7) sits inside the title
        // plate, which starts at x 7.
        graphics.drawString(this.font, this.title, 11, 7, TEXT, false);
        graphics.drawString(this.font, this.playerInventoryTitle,
                this.inventoryLabelX, this.inventoryLabelY, 0xFF8A949E, false);
    }

    // ===== plate ==========================================================

    private void drawPlate(GuiGraphics graphics, int x, int y) {
        // Insetting the gradient by one pixel leaves a dark outer border; the light strips on the
        // top and left edges then give a raised bevel.
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, BEZEL_DARK);
        graphics.fillGradient(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1,
                PLATE_TOP, PLATE_BOTTOM);
        graphics.fill(x + 1, y + 1, x + WIDTH - 1, y + 2, BEZEL_LIGHT);
        graphics.fill(x + 1, y + 1, x + 2, y + HEIGHT - 1, BEZEL_LIGHT);
        // A dark line over a light one at y 104 to 105 separates the machine area from the
        // inventory.
        graphics.fill(x + 3, y + 104, x + WIDTH - 3, y + 105, BEZEL_DARK);
        graphics.fill(x + 3, y + 105, x + WIDTH - 3, y + 106, BEZEL_LIGHT);
        // Each rivet is a 2x2 light square with its lower-right pixel darkened; the last pair sits
        // at y 101, just above the divider.
        for (int[] rivet : new int[][] {
                {4, 4}, {WIDTH - 6, 4}, {4, HEIGHT - 6}, {WIDTH - 6, HEIGHT - 6},
                {4, 101}, {WIDTH - 6, 101}}) {
            graphics.fill(x + rivet[0], y + rivet[1], x + rivet[0] + 2, y + rivet[1] + 2, RIVET);
            graphics.fill(x + rivet[0] + 1, y + rivet[1] + 1,
                    x + rivet[0] + 2, y + rivet[1] + 2, BEZEL_DARK);
        }
        // Small nicks along the top bezel.
        for (int nick : new int[] {37, 88, 141}) {
            graphics.fill(x + nick, y + 1, x + nick + 3, y + 2, PLATE_TOP);
        }
    }

    private void drawTraces(GuiGraphics graphics, int x, int y) {
        // flowing means power arrives while asleep; the dial-side traces light when flowing or
        // awake, so in SPENT they are always dark.
        boolean flowing = menu.lastInput() > 0 && menu.phase() == DormantPhase.ASLEEP;
        int dialTrace = menu.phase() != DormantPhase.AWAKE && !flowing ? TRACE : TRACE_LIT;
        // Dial -> conduit -> chamber energy path.
        graphics.fill(x + GAUGE_X + GAUGE_WIDTH + 1, y + CONDUIT_Y + 4,
                x + CONDUIT_X, y + CONDUIT_Y + 5, dialTrace);
        // Vertical leg along the gauge's right edge, from y 44 down to y 80.
        graphics.fill(x + GAUGE_X + GAUGE_WIDTH + 1, y + GAUGE_Y + 22,
                x + GAUGE_X + GAUGE_WIDTH + 2, y + 80, dialTrace);
        // The conduit-to-chamber segment lights only in the AWAKE phase, independent of input.
        graphics.fill(x + CONDUIT_X + CONDUIT_WIDTH, y + CONDUIT_Y + 4,
                x + CHAMBER_X - 1, y + CONDUIT_Y + 5,
                menu.phase() == DormantPhase.AWAKE ? TRACE_LIT : TRACE);
        // Bus strip, always dark.
        graphics.fill(x + 8, y + 95, x + 70, y + 96, TRACE);
        // Dark feed line below the conduit.
        graphics.fill(x + CHAMBER_X - 31, y + CHAMBER_Y + 48,
                x + CHAMBER_X - 30, y + PIPS_Y + 7, TRACE);
        // Horizontal leg from the feed line at x 100 to x 126, ending just left of the pips at x
        // 130.
        graphics.fill(x + CHAMBER_X - 31, y + PIPS_Y + 7,
                x + 126, y + PIPS_Y + 8, TRACE);
    }

    private void drawTitlePlate(GuiGraphics graphics, int x, int y) {
        // A small name plate behind the title.
        int width = Math.min(this.font.width(title) + 8, 144);
        graphics.fill(x + 7, y + 4, x + 7 + width, y + 17, BEZEL_DARK);
        // The inner fill is inset one pixel on each side, and its bottom row is overdrawn light to
        // form a lip.
        graphics.fill(x + 8, y + 5, x + 6 + width, y + 16, 0xFF252A2F);
        graphics.fill(x + 8, y + 15, x + 6 + width, y + 16, BEZEL_LIGHT);
    }

    // ===== dial ===========================================================

    private void drawGauge(GuiGraphics graphics, int x, int y) {
        int gx = x + GAUGE_X;
        int gy = y + GAUGE_Y;
        graphics.fill(gx - 1, gy - 1, gx + GAUGE_WIDTH + 1, gy + 7, BEZEL_DARK);
        graphics.fill(gx, gy, gx + GAUGE_WIDTH, gy + 6, SOCKET);
        // Graduations: ten steps, every fifth tick taller.
        for (int tick = 0; tick <= 10; tick++) {
            // Positions are spread over GAUGE_WIDTH - 1 = 54 pixels so tick 10 lands on the last
            // column; tick 3, for example, sits at 3 * 54 / 10 = 16.
            int tx = gx + tick * (GAUGE_WIDTH - 1) / 10;
            graphics.fill(tx, gy, tx + 1, gy + (tick % 5 == 0 ? 3 : 2), 0xFF3A4249);
        }
        // Needle: last input against the wake input (stays at zero without one).
        float share = menu.wakeInput() <= 0 ? 0f : Math.min(1f,
                (float) menu.lastInput() / menu.wakeInput());
        // Example: last input 30 against wake input 120 gives share 0.25 and the needle at
        // round(0.25 * 54) = 14 pixels in; input above the wake input is clamped to the right end.
        int needle = gx + Math.round(share * (GAUGE_WIDTH - 1));
        // Amber while any input arrives, grey at zero.
        graphics.fill(needle, gy, needle + 1, gy + 6,
                menu.lastInput() > 0 ? AMBER : 0xFF6B747D);
    }

    // ===== slots ==========================================================

    private void drawSocket(GuiGraphics graphics, int x, int y, int ring) {
        // x,y is one pixel outside the slot; the bezel frames the 16px interior.
        graphics.fill(x, y, x + 18, y + 18, BEZEL_DARK);
        // The light fill over the dark one leaves dark only on the top and left edges, a sunken
        // bevel, before the socket colour covers the middle.
        graphics.fill(x + 1, y + 1, x + 18, y + 18, BEZEL_LIGHT);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SOCKET);
        // A ring replaces the outermost interior pixel on all four sides; 0 means no ring.
        if (ring != 0) {
            graphics.fill(x + 1, y + 1, x + 17, y + 2, ring);
            graphics.fill(x + 1, y + 16, x + 17, y + 17, ring);
            graphics.fill(x + 1, y + 2, x + 2, y + 16, ring);
            graphics.fill(x + 16, y + 2, x + 17, y + 16, ring);
        }
    }

    /**
     * Returns 0 for stacks that are not battery cells, a fixed empty-cell colour when the fill is
     * 0 or less, and otherwise a blend toward SOUL_GLOW by stored over capacity.
     */
    private static int cellRing(ItemStack stack) {
        if (!BatteryCellItem.isBatteryCell(stack)) {
            return 0;
        }
        int capacity = BatteryCellItem.energyCapacity(stack);
        // A capacity of 0 or less counts as empty; 2500 stored of 10000 gives fill 0.25, a quarter
        // of the way along the blend.
        float fill = capacity <= 0 ? 0f : (float) BatteryCellItem.energyStored(stack) / capacity;
        if (fill <= 0f) {
            return 0xFF3A2A22;
        }
        return lerpColor(0xFF1E5662, 0xFF7FE8FF, fill);
    }

    // ===== status / level / chamber =======================================

    private void drawStatus(GuiGraphics graphics, int x, int y) {
        DormantPhase phase = menu.phase();
        // noInput and capped need ASLEEP and exclude each other, awake needs AWAKE, so at most one
        // lamp is lit and in SPENT all three are dark.
        boolean noInput = phase == DormantPhase.ASLEEP && menu.lastInput() <= 0;
        boolean capped = phase == DormantPhase.ASLEEP && menu.wakeInput() > 0
                && menu.lastInput() >= menu.wakeInput();
        boolean awake = phase == DormantPhase.AWAKE;

        // Lamps sit 10 pixels apart starting 10 pixels into the conduit column; each hover box
        // starts one pixel left of its lamp.
        int sx = x + CONDUIT_X + 10;
        int sy = y + STATUS_Y;
        // No input: a warn-lamp triangle (red while nothing arrives).
        int warn = noInput ? RED : GLYPH_DARK;
        for (int row = 0; row < 5; row++) {
            // Rows widen every two rows: rows 0 and 1 are 1 pixel wide, rows 2 and 3 are 3, row 4
            // is 5, forming a triangle.
            graphics.fill(sx + 2 - row / 2, sy + row, sx + 3 + row / 2, sy + row + 1, warn);
        }
        // Capped: a block lamp (amber while capped).
        graphics.fill(sx + 10, sy, sx + 15, sy + 5, capped ? AMBER : GLYPH_DARK);
        // Awake: a ring lamp.
        int ring = awake ? SOUL_GLOW : GLYPH_DARK;
        // Overlapping 3x5 and 5x3 rectangles make a rounded lamp.
        graphics.fill(sx + 21, sy, sx + 24, sy + 5, ring);
        graphics.fill(sx + 20, sy + 1, sx + 25, sy + 4, ring);
    }

    private void drawConduit(GuiGraphics graphics, int x, int y, float time) {
        int cx = x + CONDUIT_X;
        int cy = y + CONDUIT_Y;
        graphics.fill(cx - 1, cy - 1, cx + CONDUIT_WIDTH + 1,
                cy + CONDUIT_HEIGHT + 1, BEZEL_DARK);
        graphics.fill(cx, cy, cx + CONDUIT_WIDTH, cy + CONDUIT_HEIGHT, 0xFF0E1215);
        // Fluid: the charge, pinned to full once awake.
        float fill = menu.phase() == DormantPhase.AWAKE ? 1f : menu.chargeFraction();
        // Example: chargeFraction 0.5 gives a 23-pixel bar out of 46; width 0 skips the fluid and
        // sheen entirely.
        int width = Math.round(fill * CONDUIT_WIDTH);
        if (width > 0) {
            graphics.fillGradient(cx, cy + 1, cx + width, cy + CONDUIT_HEIGHT - 1,
                    SOUL_GLOW, 0xFF2E8FA3);
            // Moving sheen while power arrives or the machine is awake.
            boolean flowing = menu.lastInput() > 0 || menu.phase() == DormantPhase.AWAKE;
            // Stripes are 2 pixels wide every 6 pixels; the offset advances 0.75 pixels per tick,
            // wraps at 6, and freezes at 0 when nothing flows.
            int phase = flowing ? (int) (time * 0.75f) % 6 : 0;
            // Starting one period left of the conduit and clipping each stripe to the fluid lets
            // stripes slide in from the left edge without leaving the bar.
            for (int s = cx - 6 + phase; s < cx + width; s += 6) {
                int from = Math.max(cx, s);
                int to = Math.min(cx + width, s + 2);
                if (to > from) {
                    graphics.fill(from, cy + 2, to, cy + CONDUIT_HEIGHT - 2, 0x66FFFFFF);
                }
            }
        }
        // Drawn after the fluid so the translucent top highlight covers it.
        graphics.fill(cx, cy, cx + CONDUIT_WIDTH, cy + 1, 0x55FFFFFF);
        // End caps on both sides.
        graphics.fill(cx - 3, cy - 2, cx - 1, cy + CONDUIT_HEIGHT + 2, RIVET);
        graphics.fill(cx + CONDUIT_WIDTH + 1, cy - 2,
                cx + CONDUIT_WIDTH + 3, cy + CONDUIT_HEIGHT + 2, RIVET);
    }

    private void drawLevel(GuiGraphics graphics, int x, int y) {
        // No readout at all when the soul level is 0 or less.
        if (menu.soulLevel() <= 0) {
            return;
        }
        String digits = String.valueOf(menu.soulLevel());
        int width = this.font.width(digits) + 6;
        // The box is centred under the conduit; its width is the digit width plus 3 pixels of
        // padding on each side.
        int cx = x + CONDUIT_X + (CONDUIT_WIDTH - width) / 2;
        int cy = y + CONDUIT_Y + CONDUIT_HEIGHT + 5;
        // A small readout box with the soul level.
        graphics.fill(cx, cy, cx + width, cy + 12, BEZEL_DARK);
        graphics.fill(cx + 1, cy + 1, cx + width - 1, cy + 11, 0xFF0B1A1E);
        int color = menu.phase() == DormantPhase.AWAKE ? SOUL : SOUL_GLOW;
        graphics.drawString(this.font, digits, cx + 3, cy + 2, color, false);
    }

    private void drawChamber(GuiGraphics graphics, int x, int y, float time) {
        int cx = x + CHAMBER_X;
        int cy = y + CHAMBER_Y;
        int right = cx + CHAMBER_WIDTH;
        int bottom = cy + CHAMBER_HEIGHT;
        DormantPhase phase = menu.phase();

        // Pinned to 1 when awake, as in the conduit, so every glyph lights.
        float fill = phase == DormantPhase.AWAKE ? 1f : menu.chargeFraction();
        // Glyph ring: one glyph lit per twelfth of the charge.
        drawGlyphRing(graphics, cx, cy, right, bottom, fill);

        // The glyphs are drawn first but sit outside the chamber rectangle, so this body fill does
        // not cover them.
        graphics.fill(cx, cy, right, bottom, BEZEL_DARK);
        graphics.fillGradient(cx + 1, cy + 1, right - 1, bottom - 1,
                0xFF0D1417, 0xFF050809);
        graphics.fill(cx + 2, cy + 2, cx + 3, bottom - 2, 0x33FFFFFF);
        graphics.fill(cx + 1, cy + 4, right - 1, cy + 5, BEZEL_LIGHT);
        graphics.fill(cx + 1, bottom - 5, right - 1, bottom - 4, BEZEL_LIGHT);

        // Glow: grows with the charge while asleep, pulses once awake,
        // dark when spent.
        float brightness = switch (phase) {
            // Asleep runs from 0.25 at no charge to 0.80 at full, 0.525 at half charge; awake
            // swings between 0.70 and 1.00.
            case ASLEEP -> 0.25f + fill * 0.55f;
            case AWAKE -> 0.85f + 0.15f * Mth.sin(time * 0.15f);
            case SPENT -> 0f;
        };
        if (flareTicks > 0) {
            brightness = 1f;
        }

        // Motes, core and flare overlay are skipped when brightness is 0 (SPENT without a flare)
        // or the soul level is 0 or less.
        boolean stirring = brightness > 0f && menu.soulLevel() > 0;
        if (!stirring) {
            return;
        }
        // Asleep orbits speed up with charge from 0.01 to 0.06 radians per tick; awake uses a
        // fixed 0.08.
        float speed = phase == DormantPhase.AWAKE ? 0.08f : 0.01f + fill * 0.05f;
        int midX = cx + CHAMBER_WIDTH / 2;
        int midY = cy + CHAMBER_HEIGHT / 2;
        for (int mote = 0; mote < 14; mote++) {
            float seed = mote * 0.9f;
            // Each mote has its own phase offset and radii, 3 to 6 pixels across and (6 to 12) *
            // 1.4 pixels up and down, so the orbits are ellipses taller than wide.
            int px = midX + Math.round(Mth.sin(time * speed + seed) * (3 + mote % 4));
            int py = midY + Math.round(Mth.cos(time * speed * 0.7f + seed * 1.3f)
                    * (6 + mote % 7) * 1.4f);
            // Later motes are more opaque: at full brightness alpha runs from 110 for mote 0 to
            // 227 for mote 13, clamped to 255.
            int alpha = Mth.clamp(Math.round(brightness * (110 + mote * 9)), 0, 255);
            // & binds tighter than |, so only the RGB bytes of SOUL or SOUL_GLOW are kept and the
            // computed alpha replaces theirs.
            int color = alpha << 24 | (mote % 3 == 0 ? SOUL : SOUL_GLOW) & 0x00FFFFFF;
            // Odd motes are 2x2 pixels, even ones 1x1.
            graphics.fill(px, py, px + 1 + mote % 2, py + 1 + mote % 2, color);
        }
        // The core itself — the light source behind the glass.
        int coreAlpha = Mth.clamp(Math.round(brightness * 200f), 0, 255);
        // A 3x5 core in SOUL's RGB, reaching alpha 200 at full brightness.
        graphics.fill(midX - 1, midY - 2, midX + 2, midY + 3, coreAlpha << 24 | 0xCFF6FF);
        // Wake flare: the chamber blooms once.
        if (flareTicks > 0) {
            // The overlay fades with the countdown: alpha 190 on the first flare frame down to 10
            // on the last.
            int flareAlpha = Mth.clamp(flareTicks * 10, 0, 200);
            graphics.fill(cx + 1, cy + 1, right - 1, bottom - 1,
                    flareAlpha << 24 | 0xCFF6FF);
        }
    }

    private void drawGlyphRing(GuiGraphics graphics, int cx, int cy, int right, int bottom,
            float fill) {
        // Rounded, so a glyph lights once the fill passes its half-step: 0.04 * 12 rounds to 0
        // lit, 0.05 * 12 to 1, and half charge lights glyphs 0 to 5.
        int lit = Math.round(fill * GLYPHS);
        for (int glyph = 0; glyph < GLYPHS; glyph++) {
            int[] anchor = glyphPosition(glyph, cx, cy, right, bottom);
            // Lit glyphs turn white during the wake flare; unlit ones stay dark.
            int color = glyph < lit ? (flareTicks > 0 ? 0xFFFFFFFF : SOUL_GLOW) : GLYPH_DARK;
            // Glyphs cycle through three shapes.
            switch (glyph % 3) {
                // Each glyph fits in 3x3 pixels: a T for index % 3 == 0, an H for 1, an inverted T
                // for 2.
                case 0 -> {
                    graphics.fill(anchor[0], anchor[1], anchor[0] + 3, anchor[1] + 1, color);
                    graphics.fill(anchor[0] + 1, anchor[1] + 1,
                            anchor[0] + 2, anchor[1] + 3, color);
                }
                case 1 -> {
                    graphics.fill(anchor[0], anchor[1], anchor[0] + 1, anchor[1] + 3, color);
                    graphics.fill(anchor[0] + 2, anchor[1], anchor[0] + 3, anchor[1] + 3, color);
                    graphics.fill(anchor[0] + 1, anchor[1] + 1,
                            anchor[0] + 2, anchor[1] + 2, color);
                }
                default -> {
                    graphics.fill(anchor[0] + 1, anchor[1], anchor[0] + 2, anchor[1] + 3, color);
                    graphics.fill(anchor[0], anchor[1] + 2, anchor[0] + 3, anchor[1] + 3, color);
                }
            }
        }
    }

    /**
     * glyph / 3 picks the side (top, right, bottom, left) and glyph % 3 the place along it; top
     * runs left to right, right runs downward, bottom right to left and left upward, so lit glyphs
     * fill clockwise from the top-left.
     */
    private static int[] glyphPosition(int glyph, int cx, int cy, int right, int bottom) {
        int span = right - cx;
        int height = bottom - cy;
        return switch (glyph / 3) {
            // With the 30x58 chamber the top glyphs sit 3, 14 and 25 pixels right of cx and 5
            // pixels above it, clear of the chamber body.
            case 0 -> new int[] {cx + 4 + glyph % 3 * (span - 8) / 2 - 1, cy - 5};
            // Right-side glyphs sit 8, 29 and 50 pixels below the chamber top, 2 pixels outside
            // its right edge.
            case 1 -> new int[] {right + 2, cy + 8 + glyph % 3 * (height - 16) / 2};
            case 2 -> new int[] {right - 4 - glyph % 3 * (span - 8) / 2 - 2, bottom + 2};
            default -> new int[] {cx - 5, bottom - 8 - glyph % 3 * (height - 16) / 2 - 3};
        };
    }

    private void drawPips(GuiGraphics graphics, int x, int y) {
        // Eight 3x3 pips at 4-pixel pitch, starting one pixel left of the chamber; the first
        // releaseStage pips are amber, so stage 0 or less lights none and 8 or more lights all.
        int stage = menu.releaseStage();
        int cx = x + CHAMBER_X - 1;
        int cy = y + PIPS_Y;
        for (int pip = 0; pip < 8; pip++) {
            int px = cx + pip * 4;
            graphics.fill(px, cy, px + 3, cy + 3, pip < stage ? AMBER : GLYPH_DARK);
        }
    }

    private void drawHazard(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 15, y + 12, BEZEL_DARK);
        for (int px = 0; px < 13; px++) {
            for (int py = 0; py < 10; py++) {
                // (px + py) / 3 alternates every three diagonals, giving diagonal bands 3 pixels
                // wide along each row.
                boolean amber = (px + py) / 3 % 2 == 0;
                graphics.fill(x + 1 + px, y + 1 + py, x + 2 + px, y + 2 + py,
                        amber ? AMBER : 0xFF161819);
            }
        }
        // Two rivet pixels overwrite the top corners of the stripes.
        graphics.fill(x + 1, y + 1, x + 2, y + 2, RIVET);
        graphics.fill(x + 13, y + 1, x + 14, y + 2, RIVET);
    }

    // ===== tooltips =======================================================

    private void renderPanelTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // Skips when an item tooltip is already showing: nothing carried and a filled slot under
        // the cursor.
        if (menu.getCarried().isEmpty()
                && this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            return;
        }
        // Panel-local coordinates let the hit tests reuse the same constants as the drawing code.
        int localX = mouseX - leftPos;
        int localY = mouseY - topPos;
        List<Component> lines = new ArrayList<>();
        // Only the first matching box adds lines; the chamber box reaches 6 pixels past each side
        // so hovering the glyph ring also counts.
        if (inside(localX, localY, CHAMBER_X - 6, CHAMBER_Y - 6,
                CHAMBER_WIDTH + 12, CHAMBER_HEIGHT + 12)) {
            chamberTooltip(lines);
        } else if (inside(localX, localY, CONDUIT_X - 3, CONDUIT_Y - 2,
                CONDUIT_WIDTH + 6, CONDUIT_HEIGHT + 4)) {
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.charge"));
            // Shows current charge against the wake energy as an exact pair.
            lines.add(CompactValueText.exactEnergyAmountPair(menu.charge(), menu.wakeFe())
                    .copy().withStyle(ChatFormatting.GRAY));
        } else if (inside(localX, localY, GAUGE_X - 1, GAUGE_Y - 1, GAUGE_WIDTH + 2, 8)) {
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.input"));
            lines.add(Component.literal(CompactValueText.energyRate(menu.lastInput())
                    + " / " + CompactValueText.energyRate(menu.wakeInput()))
                    .withStyle(ChatFormatting.GRAY));
            // The cells line adds the cell output rate under the input and wake-input rates.
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.cells",
                    CompactValueText.energyRate(menu.cellOutput()))
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else if (inside(localX, localY, CONDUIT_X + 9, STATUS_Y - 1, 7, 7)) {
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.status.no_input"));
        } else if (inside(localX, localY, CONDUIT_X + 19, STATUS_Y - 1, 7, 7)) {
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.status.capped"));
        } else if (inside(localX, localY, CONDUIT_X + 29, STATUS_Y - 1, 7, 7)) {
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.status.awake"));
        } else if (inside(localX, localY, CHAMBER_X - 1, PIPS_Y - 1, 33, 5)) {
            lines.add(releaseLine());
        } else if (menu.failedAbsorb() != CyvaZoConfig.DormantFailedAbsorb.NOTHING
                && inside(localX, localY, HAZARD_X, HAZARD_Y, 15, 12)) {
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.hazard")
                    .withStyle(ChatFormatting.GOLD));
            // The detail key is the enum constant's name lower-cased with Locale.ROOT, so each
            // constant that reaches here needs a matching translation key.
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.hazard."
                    + menu.failedAbsorb().name().toLowerCase(Locale.ROOT))
                    .withStyle(ChatFormatting.GRAY));
        }
        if (!lines.isEmpty()) {
            graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
        }
    }

    private void chamberTooltip(List<Component> lines) {
        MachineMasteryFamily family = menu.family();
        // A null family or a SPENT phase reads as an empty chamber, whatever the soul level.
        if (family == null || menu.phase() == DormantPhase.SPENT) {
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.empty"));
            return;
        }
        // A seated soul: level and family, release stage, then wake state.
        lines.add(Component.translatable("cyvazo.dormant_machine.screen.soul",
                        menu.soulLevel(), Component.translatable(family.translationKey()))
                .withStyle(ChatFormatting.AQUA));
        lines.add(releaseLine());
        if (menu.phase() == DormantPhase.AWAKE) {
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.ready")
                    .withStyle(ChatFormatting.GRAY));
        } else {
            // Floored at 0 so a charge past wakeFe never shows a negative remainder.
            lines.add(Component.translatable("cyvazo.dormant_machine.screen.remaining",
                            CompactValueText.energyAmount(
                                    Math.max(0L, menu.wakeFe() - menu.charge())))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Stage 0 or less uses the release_any key; a positive stage is passed as the translation
     * argument.
     */
    private Component releaseLine() {
        return menu.releaseStage() <= 0
                ? Component.translatable("cyvazo.dormant_machine.screen.release_any")
                        .withStyle(ChatFormatting.GRAY)
                : Component.translatable("cyvazo.dormant_machine.screen.release",
                        menu.releaseStage()).withStyle(ChatFormatting.GRAY);
    }

    /**
     * Half-open box: left and top inclusive, right and bottom exclusive, so a width of 7 covers
     * exactly 7 pixels.
     */
    private static boolean inside(int x, int y, int left, int top, int width, int height) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    /**
     * Blends each ARGB channel separately; >>> keeps alpha unsigned for opaque colours. Example:
     * amount 0.5 between red channels 0x1E and 0x7F gives round(78.5) = 79.
     */
    private static int lerpColor(int from, int to, float amount) {
        int a = Math.round(Mth.lerp(amount, from >>> 24, to >>> 24));
        int r = Math.round(Mth.lerp(amount, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
        int g = Math.round(Mth.lerp(amount, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
        int b = Math.round(Mth.lerp(amount, from & 0xFF, to & 0xFF));
        return a << 24 | r << 16 | g << 8 | b;
    }
}
