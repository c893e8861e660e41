/*
 * Declares one passive node flag constant, MUTE_MACHINE_SOUND, with no behaviour attached.
 */
package com.cyvazo.rpg.progression;

public enum PassiveNodeFlag {
    MUTE_MACHINE_SOUND
}
