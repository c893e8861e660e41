package com.cyvazo.content.purge;

/**
 * What a purgeable tank does for its machine. The order is not saved anywhere, but keep new roles
 * at the end so menus that send an ordinal stay stable.
 */
public enum FluidPurgeRole {
    /** A tank the machine draws from while it works; emptying it abandons the current cycle. */
    INPUT,
    /** A tank the machine fills with what it makes. */
    OUTPUT
}
