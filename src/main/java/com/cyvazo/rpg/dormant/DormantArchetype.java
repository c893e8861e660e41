/*
 * Builds an ordered list of passive node ids for a Mastery family, starting from the family's
 * start node. Both through, which follows fixed targets, and generate, which picks random usable
 * Notables, repeat the same round. Each round runs a breadth-first search from every node
 * allocated so far, and path then walks the predecessor array back from the chosen node and marks
 * that route allocated. The shared allocated set lets each new route start from anything already
 * taken. trimmed cuts the result to maxPoints and returns an empty list when MegaPassiveTree
 * rejects it.
 */
package com.cyvazo.rpg.dormant;

import com.cyvazo.rpg.MachineModifierEffect;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;
import com.cyvazo.rpg.progression.PassiveNodeKind;
import com.cyvazo.rpg.progression.PassiveStatType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.random.RandomGenerator;

/**
 * Plots Mastery builds as shortest routes through the shared tree.
 * Nodes already on the route cost no additional point.
 */
public final class DormantArchetype {
	/**
	 * Markers in the array that search returns: UNREACHED for nodes the search never entered, ROOT
	 * for nodes already allocated; every other entry is the predecessor's index, 0 or more.
	 */
	private static final int UNREACHED = -2;
	private static final int ROOT = -1;
	/**
	 * How many of the closest usable nodes generate chooses among at random.
	 */
	private static final int NEAREST = 4;

	private DormantArchetype() {
	}

	public static List<String> through(MachineMasteryFamily family, List<String> targets,
			int maxPoints) {
		Set<String> allocated = new HashSet<>(Set.of(family.startNodeId()));
		List<String> order = new ArrayList<>();

		for (String id : targets) {
			MegaPassiveNode target = MegaPassiveTree.node(id);
			// Unknown ids are skipped, and a target already allocated by an earlier route costs
			// nothing.
			if (target == null || allocated.contains(id)) {
				continue;
			}
			int[] previous = search(allocated);
			// One unreachable target discards the whole build rather than returning part of it.
			if (previous[target.index()] == UNREACHED) {
				return List.of();
			}
			order.addAll(path(previous, target, allocated));
			// The last route can overshoot maxPoints; trimmed cuts it back, and because each route
			// runs outward from allocated nodes, every prefix of order stays connected.
			if (order.size() >= maxPoints) {
				break;
			}
		}

		return trimmed(family, order, maxPoints);
	}

	public static List<String> generate(MachineMasteryFamily family, RandomGenerator random,
			int maxPoints) {
		Set<String> allocated = new HashSet<>(Set.of(family.startNodeId()));
		List<String> order = new ArrayList<>();

		while (order.size() < maxPoints) {
			int[] previous = search(allocated);
			int[] nearness = distances(previous);
			// Example: at distances 1, 1, 2, 3 and 5 the pick is uniform among the first four;
			// sorted is stable, so ties keep tree order.
			List<MegaPassiveNode> candidates = MegaPassiveTree.TREE.nodes().stream()
					.filter(node -> previous[node.index()] != UNREACHED
							&& !allocated.contains(node.id())
							&& usable(family, node))
					.sorted((first, second) -> Integer.compare(nearness[first.index()],
							nearness[second.index()]))
					.limit(NEAREST)
					.toList();
			// Every candidate is unallocated, so each round adds at least one node and the loop
			// ends.
			if (candidates.isEmpty()) {
				break;
			}

			order.addAll(path(previous, candidates.get(random.nextInt(candidates.size())),
					allocated));
		}

		return trimmed(family, order, maxPoints);
	}

	/**
	 * A node is usable only if it is a Notable without behaviours that grants something, and every
	 * effect, tagged effect, passive, fixed, ceiling and scaling stat it carries applies to this family.
	 */
	static boolean usable(MachineMasteryFamily family, MegaPassiveNode node) {
		if (node.kind() != PassiveNodeKind.NOTABLE
				|| !node.behaviors().isEmpty()
				|| node.grantsNothing()) {
			return false;
		}

		for (MachineModifierEffect effect : node.effects()) {
			if (!family.supports(effect.stat())) {
				return false;
			}
		}
		for (MegaPassiveNode.TaggedEffect tagged : node.tagged()) {
			if (!tagged.appliesTo(family)) {
				return false;
			}
		}
		for (PassiveStatType stat : node.passive().keySet()) {
			if (!family.supports(stat)) {
				return false;
			}
		}
		return node.fixed().keySet().stream().allMatch(family::supportsAbsolute)
				&& node.ceilings().keySet().stream().allMatch(family::supportsAbsolute)
				&& node.scaling().stream().allMatch(scaling -> family.supports(scaling.stat()));
	}

	private static int[] search(Set<String> allocated) {
		List<MegaPassiveNode> nodes = MegaPassiveTree.TREE.nodes();
		int[] previous = new int[nodes.size()];
		// Multi-source breadth-first search: every allocated node is a root, so the predecessor
		// links give a shortest route from the whole allocated set, not just from the start node.
		Arrays.fill(previous, UNREACHED);
		ArrayDeque<MegaPassiveNode> queue = new ArrayDeque<>();

		for (String id : allocated) {
			MegaPassiveNode node = MegaPassiveTree.node(id);
			previous[node.index()] = ROOT;
			queue.add(node);
		}

		while (!queue.isEmpty()) {
			MegaPassiveNode current = queue.remove();
			for (String id : current.links()) {
				MegaPassiveNode next = MegaPassiveTree.node(id);
				// Starter and Keystone nodes are never entered or passed through, though an
				// allocated starter still serves as a root.
				if (next == null || previous[next.index()] != UNREACHED
						|| next.kind() == PassiveNodeKind.STARTER
						|| next.kind() == PassiveNodeKind.KEYSTONE) {
					continue;
				}
				previous[next.index()] = current.index();
				queue.add(next);
			}
		}
		return previous;
	}

	private static int[] distances(int[] previous) {
		int[] distance = new int[previous.length];
		for (int index = 0; index < previous.length; index++) {
			int steps = 0;
			// Counts hops back to a root, which equals the points the route would cost; roots give
			// 0, and an unreached node gives 1 but is filtered out by generate.
			for (int at = index; at >= 0 && previous[at] != ROOT; at = previous[at]) {
				steps++;
			}
			distance[index] = steps;
		}
		return distance;
	}

	private static List<String> path(int[] previous, MegaPassiveNode target,
			Set<String> allocated) {
		List<String> path = new ArrayList<>();
		// Stops before the allocated node and inserts at the front, so ids run outward; allocating
		// them here makes later searches start from this route.
		for (int index = target.index(); previous[index] != ROOT; index = previous[index]) {
			path.addFirst(MegaPassiveTree.byIndex(index).id());
		}
		allocated.addAll(path);
		return path;
	}

	private static List<String> trimmed(MachineMasteryFamily family, List<String> order,
			int maxPoints) {
		// A negative maxPoints yields an empty build, and an empty build is returned without
		// validation.
		List<String> build = List.copyOf(order.subList(0, Math.min(order.size(), Math.max(0,
				maxPoints))));
		return !build.isEmpty() && !MegaPassiveTree.validBuild(family.startNodeId(), build)
				? List.of()
				: build;
	}
}
