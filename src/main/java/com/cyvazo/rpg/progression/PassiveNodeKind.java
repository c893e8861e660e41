package com.cyvazo.rpg.progression;

/**
 * What a node of the shared passive tree is. Builds plotted for dormant souls only aim at
 * Notables and never pass through Starters or Keystones.
 */
public enum PassiveNodeKind {
    /** A family's entry point: held for free by its own family and never taken by another. */
    STARTER,
    /** A small stepping-stone node with one modest line. */
    MINOR,
    /** A named node with a larger effect or a behaviour the machines test. */
    NOTABLE,
    /** A build-defining node with a trade-off. */
    KEYSTONE,
    /** Opens one tree-jewel slot while allocated. */
    SOCKET
}
