package com.cyvazo.rpg.progression;

import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineModifierEffect;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.jewel.MachineJewels;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

/**
 * The passive tree every Mastery family shares. Each family holds its own starter for free and
 * spends one point per level above 1 on nodes linked to what it already holds. Eight family arms
 * (starter, a path node, the family's notables and a gate) run inward to a ring shared by all,
 * with jewel sockets, a few notables and the keystones inside it. Routes never pass through a
 * starter, so one family cannot borrow another's entry, and never through a keystone, which is
 * only ever a destination.
 */
public final class MegaPassiveTree {
    /** Menu button of node {@code i} is BUTTON_BASE + i, clear of tab, purge and slider ids. */
    public static final int BUTTON_BASE = 10_000;

    /** Furnace lanes may be driven past their safe heat, burning what they hold. */
    public static final String BLAST_DRAFT = "BLAST_DRAFT";
    /** Furnace input is spread evenly over the lanes instead of filling lane 0 first. */
    public static final String EVEN_FEED = "EVEN_FEED";
    /** Furnace lanes wait for a whole batch before they start. */
    public static final String DENSE_BATCHING = "DENSE_BATCHING";
    /** The metal press takes Hydrogen and anneals what it presses (an ascendancy node). */
    public static final String HYDROGEN_QUENCH = "HYDROGEN_QUENCH";
    /** The resonance calibrator builds streaks. */
    public static final String HARMONIST = "HARMONIST";

    private static final Component SOURCE = Component.translatable("cyvazo.stat.breakdown.source.mastery");
    /**
     * Behaviours granted by ascendancy nodes. Ascendancy nodes live outside the tree (they are not
     * bought with points), so only the flags machines test are kept here.
     */
    private static final Map<String, Set<String>> ASCENDANCY_BEHAVIORS = Map.of(
            "hydrogen_quench", Set.of(HYDROGEN_QUENCH));
    /** Pixels per ring step when laying the tree out on screen. */
    private static final double RING = 26.0D;
    private static final Set<MachineMasteryFamily> FIRED = Set.of(MachineMasteryFamily.FURNACE,
            MachineMasteryFamily.ALLOY_FURNACE, MachineMasteryFamily.METAL_PRESS, MachineMasteryFamily.MELTER);
    private static final Set<MachineMasteryFamily> WET = Set.of(MachineMasteryFamily.METAL_PRESS,
            MachineMasteryFamily.MELTER, MachineMasteryFamily.IDENTIFIER);

    public static final MegaPassiveTree TREE = build();

    private final List<MegaPassiveNode> nodes;
    private final Map<String, MegaPassiveNode> byId;

    private MegaPassiveTree(List<MegaPassiveNode> nodes) {
        this.nodes = List.copyOf(nodes);
        Map<String, MegaPassiveNode> index = new HashMap<>();
        nodes.forEach(node -> index.put(node.id(), node));
        this.byId = Map.copyOf(index);
    }

    public List<MegaPassiveNode> nodes() {
        return nodes;
    }

    /** Whether the menu may offer this node: not held, next to a held node, and a point to spend. */
    public boolean canUnlock(MegaPassiveNode node, PassiveProgressionView view) {
        return node != null && node.kind() != PassiveNodeKind.STARTER && !node.isUnlocked(view)
                && view.unspentPoints() > 0 && node.parentUnlocked(view);
    }

    /** The node with this id, or null. */
    public static MegaPassiveNode node(String id) {
        return TREE.byId.get(id);
    }

    public static MegaPassiveNode byIndex(int index) {
        return TREE.nodes.get(index);
    }

    /** The node a menu button asks for, or null when the id is no node button. */
    public static MegaPassiveNode byButtonId(int id) {
        int index = id - BUTTON_BASE;
        return index >= 0 && index < TREE.nodes.size() ? TREE.nodes.get(index) : null;
    }

    /**
     * The nodes to take, in order, to reach the target from the nodes the predicate marks as
     * held: a shortest route, ending at the target. Empty when the target is missing, already
     * held or cannot be reached.
     */
    public static List<MegaPassiveNode> allocationPath(Predicate<MegaPassiveNode> allocated, MegaPassiveNode target) {
        if (target == null || allocated.test(target) || target.kind() == PassiveNodeKind.STARTER) {
            return List.of();
        }
        Map<MegaPassiveNode, MegaPassiveNode> previous = new HashMap<>();
        ArrayDeque<MegaPassiveNode> queue = new ArrayDeque<>();
        for (MegaPassiveNode node : TREE.nodes) {
            if (allocated.test(node)) {
                previous.put(node, node);
                queue.add(node);
            }
        }
        while (!queue.isEmpty()) {
            MegaPassiveNode current = queue.remove();
            if (current == target) {
                List<MegaPassiveNode> path = new ArrayList<>();
                for (MegaPassiveNode at = target; previous.get(at) != at; at = previous.get(at)) {
                    path.addFirst(at);
                }
                return path;
            }
            // A keystone is entered only as the target, so no route runs through one.
            if (current.kind() == PassiveNodeKind.KEYSTONE && previous.get(current) != current) {
                continue;
            }
            for (String link : current.links()) {
                MegaPassiveNode next = node(link);
                if (next != null && !previous.containsKey(next) && next.kind() != PassiveNodeKind.STARTER) {
                    previous.put(next, current);
                    queue.add(next);
                }
            }
        }
        return List.of();
    }

    /**
     * The held nodes in an order they could have been taken from the start: each is linked to the
     * start or to an earlier one. The saved order is kept where it allows, so the newest node
     * stays last. Unknown, repeated and disconnected ids are dropped.
     */
    public static List<String> allocationOrder(String start, List<String> allocated) {
        Set<String> placed = new LinkedHashSet<>();
        List<String> pending = new ArrayList<>(new LinkedHashSet<>(allocated));
        pending.removeIf(id -> node(id) == null || id.equals(start));
        boolean progress = true;
        while (progress) {
            progress = false;
            for (String id : pending) {
                if (linkedTo(node(id), start, placed)) {
                    placed.add(id);
                    pending.remove(id);
                    progress = true;
                    break;
                }
            }
        }
        return List.copyOf(placed);
    }

    /** Whether every listed node is a distinct tree node reachable from the start through the list. */
    public static boolean connected(String start, List<String> allocated) {
        return allocationOrder(start, allocated).size() == allocated.size();
    }

    /** A build is valid from a starter when it holds no starter and is connected. */
    public static boolean validBuild(String start, List<String> allocated) {
        MegaPassiveNode root = node(start);
        return root != null && root.kind() == PassiveNodeKind.STARTER
                && allocated.stream().map(MegaPassiveTree::node)
                .allMatch(node -> node != null && node.kind() != PassiveNodeKind.STARTER)
                && connected(start, allocated);
    }

    /**
     * Takes the node, or returns the same state when it cannot be taken: it must be a tree node
     * other than a starter, not held, linked to a held node, and a point must be free.
     */
    public static MachineProgressionState allocate(MachineProgressionState state, MegaPassiveNode node) {
        if (!TREE.canUnlock(node, view(state))) {
            return state;
        }
        List<String> allocated = new ArrayList<>(state.allocatedNodes());
        allocated.add(node.id());
        return with(state, allocated, state.following());
    }

    /**
     * Gives back one held node's point, or returns the same state when the node is not held or
     * the rest would no longer connect to the start. A manual refund stops following the build.
     */
    public static MachineProgressionState refund(MachineProgressionState state, String id) {
        List<String> rest = new ArrayList<>(state.allocatedNodes());
        if (!rest.remove(id) || !connected(state.startNodeId(), rest)) {
            return state;
        }
        return with(state, rest, false);
    }

    /**
     * Spends free points along the state's target build, one node at a time, while the predicate
     * accepts the result. Each step takes the first node of the route to the first target not yet
     * held; unreachable targets are passed over. Following stops once every target is held or
     * unreachable.
     */
    public static MachineProgressionState follow(MachineProgressionState state, Predicate<MachineProgressionState> accepts) {
        if (!state.following()) {
            return state;
        }
        MachineProgressionState current = state;
        MegaPassiveNode next = nextTarget(current);
        while (next != null && current.unspentPoints() > 0) {
            MachineProgressionState taken = allocate(current, next);
            if (taken == current || !accepts.test(taken)) {
                return current;
            }
            current = taken;
            next = nextTarget(current);
        }
        return next == null ? with(current, current.allocatedNodes(), false) : current;
    }

    /** Whether a held tree node or ascendancy node carries this behaviour flag. */
    public static boolean has(MachineProgressionState state, String flag) {
        for (MegaPassiveNode node : held(state)) {
            if (node.behaviors().contains(flag)) {
                return true;
            }
        }
        return state.ascendancyNodes().stream()
                .anyMatch(id -> ASCENDANCY_BEHAVIORS.getOrDefault(id, Set.of()).contains(flag));
    }

    /** Held socket nodes, each opening one tree-jewel slot, up to the slots there are. */
    public static int allocatedSocketCount(MachineProgressionState state) {
        int sockets = (int) held(state).stream().filter(node -> node.kind() == PassiveNodeKind.SOCKET).count();
        return Math.min(sockets, MachineJewels.TREE_SLOTS);
    }

    /**
     * Applies the plain and tagged lines of every held node that the family's machines have. A
     * null family takes every plain line and no tagged one.
     */
    public static void applyNodeStats(MachineStatAccumulator stats, MachineProgressionState state,
                                      MachineMasteryFamily family) {
        try (MachineStatAccumulator.Source ignored = stats.source(SOURCE)) {
            for (MegaPassiveNode node : held(state)) {
                for (MachineModifierEffect effect : node.effects()) {
                    if (family == null || family.supports(effect.stat())) {
                        stats.apply(line(effect.stat(), effect.operation(), effect.value()));
                    }
                }
                for (MegaPassiveNode.TaggedEffect tagged : node.tagged()) {
                    if (family != null && tagged.appliesTo(family) && family.supports(tagged.effect().stat())) {
                        MachineModifierEffect effect = tagged.effect();
                        stats.apply(line(effect.stat(), effect.operation(), effect.value()));
                    }
                }
            }
        }
    }

    /**
     * Applies what depends on the finished attributes, after gear has added its own: scaling lines
     * first, then pinned values, then ceilings. Scaling amounts are read before any is applied,
     * so one scaling line never feeds another.
     */
    public static void applyAttributeStats(MachineStatAccumulator stats, MachineProgressionState state,
                                           MachineMasteryFamily family) {
        List<MegaPassiveNode> held = held(state);
        try (MachineStatAccumulator.Source ignored = stats.source(SOURCE)) {
            List<MachineModifier> scaled = new ArrayList<>();
            for (MegaPassiveNode node : held) {
                for (MegaPassiveNode.Scaling scaling : node.scaling()) {
                    double steps = Math.floor(stats.value(scaling.attribute()) / scaling.step());
                    if (steps > 0 && (family == null || family.supports(scaling.stat()))) {
                        scaled.add(line(scaling.stat(), scaling.operation(), scaling.value() * steps));
                    }
                }
            }
            scaled.forEach(stats::apply);
            for (MegaPassiveNode node : held) {
                node.fixed().forEach((stat, value) -> {
                    if (family == null || family.supportsAbsolute(stat)) {
                        pin(stats, stat, value);
                    }
                });
            }
            for (MegaPassiveNode node : held) {
                node.ceilings().forEach((stat, cap) -> {
                    if ((family == null || family.supportsAbsolute(stat)) && stats.value(stat) > cap) {
                        pin(stats, stat, cap);
                    }
                });
            }
        }
    }

    /**
     * Brings a stat to an exact value with the accumulator's own lines: a stat at zero first gets
     * the value added, then one MORE factor corrects whatever multipliers it already carries.
     */
    private static void pin(MachineStatAccumulator stats, MachineStat stat, double value) {
        double current = stats.value(stat);
        if (current == 0.0D && value != 0.0D) {
            stats.apply(line(stat, ModifierOperation.ADD, value));
            current = stats.value(stat);
        }
        if (current != 0.0D && current != value) {
            stats.apply(line(stat, ModifierOperation.MORE, value / current));
        }
    }

    private static MachineModifier line(MachineStat stat, ModifierOperation operation, double value) {
        return new MachineModifier(ModifierSlot.IMPLICIT, stat, operation, value);
    }

    /** The start node and the held tree nodes; unknown ids are skipped. */
    private static List<MegaPassiveNode> held(MachineProgressionState state) {
        List<MegaPassiveNode> held = new ArrayList<>();
        MegaPassiveNode start = node(state.startNodeId());
        if (start != null) {
            held.add(start);
        }
        for (String id : state.allocatedNodes()) {
            MegaPassiveNode node = node(id);
            if (node != null) {
                held.add(node);
            }
        }
        return held;
    }

    private static boolean linkedTo(MegaPassiveNode node, String start, Set<String> placed) {
        for (String link : node.links()) {
            if (link.equals(start) || placed.contains(link)) {
                return true;
            }
        }
        return false;
    }

    /** The first node of the route to the first target not yet held, or null when none is left. */
    private static MegaPassiveNode nextTarget(MachineProgressionState state) {
        Set<String> held = new HashSet<>(state.allocatedNodes());
        held.add(state.startNodeId());
        for (String target : state.targetNodes()) {
            List<MegaPassiveNode> path = allocationPath(node -> held.contains(node.id()), node(target));
            if (!path.isEmpty()) {
                return path.getFirst();
            }
        }
        return null;
    }

    private static MachineProgressionState with(MachineProgressionState state, List<String> allocated, boolean following) {
        return new MachineProgressionState(state.xp(), state.xpCarry(), state.level(), allocated, state.startNodeId(),
                state.targetNodes(), following, state.ascendancy(), state.ascendancyNodes(), state.sealTiers(),
                state.freeReset());
    }

    /** The state seen the way the menu sees its synced copy. */
    private static PassiveProgressionView view(MachineProgressionState state) {
        Set<String> held = new HashSet<>(state.allocatedNodes());
        return new PassiveProgressionView() {
            @Override
            public boolean hasNode(int machineIndex) {
                return held.contains(TREE.nodes.get(machineIndex).id());
            }

            @Override
            public String startNodeId() {
                return state.startNodeId();
            }

            @Override
            public int unspentPoints() {
                return state.unspentPoints();
            }

            @Override
            public int level() {
                return state.level();
            }
        };
    }

    // --- The tree's data ---

    private static MegaPassiveTree build() {
        Layout tree = new Layout();
        MachineMasteryFamily[] families = MachineMasteryFamily.values();
        for (MachineMasteryFamily family : families) {
            double angle = family.ordinal() * 360.0D / families.length;
            String name = family.startNodeId().replace("_start", "");
            tree.add(family.startNodeId(), PassiveNodeKind.STARTER, 9, angle).icon("start");
            tree.add(name + "_path", PassiveNodeKind.MINOR, 8, angle)
                    .effect(MachineStat.PROCESSING_SPEED, ModifierOperation.INCREASED_PERCENT, 4);
            tree.add(name + "_gate", PassiveNodeKind.MINOR, 6, angle)
                    .effect(MachineStat.ENERGY_USAGE, ModifierOperation.DECREASED_PERCENT, 4);
            tree.link(family.startNodeId(), name + "_path");
            tree.link(name + "_path", name + "_gate");
        }
        // Each arm's notables hang off its path node, on either side of it.
        tree.notable("heavy_jaws", MachineMasteryFamily.CRUSHER, -1)
                .effect(MachineStat.OUTPUT_AMOUNT, ModifierOperation.INCREASED_PERCENT, 10);
        tree.notable("lucky_break", MachineMasteryFamily.CRUSHER, 1)
                .effect(MachineStat.SUPER_OUTPUT_CHANCE, ModifierOperation.ADD, 0.04)
                .effect(MachineStat.INSTANT_PROCESS_CHANCE, ModifierOperation.ADD, 0.02);
        // Furnace behaviours carry only their flag (and Dense Batching its lot of four), so a
        // route to one changes nothing else about a furnace.
        tree.notable("even_feed", MachineMasteryFamily.FURNACE, -1).behavior(EVEN_FEED);
        tree.notable("dense_batching", MachineMasteryFamily.FURNACE, 1).behavior(DENSE_BATCHING)
                .effect(MachineStat.BATCH_SIZE, ModifierOperation.ADD, 3);
        tree.add("blast_draft", PassiveNodeKind.NOTABLE, 8.4, 63).behavior(BLAST_DRAFT);
        tree.link("furnace_path", "blast_draft");
        tree.notable("deep_crucible", MachineMasteryFamily.ALLOY_FURNACE, -1)
                .effect(MachineStat.OUTPUT_AMOUNT, ModifierOperation.INCREASED_PERCENT, 8);
        tree.notable("steady_stir", MachineMasteryFamily.ALLOY_FURNACE, 1)
                .effect(MachineStat.TEMPERATURE_STABILITY, ModifierOperation.INCREASED_PERCENT, 10)
                .effect(MachineStat.HEAT_TRANSFER, ModifierOperation.INCREASED_PERCENT, 5);
        tree.notable("true_strike", MachineMasteryFamily.METAL_PRESS, -1)
                .effect(MachineStat.SUPER_OUTPUT_CHANCE, ModifierOperation.ADD, 0.04);
        tree.notable("gas_saver", MachineMasteryFamily.METAL_PRESS, 1)
                .effect(MachineStat.FLUID_USAGE, ModifierOperation.DECREASED_PERCENT, 10);
        tree.notable("wide_crucible", MachineMasteryFamily.MELTER, -1)
                .effect(MachineStat.FLUID_CAPACITY, ModifierOperation.ADD, 4000);
        tree.notable("quick_pour", MachineMasteryFamily.MELTER, 1)
                .effect(MachineStat.FLUID_TRANSFER, ModifierOperation.INCREASED_PERCENT, 20);
        tree.notable("harmonist", MachineMasteryFamily.RESONANCE_CALIBRATOR, -1).behavior(HARMONIST);
        tree.notable("fine_tuning", MachineMasteryFamily.RESONANCE_CALIBRATOR, 1)
                .effect(MachineStat.STABILITY, ModifierOperation.INCREASED_PERCENT, 8);
        tree.notable("sharp_eye", MachineMasteryFamily.IDENTIFIER, -1)
                .effect(MachineStat.INSTANT_PROCESS_CHANCE, ModifierOperation.ADD, 0.03);
        tree.notable("fluid_thrift", MachineMasteryFamily.IDENTIFIER, 1)
                .effect(MachineStat.FLUID_USAGE, ModifierOperation.DECREASED_PERCENT, 12);
        tree.notable("green_thumb", MachineMasteryFamily.FORESTRY, -1)
                .effect(MachineStat.OUTPUT_AMOUNT, ModifierOperation.INCREASED_PERCENT, 10);
        tree.notable("careful_cut", MachineMasteryFamily.FORESTRY, 1)
                .effect(MachineStat.SUPER_OUTPUT_CHANCE, ModifierOperation.ADD, 0.03);

        // The shared ring: ring_i joins gate i to gate i + 1, and socket_i sits inside it.
        for (int i = 0; i < families.length; i++) {
            double angle = (i + 0.5D) * 360.0D / families.length;
            String gate = gate(families[i]);
            String nextGate = gate(families[(i + 1) % families.length]);
            tree.add("ring_" + i, PassiveNodeKind.MINOR, 5, angle);
            tree.add("socket_" + i, PassiveNodeKind.SOCKET, 3.5, angle).icon("socket");
            tree.link(gate, "ring_" + i);
            tree.link("ring_" + i, nextGate);
            tree.link("ring_" + i, "socket_" + i);
        }
        tree.spec("ring_0").tagged(FIRED, MachineStat.HEAT_TRANSFER, ModifierOperation.INCREASED_PERCENT, 6);
        tree.spec("ring_1").effect(MachineStat.ENERGY_CAPACITY, ModifierOperation.INCREASED_PERCENT, 10);
        tree.spec("ring_2").effect(MachineStat.MASTERY_XP_GAIN, ModifierOperation.INCREASED_PERCENT, 5);
        tree.spec("ring_3").effect(MachineStat.CONTROL, ModifierOperation.ADD, 10);
        tree.spec("ring_4").effect(MachineStat.DRIVE, ModifierOperation.ADD, 10);
        tree.spec("ring_5").effect(MachineStat.RESERVE, ModifierOperation.ADD, 10);
        tree.spec("ring_6").tagged(WET, MachineStat.FLUID_CAPACITY, ModifierOperation.INCREASED_PERCENT, 10);
        tree.spec("ring_7").effect(MachineStat.PROCESSING_SPEED, ModifierOperation.INCREASED_PERCENT, 3);

        // Notables just outside the ring.
        tree.add("hush", PassiveNodeKind.NOTABLE, 5.8, 2.5D * 45).behavior(PassiveNodeFlag.MUTE_MACHINE_SOUND.name())
                .effect(MachineStat.MACHINE_NOISE, ModifierOperation.DECREASED_PERCENT, 50);
        tree.link("ring_2", "hush");
        tree.add("momentum", PassiveNodeKind.NOTABLE, 5.8, 4.5D * 45)
                .scaling(MachineStat.PROCESSING_SPEED, ModifierOperation.INCREASED_PERCENT, 1, MachineStat.DRIVE, 10);
        tree.link("ring_4", "momentum");
        tree.add("stage_bridge", PassiveNodeKind.NOTABLE, 5.8, 6.5D * 45)
                .passive(PassiveStatType.COMPONENT_STAGE_SUPPORT, 1);
        tree.link("ring_6", "stage_bridge");
        tree.add("cell_steward", PassiveNodeKind.NOTABLE, 5.8, 7.5D * 45)
                .passive(PassiveStatType.MANAGED_CELLS, 1);
        tree.link("ring_7", "cell_steward");

        // The centre: a ninth socket joined to the even sockets, keystones behind the odd ones.
        tree.add("heart", PassiveNodeKind.SOCKET, 0, 0).icon("socket");
        for (int i = 0; i < families.length; i += 2) {
            tree.link("socket_" + i, "heart");
        }
        tree.add("overclock", PassiveNodeKind.KEYSTONE, 2, 0.5D * 45)
                .effect(MachineStat.PROCESSING_SPEED, ModifierOperation.MORE, 1.3)
                .effect(MachineStat.ENERGY_USAGE, ModifierOperation.MORE, 1.5);
        tree.add("clockwork", PassiveNodeKind.KEYSTONE, 2, 2.5D * 45)
                .effect(MachineStat.PROCESSING_SPEED, ModifierOperation.INCREASED_PERCENT, 20)
                .fixed(MachineStat.INSTANT_PROCESS_CHANCE, 0);
        tree.add("heat_sink", PassiveNodeKind.KEYSTONE, 2, 4.5D * 45)
                .tagged(FIRED, MachineStat.TEMPERATURE_STABILITY, ModifierOperation.INCREASED_PERCENT, 30)
                .ceiling(MachineStat.MAX_TEMPERATURE, 1200);
        tree.add("thrift", PassiveNodeKind.KEYSTONE, 2, 6.5D * 45)
                .effect(MachineStat.ENERGY_USAGE, ModifierOperation.LESS, 0.7)
                .effect(MachineStat.PROCESSING_SPEED, ModifierOperation.LESS, 0.85);
        tree.link("socket_1", "overclock");
        tree.link("socket_3", "clockwork");
        tree.link("socket_5", "heat_sink");
        tree.link("socket_7", "thrift");
        return new MegaPassiveTree(tree.nodes());
    }

    private static String gate(MachineMasteryFamily family) {
        return family.startNodeId().replace("_start", "_gate");
    }

    /** Collects node specs and two-way links while the tree is declared. */
    private static final class Layout {
        private final Map<String, Spec> specs = new LinkedHashMap<>();

        Spec add(String id, PassiveNodeKind kind, double radius, double degrees) {
            Spec spec = new Spec(specs.size(), id, kind, (int) Math.round(radius * RING * Math.cos(Math.toRadians(degrees))),
                    (int) Math.round(radius * RING * Math.sin(Math.toRadians(degrees))));
            if (specs.putIfAbsent(id, spec) != null) {
                throw new IllegalStateException("Duplicate passive node " + id);
            }
            return spec;
        }

        /** A family notable beside its path node, on the given side (-1 or 1). */
        Spec notable(String id, MachineMasteryFamily family, int side) {
            double angle = family.ordinal() * 45.0D + side * 12.0D;
            Spec spec = add(id, PassiveNodeKind.NOTABLE, 7, angle);
            link(family.startNodeId().replace("_start", "_path"), id);
            return spec;
        }

        Spec spec(String id) {
            return specs.get(id);
        }

        void link(String first, String second) {
            specs.get(first).links.add(second);
            specs.get(second).links.add(first);
        }

        List<MegaPassiveNode> nodes() {
            return specs.values().stream().map(Spec::node).toList();
        }
    }

    /** A node while it is being declared. */
    private static final class Spec {
        private final int index;
        private final String id;
        private final PassiveNodeKind kind;
        private final int x;
        private final int y;
        private final List<String> links = new ArrayList<>();
        private final List<MachineModifierEffect> effects = new ArrayList<>();
        private final List<MegaPassiveNode.TaggedEffect> tagged = new ArrayList<>();
        private final Map<PassiveStatType, Integer> passive = new EnumMap<>(PassiveStatType.class);
        private final Map<MachineStat, Double> fixed = new EnumMap<>(MachineStat.class);
        private final Map<MachineStat, Double> ceilings = new EnumMap<>(MachineStat.class);
        private final List<MegaPassiveNode.Scaling> scaling = new ArrayList<>();
        private final Set<String> behaviors = new HashSet<>();
        /** Notables and keystones have their own icon; the rest share one per kind. */
        private String icon;

        Spec(int index, String id, PassiveNodeKind kind, int x, int y) {
            this.index = index;
            this.id = id;
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.icon = kind == PassiveNodeKind.NOTABLE || kind == PassiveNodeKind.KEYSTONE ? id : "minor";
        }

        Spec icon(String key) {
            icon = key;
            return this;
        }

        Spec effect(MachineStat stat, ModifierOperation operation, double value) {
            effects.add(new MachineModifierEffect(stat, operation, value));
            return this;
        }

        Spec tagged(Set<MachineMasteryFamily> families, MachineStat stat, ModifierOperation operation, double value) {
            tagged.add(new MegaPassiveNode.TaggedEffect(families, new MachineModifierEffect(stat, operation, value)));
            return this;
        }

        Spec passive(PassiveStatType type, int value) {
            passive.put(type, value);
            return this;
        }

        Spec fixed(MachineStat stat, double value) {
            fixed.put(stat, value);
            return this;
        }

        Spec ceiling(MachineStat stat, double value) {
            ceilings.put(stat, value);
            return this;
        }

        Spec scaling(MachineStat stat, ModifierOperation operation, double value, MachineStat attribute, double step) {
            scaling.add(new MegaPassiveNode.Scaling(stat, operation, value, attribute, step));
            return this;
        }

        Spec behavior(String flag) {
            behaviors.add(flag);
            return this;
        }

        MegaPassiveNode node() {
            return new MegaPassiveNode(index, id, kind, x, y, links, effects, tagged, passive, fixed, ceilings, scaling,
                    behaviors, icon);
        }
    }
}
