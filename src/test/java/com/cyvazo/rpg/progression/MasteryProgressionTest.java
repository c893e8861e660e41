package com.cyvazo.rpg.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class MasteryProgressionTest {
    private static MachineProgressionState furnace(int level, List<String> nodes) {
        return new MachineProgressionState(MachineProgressionState.xpForLevel(level), 0, level, nodes,
                MachineMasteryFamily.FURNACE.startNodeId(), List.of(), false);
    }

    /** A node is taken only next to a held one, and only while a point is free. */
    @Test
    void allocatesLinkedNodesWithFreePoints() {
        MachineProgressionState level2 = furnace(2, List.of());
        MegaPassiveNode blastDraft = MegaPassiveTree.node("blast_draft");
        // Blast Draft hangs off the furnace path node, not off the start.
        assertSame(level2, MegaPassiveTree.allocate(level2, blastDraft));
        MachineProgressionState taken = MegaPassiveTree.allocate(level2, MegaPassiveTree.node("furnace_path"));
        assertEquals(List.of("furnace_path"), taken.allocatedNodes());
        // Now linked, but level 2's only point is spent; one more level pays for it.
        assertSame(taken, MegaPassiveTree.allocate(taken, blastDraft));
        MachineProgressionState level3 = taken.withAddedXp(MachineProgressionState.xpForLevel(3) - taken.xp());
        assertEquals(List.of("furnace_path", "blast_draft"), MegaPassiveTree.allocate(level3, blastDraft).allocatedNodes());
    }

    /** A refund gives the point back unless the rest of the build would lose its link to the start. */
    @Test
    void refundsOnlyWhatKeepsTheBuildConnected() {
        MachineProgressionState state = furnace(10, List.of("furnace_path", "blast_draft"));
        assertSame(state, MegaPassiveTree.refund(state, "furnace_path"));
        MachineProgressionState refunded = MegaPassiveTree.refund(state, "blast_draft");
        assertEquals(List.of("furnace_path"), refunded.allocatedNodes());
        assertEquals(8, refunded.unspentPoints());
        assertSame(refunded, MegaPassiveTree.refund(refunded, "blast_draft"));
    }

    /** XP reaches the highest level whose threshold it meets, capped at 100. */
    @Test
    void levelFollowsXp() {
        // Level 10 needs 3,978 XP and level 11 needs 5,000.
        assertEquals(1, MachineProgressionState.levelForXp(0));
        assertEquals(10, MachineProgressionState.levelForXp(4_000));
        assertEquals(11, MachineProgressionState.levelForXp(5_000));
        assertEquals(100, MachineProgressionState.levelForXp(Long.MAX_VALUE));
        assertEquals(12, MachineProgressionState.EMPTY.forFamily(MachineMasteryFamily.CRUSHER)
                .withAddedXp(MachineProgressionState.xpForLevel(12)).level());
    }
}
