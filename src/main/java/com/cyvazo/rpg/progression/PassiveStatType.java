/*
 * Lists two passive stat kinds, COMPONENT_STAGE_SUPPORT and MANAGED_CELLS, as plain enum
 * constants.
 */
package com.cyvazo.rpg.progression;

public enum PassiveStatType {
    COMPONENT_STAGE_SUPPORT,
    MANAGED_CELLS
}
