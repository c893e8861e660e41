package com.cyvazo.rpg.progression;

import com.cyvazo.rpg.MachineModifierEffect;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.ModifierOperation;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One node of the shared passive tree.
 *
 * @param index          position in {@link MegaPassiveTree#nodes()}; searches size their arrays by it
 * @param id             stable id, saved in progression states and named by dormant-site builds
 * @param x              screen offset from the tree's centre, in pixels
 * @param y              screen offset from the tree's centre, in pixels
 * @param links          ids of the neighbouring nodes; links always run both ways
 * @param effects        lines applied to every family that has the stat
 * @param tagged         lines applied only to the families they name
 * @param passive        non-stat passives, such as supporting gear one stage higher
 * @param fixed          flat stats pinned to a value once parts and attributes are in
 * @param ceilings       flat stats capped at a value once parts and attributes are in
 * @param scaling        lines that grow with a jewel attribute
 * @param behaviors      flags machines test through {@link MegaPassiveTree#has}
 * @param masteryIconKey icon name under {@code textures/gui/mastery/}
 */
public record MegaPassiveNode(int index, String id, PassiveNodeKind kind, int x, int y, List<String> links,
                              List<MachineModifierEffect> effects, List<TaggedEffect> tagged,
                              Map<PassiveStatType, Integer> passive, Map<MachineStat, Double> fixed,
                              Map<MachineStat, Double> ceilings, List<Scaling> scaling, Set<String> behaviors,
                              String masteryIconKey) implements PassiveNode {
    public MegaPassiveNode {
        links = List.copyOf(links);
        effects = List.copyOf(effects);
        tagged = List.copyOf(tagged);
        passive = Map.copyOf(passive);
        fixed = Map.copyOf(fixed);
        ceilings = Map.copyOf(ceilings);
        scaling = List.copyOf(scaling);
        behaviors = Set.copyOf(behaviors);
    }

    /** A line that only some families receive, for example heat lines for fired machines. */
    public record TaggedEffect(Set<MachineMasteryFamily> families, MachineModifierEffect effect) {
        public TaggedEffect {
            families = Set.copyOf(families);
        }

        public boolean appliesTo(MachineMasteryFamily family) {
            return families.contains(family);
        }
    }

    /**
     * A line worth {@code value} for every whole {@code step} of an attribute, so "+1% speed per
     * 10 Drive" is (PROCESSING_SPEED, INCREASED_PERCENT, 1, DRIVE, 10).
     */
    public record Scaling(MachineStat stat, ModifierOperation operation, double value, MachineStat attribute,
                          double step) {
    }

    /** The menu button that asks the server to take this node. */
    public int buttonId() {
        return MegaPassiveTree.BUTTON_BASE + index;
    }

    /** True for a node with nothing to give, which builds never aim at (starters). */
    public boolean grantsNothing() {
        return kind != PassiveNodeKind.SOCKET && effects.isEmpty() && tagged.isEmpty() && passive.isEmpty()
                && fixed.isEmpty() && ceilings.isEmpty() && scaling.isEmpty() && behaviors.isEmpty();
    }

    /** The start node counts as held for its own family. */
    @Override
    public boolean isUnlocked(PassiveProgressionView view) {
        return id.equals(view.startNodeId()) || view.hasNode(index);
    }

    @Override
    public boolean parentUnlocked(PassiveProgressionView view) {
        for (String link : links) {
            MegaPassiveNode neighbour = MegaPassiveTree.node(link);
            if (neighbour != null && neighbour.isUnlocked(view)) {
                return true;
            }
        }
        return false;
    }
}
