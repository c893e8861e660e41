package com.cyvazo.rpg.progression;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;

/**
 * A block entity that earns Mastery: it belongs to one family, keeps a progression state and
 * reacts when that state changes. Soul Transfer absorbs from and releases into any host.
 */
public interface MachineMasteryHost {
    MachineMasteryFamily masteryFamily();

    MachineProgressionState machineProgression();

    void setMachineProgression(MachineProgressionState state);

    /** Called after the progression changed, so the host can rebuild stats and restart work. */
    void masteryChanged();

    /** The machine's stage, which gates releasing souls that carry Seal Tiers or a release stage. */
    int ascendancyEntryStage();

    /** The multiplier on Mastery XP the machine earns. */
    double masteryXpGain();

    /** The progression as Soul Transfer and work orders read it. */
    default MachineProgressionState masteryState() {
        return machineProgression();
    }

    /** Takes over a released soul, bound to this host's family. */
    default void applyMasteryState(MachineProgressionState state) {
        setMachineProgression(state.forFamily(masteryFamily()));
        masteryChanged();
    }

    /**
     * Whether the installed gear can hold this progression; hosts whose gear limits Mastery
     * override it. Refunds after a failed absorb only keep results it accepts.
     */
    default boolean masteryGearAllows(MachineProgressionState state) {
        return true;
    }

    default boolean mutesMachineSound() {
        return MegaPassiveTree.has(masteryState(), PassiveNodeFlag.MUTE_MACHINE_SOUND.name());
    }

    /** The XP multiplier from finished stats: +25% Mastery XP Gain turns 100 XP into 125. */
    static double xpGain(MachineStatAccumulator stats) {
        return Math.max(0.0D, stats.value(MachineStat.MASTERY_XP_GAIN));
    }
}
