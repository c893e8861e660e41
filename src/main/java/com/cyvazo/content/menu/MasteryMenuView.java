package com.cyvazo.content.menu;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.PassiveNode;

import java.util.List;

/**
 * What a machine menu tells the mastery tab: the machine's XP and level, its passive points and
 * nodes, its attributes and ascendancy, all decoded from the synced data on the client.
 *
 * @param <N> the node type of the machine's passive tree
 */
public interface MasteryMenuView<N extends PassiveNode> {
    long machineXp();

    int machineLevel();

    /** XP earned since the current level began. */
    int machineXpInLevel();

    /** XP the current level spans, from its start to the next level. */
    int machineXpToNextLevel();

    /** How far through the current level, 0 to 1. */
    float machineXpProgress();

    int unspentPassivePoints();

    boolean hasPassiveNode(PassiveNode node);

    /** Whether the node can be taken now: not held, linked to a held node, and a point free. */
    boolean canUnlockPassiveNode(N node);

    /** Whether a neighbour of the node is held, so the link to it is drawn lit. */
    boolean hasUnlockedPassiveConnection(PassiveNode node);

    MachineMasteryHost masteryHost();

    /** The machine's finished value of a jewel attribute (Control, Drive, Reserve). */
    double masteryAttribute(MachineStat stat);

    MachineMasteryFamily masteryFamily();

    /** The progression as far as the menu knows it: XP, level, nodes and ascendancy. */
    MachineProgressionState masterySnapshot();

    int ascendancyEntryStage();

    /** The stat lines the mastery tree and ascendancy give the machine. */
    List<MasteryMenuSupport.GrantedStat> ascendancyStats();
}
