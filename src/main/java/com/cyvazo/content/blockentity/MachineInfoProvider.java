package com.cyvazo.content.blockentity;

/**
 * A machine that publishes a snapshot of what it is doing.
 */
public interface MachineInfoProvider {
    /**
     * The current state of the machine as one snapshot.
     */
    MachineInfoSnapshot machineInfo();
}
