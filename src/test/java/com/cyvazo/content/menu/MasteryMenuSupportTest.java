/*
 * Checks that MasteryMenuSupport can pack a machine's progression into integer container fields on
 * the server and read it back on the client. The test builds a MachineProgressionState holding a
 * path of passive nodes, applies their stats to a MachineStatAccumulator, and writes every field
 * through MasteryMenuSupport.get from a Host record into SimpleContainerData at offset 3. It then
 * reads the values back through snapshot and the other static readers with the same offset. Host
 * gives fixed answers for family, stages and work orders, and its setters do nothing.
 */
package com.cyvazo.content.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import java.util.List;

import net.minecraft.world.inventory.SimpleContainerData;
import org.junit.jupiter.api.Test;

/** The synced progression block decodes on the client to what the server holds. */
class MasteryMenuSupportTest {
    /**
     * The same family is used to build the state and to decode it, and it supplies the start node.
     */
    private static final MachineMasteryFamily FAMILY = MachineMasteryFamily.IDENTIFIER;

    @Test
    void clientDecodesTheServersProgression() {
        // A route to the centre socket: several held nodes, one of them a socket.
        List<String> held = MegaPassiveTree.allocationPath(node -> node.id().equals(FAMILY.startNodeId()),
                MegaPassiveTree.node("heart")).stream().map(MegaPassiveNode::id).toList();
        // XP past 2^32 checks that both halves of the long travel.
        MachineProgressionState state = new MachineProgressionState(5_000_000_000L, 0, 100, held,
                FAMILY.startNodeId(), List.of(), false, "hydrogen_quench", List.of(), 0);
        // Control gets a base of 12.5 so a non-zero attribute value travels too.
        MachineStatAccumulator stats = new MachineStatAccumulator().base(MachineStat.CONTROL, 12.5);
        MegaPassiveTree.applyNodeStats(stats, state, FAMILY);
        Host host = new Host(state);

        // Three extra leading fields push the block to offset 3, so the readers' offset handling
        // is tested; fields 0 to 2 stay unused.
        SimpleContainerData data = new SimpleContainerData(MasteryMenuSupport.FIELD_COUNT + 3);
        for (int field = 0; field < MasteryMenuSupport.FIELD_COUNT; field++) {
            // Field i is written to slot i + 3, and the supplier hands get the accumulator built
            // above.
            data.set(field + 3, MasteryMenuSupport.get(host, field, () -> stats));
        }

        MachineProgressionState client = MasteryMenuSupport.snapshot(data, 3, FAMILY);
        assertEquals(5_000_000_000L, client.xp());
        assertEquals(100, client.level());
        // The client gets the nodes in allocationOrder for the start node, not necessarily in the
        // order held was built.
        assertEquals(MegaPassiveTree.allocationOrder(FAMILY.startNodeId(), held), client.allocatedNodes());
        assertEquals("hydrogen_quench", client.ascendancy());
        assertEquals(state.unspentPoints(), MasteryMenuSupport.unspentPassivePoints(data, 3));
        // Six is the value Host returns for ascendancyEntryStage.
        assertEquals(6, MasteryMenuSupport.ascendancyEntryStage(data, 3));
        assertEquals(MegaPassiveTree.allocatedSocketCount(state), MegaPassiveTree.allocatedSocketCount(client));
        // The start node is implied by the family, not sent as a bit.
        assertFalse(MasteryMenuSupport.hasPassiveNodeIndex(data, 3,
                MegaPassiveTree.node(FAMILY.startNodeId()).index()));
        assertTrue(MasteryMenuSupport.hasPassiveNodeIndex(data, 3, MegaPassiveTree.node("heart").index()));
        assertEquals(12.5, MasteryMenuSupport.attribute(data, 3, MachineStat.CONTROL), 1e-9);
        // Processing speed was never given a value, so it decodes as 0.
        assertEquals(0.0, MasteryMenuSupport.attribute(data, 3, MachineStat.PROCESSING_SPEED), 1e-9);
        // Every mastery line of the breakdown arrives, with its operation and value.
        long masteryLines = 0;
        for (MachineStat stat : MachineStat.values()) {
            masteryLines += stats.breakdown(stat).stream()
                    .filter(line -> line.source().getString().contains("mastery")).count();
        }
        assertEquals(masteryLines, MasteryMenuSupport.grantedStats(data, 3).size());
        assertTrue(masteryLines > 0);
        // MachineWorkOrders.EMPTY has no active order, which reads back as -1.
        assertEquals(-1, MasteryMenuSupport.workOrders(data, 3).active());
        assertEquals(1.0F, MasteryMenuSupport.machineXpProgress(data, 3));
    }

    /** A machine that only keeps its progression and an empty workbook. */
    private record Host(MachineProgressionState machineProgression) implements MachineMasteryHost, WorkOrderHost {
        @Override
        public MachineMasteryFamily masteryFamily() {
            return FAMILY;
        }

        /**
         * Writes are ignored, so the host always reports the state it was built with.
         */
        @Override
        public void setMachineProgression(MachineProgressionState state) {
        }

        @Override
        public void masteryChanged() {
        }

        @Override
        public int ascendancyEntryStage() {
            return 6;
        }

        @Override
        public double masteryXpGain() {
            return 1.0;
        }

        /**
         * Fixed work-order family, stage and mastery level for the fields that encode work orders.
         */
        @Override
        public String workOrderFamily() {
            return "identifier";
        }

        @Override
        public int workOrderStage() {
            return 8;
        }

        @Override
        public int workOrderMasteryLevel() {
            return 100;
        }

        @Override
        public MachineWorkOrders workOrders() {
            return MachineWorkOrders.EMPTY;
        }

        @Override
        public void setWorkOrders(MachineWorkOrders orders) {
        }
    }
}
