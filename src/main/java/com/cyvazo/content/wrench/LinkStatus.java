package com.cyvazo.content.wrench;

/** How one connector module is linked, as the wrench overlay and the connector menu show it. */
public enum LinkStatus {
    /** No module installed. */
    NONE,
    /** The target takes this kind of transfer and a partner row shares the channel. */
    LINKED,
    /** The block the row faces offers nothing of this kind (an energy row on a chest). */
    NO_TARGET,
    /** The target is fine, but no row on the network pairs with this one on its channel. */
    NO_PARTNER;

    /** Whether the overlay flags this status as something to fix. */
    public boolean isProblem() {
        return this == NO_TARGET || this == NO_PARTNER;
    }
}
