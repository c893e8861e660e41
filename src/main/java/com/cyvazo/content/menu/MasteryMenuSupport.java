package com.cyvazo.content.menu;

import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineMasteryHost;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.progression.PassiveProgressionView;
import com.cyvazo.rpg.workorder.WorkOrderHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.ContainerData;

/**
 * The progression block a mastery machine syncs to its menu: {@value #FIELD_COUNT} ints that a
 * machine's {@link ContainerData} forwards from its own start index. Values travel as whole ints.
 *
 * <pre>
 *   0  XP, high 32 bits        1  XP, low 32 bits
 *   2  level                   3  unspent passive points     4  ascendancy entry stage
 *   5..12     held passive nodes, one bit per tree index (the start node is implied by the family)
 *   13..15    jewel attributes Control, Drive, Reserve, times 100
 *   16..31    ascendancy id, two characters per int (32 characters)
 *   32..274   granted stat lines, 3 ints each: stat ordinal + 1 (0 ends the list), operation
 *             ordinal, value times 1000
 *   275..344  the work-order mirror of {@link WorkOrderMenuSupport}
 * </pre>
 */
public final class MasteryMenuSupport {
    public static final int FIELD_COUNT = 345;

    private static final int XP_HIGH = 0;
    private static final int XP_LOW = 1;
    private static final int LEVEL = 2;
    private static final int UNSPENT = 3;
    private static final int ENTRY_STAGE = 4;
    private static final int NODE_BITS = 5;
    /** 8 ints of 32 bits hold 256 nodes; the tree has fewer. */
    private static final int NODE_WORDS = 8;
    private static final int ATTRIBUTES = NODE_BITS + NODE_WORDS;
    private static final MachineStat[] ATTRIBUTE_STATS = {MachineStat.CONTROL, MachineStat.DRIVE, MachineStat.RESERVE};
    private static final int ASCENDANCY = ATTRIBUTES + ATTRIBUTE_STATS.length;
    private static final int ASCENDANCY_INTS = 16;
    private static final int GRANTED = ASCENDANCY + ASCENDANCY_INTS;
    private static final int GRANTED_FIELDS = 3;
    private static final int WORK_ORDERS = FIELD_COUNT - WorkOrderMenuSupport.FIELD_COUNT;
    /** Whatever room is left before the work-order mirror holds granted lines. */
    private static final int GRANTED_LIMIT = (WORK_ORDERS - GRANTED) / GRANTED_FIELDS;
    private static final int ATTRIBUTE_SCALE = 100;
    private static final double GRANTED_SCALE = 1000.0D;
    /** The breakdown source MegaPassiveTree files its lines under. */
    private static final Component MASTERY_SOURCE = Component.translatable("cyvazo.stat.breakdown.source.mastery");

    /** One stat line the mastery tree gives the machine, as its stat breakdown lists it. */
    public record GrantedStat(MachineStat stat, ModifierOperation operation, double value) {
    }

    private MasteryMenuSupport() {
    }

    /**
     * The value of field {@code index} (0 to {@value #FIELD_COUNT} - 1) for a host. The finished
     * stats are only asked for by the attribute and granted-stat fields.
     */
    public static <H extends MachineMasteryHost & WorkOrderHost> int get(H host, int index,
                                                                         Supplier<MachineStatAccumulator> stats) {
        if (index >= WORK_ORDERS) {
            return WorkOrderMenuSupport.get(host.workOrders(), index - WORK_ORDERS, host.workOrderGameTime());
        }
        MachineProgressionState state = host.machineProgression();
        if (index >= GRANTED) {
            return grantedField(stats.get(), index - GRANTED);
        }
        if (index >= ASCENDANCY) {
            return chars(state.ascendancy(), index - ASCENDANCY);
        }
        if (index >= ATTRIBUTES) {
            return (int) Math.round(stats.get().value(ATTRIBUTE_STATS[index - ATTRIBUTES]) * ATTRIBUTE_SCALE);
        }
        if (index >= NODE_BITS) {
            return nodeWord(state, index - NODE_BITS);
        }
        return switch (index) {
            case XP_HIGH -> (int) (state.xp() >>> 32);
            case XP_LOW -> (int) state.xp();
            case LEVEL -> state.level();
            case UNSPENT -> state.unspentPoints();
            case ENTRY_STAGE -> host.ascendancyEntryStage();
            default -> 0;
        };
    }

    /** The orders mirrored at the end of the block starting at {@code start}. */
    public static WorkOrderMenuSupport.View workOrders(ContainerData data, int start) {
        return WorkOrderMenuSupport.view(data, start + WORK_ORDERS);
    }

    /** A view of the synced nodes and points, for {@link MegaPassiveNode#isUnlocked} and the tree. */
    public static PassiveProgressionView progressionView(IntPredicate hasNode, IntSupplier level, IntSupplier unspent,
                                                         String startNodeId) {
        return new PassiveProgressionView() {
            @Override
            public boolean hasNode(int machineIndex) {
                return hasNode.test(machineIndex);
            }

            @Override
            public String startNodeId() {
                return startNodeId;
            }

            @Override
            public int unspentPoints() {
                return unspent.getAsInt();
            }

            @Override
            public int level() {
                return level.getAsInt();
            }
        };
    }

    public static long machineXp(ContainerData data, int start) {
        return (long) data.get(start + XP_HIGH) << 32 | data.get(start + XP_LOW) & 0xFFFFFFFFL;
    }

    public static int machineLevel(ContainerData data, int start) {
        return Math.clamp(data.get(start + LEVEL), 1, MachineProgressionState.MAX_LEVEL);
    }

    public static int machineXpInLevel(ContainerData data, int start) {
        long into = machineXp(data, start) - MachineProgressionState.xpForLevel(machineLevel(data, start));
        return (int) Math.clamp(into, 0L, Integer.MAX_VALUE);
    }

    public static int machineXpToNextLevel(ContainerData data, int start) {
        int level = machineLevel(data, start);
        long span = MachineProgressionState.xpForLevel(level + 1) - MachineProgressionState.xpForLevel(level);
        return (int) Math.min(span, Integer.MAX_VALUE);
    }

    /** A full bar at the level cap, where no further level exists. */
    public static float machineXpProgress(ContainerData data, int start) {
        if (machineLevel(data, start) >= MachineProgressionState.MAX_LEVEL) {
            return 1.0F;
        }
        int span = machineXpToNextLevel(data, start);
        return span <= 0 ? 0.0F : Math.clamp((float) machineXpInLevel(data, start) / span, 0.0F, 1.0F);
    }

    public static int unspentPassivePoints(ContainerData data, int start) {
        return Math.max(0, data.get(start + UNSPENT));
    }

    public static boolean hasPassiveNodeIndex(ContainerData data, int start, int index) {
        if (index < 0 || index >= NODE_WORDS * Integer.SIZE) {
            return false;
        }
        return (data.get(start + NODE_BITS + index / Integer.SIZE) & 1 << index % Integer.SIZE) != 0;
    }

    /** A jewel attribute's synced value; 0 for a stat that is no attribute. */
    public static double attribute(ContainerData data, int start, MachineStat stat) {
        for (int i = 0; i < ATTRIBUTE_STATS.length; i++) {
            if (ATTRIBUTE_STATS[i] == stat) {
                return data.get(start + ATTRIBUTES + i) / (double) ATTRIBUTE_SCALE;
            }
        }
        return 0.0D;
    }

    /**
     * The progression rebuilt from the synced block: XP, level, held nodes (in an order they could
     * have been taken), the family's start node and the ascendancy. Targets and ascendancy nodes
     * are not synced, so they read empty.
     */
    public static MachineProgressionState snapshot(ContainerData data, int start, MachineMasteryFamily family) {
        List<String> held = new ArrayList<>();
        for (MegaPassiveNode node : MegaPassiveTree.TREE.nodes()) {
            if (hasPassiveNodeIndex(data, start, node.index())) {
                held.add(node.id());
            }
        }
        StringBuilder ascendancy = new StringBuilder();
        for (int i = 0; i < ASCENDANCY_INTS; i++) {
            int packed = data.get(start + ASCENDANCY + i);
            appendChar(ascendancy, packed >>> 16);
            appendChar(ascendancy, packed & 0xFFFF);
        }
        return new MachineProgressionState(machineXp(data, start), 0, machineLevel(data, start),
                MegaPassiveTree.allocationOrder(family.startNodeId(), held), family.startNodeId(), List.of(), false,
                ascendancy.toString(), List.of(), 0);
    }

    public static int ascendancyEntryStage(ContainerData data, int start) {
        return data.get(start + ENTRY_STAGE);
    }

    /** The granted lines in the order they were synced; the list ends at the first empty entry. */
    public static List<GrantedStat> grantedStats(ContainerData data, int start) {
        List<GrantedStat> granted = new ArrayList<>();
        for (int entry = 0; entry < GRANTED_LIMIT; entry++) {
            int at = start + GRANTED + entry * GRANTED_FIELDS;
            int stat = data.get(at) - 1;
            int operation = data.get(at + 1);
            if (stat < 0 || stat >= MachineStat.values().length) {
                break;
            }
            if (operation >= 0 && operation < ModifierOperation.values().length) {
                granted.add(new GrantedStat(MachineStat.values()[stat], ModifierOperation.values()[operation],
                        data.get(at + 2) / GRANTED_SCALE));
            }
        }
        return List.copyOf(granted);
    }

    /** Bit word {@code word} of the held-node set; the start node is not in it. */
    private static int nodeWord(MachineProgressionState state, int word) {
        int bits = 0;
        for (String id : state.allocatedNodes()) {
            MegaPassiveNode node = MegaPassiveTree.node(id);
            if (node != null && node.index() / Integer.SIZE == word) {
                bits |= 1 << node.index() % Integer.SIZE;
            }
        }
        return bits;
    }

    /** Characters {@code 2i} and {@code 2i + 1} of the text, high and low half; 0 past its end. */
    private static int chars(String text, int i) {
        int first = 2 * i < text.length() ? text.charAt(2 * i) : 0;
        int second = 2 * i + 1 < text.length() ? text.charAt(2 * i + 1) : 0;
        return first << 16 | second;
    }

    private static void appendChar(StringBuilder text, int character) {
        if (character != 0) {
            text.append((char) character);
        }
    }

    /** Field {@code field} of the granted lines: the mastery source's lines over every stat. */
    private static int grantedField(MachineStatAccumulator stats, int field) {
        int entry = field / GRANTED_FIELDS;
        if (entry >= GRANTED_LIMIT) {
            return 0;
        }
        int seen = 0;
        for (MachineStat stat : MachineStat.values()) {
            for (MachineStatAccumulator.Line line : stats.breakdown(stat)) {
                if (!MASTERY_SOURCE.equals(line.source())) {
                    continue;
                }
                if (seen++ == entry) {
                    return switch (field % GRANTED_FIELDS) {
                        case 0 -> stat.ordinal() + 1;
                        case 1 -> line.operation().ordinal();
                        default -> (int) Math.round(line.value() * GRANTED_SCALE);
                    };
                }
            }
        }
        return 0;
    }
}
