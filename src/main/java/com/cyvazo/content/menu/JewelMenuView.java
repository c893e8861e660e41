package com.cyvazo.content.menu;

import net.minecraft.world.item.ItemStack;

/**
 * The jewel surface a machine menu shares. Two capacity rails: the family
 * mastery tree's allocated sockets and the machine's bodily sockets.
 */
public interface JewelMenuView {
    /** Jewels socketable into the family mastery tree. */
    int jewelTreeCapacity();

    /** Jewels this machine's body brings; zero by default. */
    default int jewelBodyCapacity() {
        return 0;
    }

    /** The jewel in the given socket. */
    ItemStack jewel(int index);

    /** Whether the jewels tab is the one being shown. */
    boolean jewelsTabSelected();

    /** Whether this machine has tree sockets at all. */
    default boolean hasTreeSockets() {
        return false;
    }

    /**
     * Whether the jewels panel should be shown: sockets exist on either rail,
     * or a jewel still sits in one of the sockets.
     */
    default boolean jewelsShown() {
        if (jewelTreeCapacity() > 0 || jewelBodyCapacity() > 0) {
            return true;
        }
        // Checks all 13 sockets, tree and body, so a jewel left behind after both capacities fall
        // to zero still keeps the panel shown.
        for (int index = 0; index < 13; index++) {
            if (!jewel(index).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
