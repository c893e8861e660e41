package com.cyvazo.content.purge;

import net.minecraft.world.entity.player.Player;

/**
 * Menu buttons that empty a machine's tank. Button {@link #BUTTON_BASE} + n purges the target with
 * index n, clear of the heat slider's 8000-8100 and the passive nodes' 10000+.
 */
public final class FluidPurgeSupport {
    public static final int BUTTON_BASE = 9000;
    /** Targets per machine that a button can reach. */
    public static final int MAX_TARGETS = 100;

    private FluidPurgeSupport() {
    }

    /** The menu button that purges the target with this index. */
    public static int buttonId(int targetIndex) {
        return BUTTON_BASE + targetIndex;
    }

    /**
     * Handles a purge button: on the server the whole tank is emptied. Returns whether the id was
     * a purge button, so the menu stops looking further; the client only acknowledges it.
     */
    public static boolean handleMenuButton(Player player, PurgeableFluidStorage storage, int buttonId) {
        int index = buttonId - BUTTON_BASE;
        if (index < 0 || index >= MAX_TARGETS) {
            return false;
        }
        if (!player.level().isClientSide) {
            storage.purgeFluid(index, Integer.MAX_VALUE);
        }
        return true;
    }
}
