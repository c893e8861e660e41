package com.cyvazo.rpg.jewel;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveTree;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Applies the modifiers carried by every identified socketed jewel during stat finalisation. */
public final class JewelEffects {
  private JewelEffects() {
  }

  public static void applyLines(
      MachineStatAccumulator stats,
      JewelHost host,
      MachineProgressionState progression,
      MachineMasteryFamily family) {
    // Only seated, identified jewels from active() contribute.
    applyLines(stats, active(host.jewels(), progression, host.bodySocketCount()), family);
  }

  /** Applies every ordinary (non-threshold) line each jewel carries, under the jewel's name. */
  public static void applyLines(MachineStatAccumulator stats, List<Jewel> jewels, MachineMasteryFamily family) {
    for (Jewel jewel : jewels) {
      // The source scope attributes each applied line to this jewel's name. It closes even if
      // apply throws.
      try (MachineStatAccumulator.Source ignored = stats.source(jewel.name())) {
        for (MachineModifier modifier : jewel.traits().modifiers()) {
          // Threshold words are left to applyThresholds, so each line is applied by exactly one of
          // the two passes.
          if (JewelAffixes.thresholdAttribute(modifier.affixId()) == null && applies(modifier, family)) {
            stats.apply(modifier);
          }
        }
      }
    }
  }

  /**
   * Applies every threshold-gated chase word whose colour attribute has reached
   * {@link JewelAffixes#ATTRIBUTE_THRESHOLD}.
   */
  public static void applyThresholds(
      MachineStatAccumulator stats,
      JewelHost host,
      MachineProgressionState progression,
      MachineMasteryFamily family) {
    applyThresholds(stats, active(host.jewels(), progression, host.bodySocketCount()), family);
  }

  public static void applyThresholds(MachineStatAccumulator stats, List<Jewel> jewels, MachineMasteryFamily family) {
    // Collect first, apply after, so every threshold check reads the attributes before any chase word lands.
    List<Runnable> pending = new ArrayList<>();
    for (Jewel jewel : jewels) {
      for (MachineModifier modifier : jewel.traits().modifiers()) {
        MachineStat attribute = JewelAffixes.thresholdAttribute(modifier.affixId());
        if (attribute == null || !applies(modifier, family)
            || stats.value(attribute) < JewelAffixes.ATTRIBUTE_THRESHOLD) {
          continue;
        }
        // Each deferred action captures its own jewel, so the source name stays correct when run
        // later.
        pending.add(() -> {
          try (MachineStatAccumulator.Source ignored = stats.source(jewel.name())) {
            stats.apply(modifier);
          }
        });
      }
    }
    pending.forEach(Runnable::run);
  }

  public static boolean applies(MachineModifier modifier, MachineMasteryFamily family) {
    // A null family places no restriction, so every line applies.
    return family == null || family.supports(modifier.stat());
  }

  public static MachineTraits traits(ItemStack jewel) {
    // A stack without the component yields EMPTY traits, which carry no modifiers.
    MachineTraits t = jewel.get(ModDataComponents.MACHINE_TRAITS.get());
    return t == null ? MachineTraits.EMPTY : t;
  }

  /**
   * The identified jewels seated in a machine: those in allocated tree sockets, plus those in the first
   * {@code bodySockets} body sockets.
   */
  public static List<Jewel> active(MachineJewels jewels, MachineProgressionState state, int bodySockets) {
    List<Jewel> active = new ArrayList<>();
    // Jewels in tree sockets past the allocated count are ignored. tree(i) returns EMPTY past the
    // stored list.
    for (int i = 0, limit = MegaPassiveTree.allocatedSocketCount(state); i < limit; i++) {
      addIdentified(active, jewels.tree(i));
    }
    // A bodySockets value above the stored size is harmless because body(i) returns EMPTY.
    for (int i = 0; i < bodySockets; i++) {
      addIdentified(active, jewels.body(i));
    }
    return active;
  }

  private static void addIdentified(List<Jewel> active, ItemStack jewel) {
    // Stacks without a traits component count as unidentified and are skipped.
    if (!jewel.isEmpty() && jewel.has(ModDataComponents.MACHINE_TRAITS.get())) {
      active.add(new Jewel(jewel.getHoverName(), traits(jewel)));
    }
  }

  /** Whether a passive-tree socket is allocated and so applies its jewel. */
  public static boolean treeSlotOpen(MachineProgressionState state, int slot) {
    // Uses the same bound as the tree loop in active().
    return slot < MegaPassiveTree.allocatedSocketCount(state);
  }

  /** One seated jewel's display name and traits. */
  public record Jewel(Component name, MachineTraits traits) {
  }
}
