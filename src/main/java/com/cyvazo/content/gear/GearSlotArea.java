/*
 * Names the three slot areas: machine, gear and cell.
 */
package com.cyvazo.content.gear;

public enum GearSlotArea {
    MACHINE,
    GEAR,
    CELL
}
