package com.cyvazo.rpg.progression;

/**
 * A node as the mastery menu sees it: whether the synced progression holds it, and whether a
 * neighbour is held so that it can be reached.
 */
public interface PassiveNode {
    boolean isUnlocked(PassiveProgressionView view);

    /** True when at least one linked node is held, so a point may be spent here. */
    boolean parentUnlocked(PassiveProgressionView view);
}
