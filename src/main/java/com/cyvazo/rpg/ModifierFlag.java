/*
 * Declares four modifier flags as plain enum constants with no behaviour of their own.
 */
package com.cyvazo.rpg;

public enum ModifierFlag {
    CAN_ROLL,
    UNTIERED,
    NON_TARGETABLE,
    BEHAVIOR_ONLY
}
