package com.cyvazo.content.menu;

import java.util.function.IntConsumer;

import net.minecraft.world.entity.player.Player;

/**
 * Maps slider positions to menu button ids: every position from 0 to
 * {@link #MAX_PERCENT} is its own id, offset from {@link #BUTTON_BASE}.
 */
public final class HeatSliderSupport {
    /** First button id of a slider's position range; the position is the id's offset from it. */
    public static final int BUTTON_BASE = 8000;
    public static final int MAX_PERCENT = 100;

    private HeatSliderSupport() {}

    /** The button id that moves the slider straight to {@code percent}. */
    public static int buttonId(int percent) {
        // Out-of-range percents clamp, so -5 gives 8000 and 150 gives 8100.
        return BUTTON_BASE + Math.max(0, Math.min(MAX_PERCENT, percent));
    }

    /** Handles a slider button id, applying it only on the server; returns whether the id was a slider button. */
    public static boolean handle(Player player, int id, IntConsumer setSlider) {
        // Ids outside 8000-8100 are left for other handlers.
        if (id < BUTTON_BASE || id > BUTTON_BASE + MAX_PERCENT) {
            return false;
        }
        // The client still reports the id as handled, but only the server changes the slider.
        if (!player.level().isClientSide) {
            setSlider.accept(id - BUTTON_BASE);
        }
        return true;
    }
}
