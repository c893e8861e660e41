/*
 * Read-only passive progression queries: node membership by machine index, start node id, unspent
 * points and level.
 */
package com.cyvazo.rpg.progression;

public interface PassiveProgressionView {
    boolean hasNode(int machineIndex);

    default String startNodeId() {
        return "";
    }

    int unspentPoints();

    int level();
}
