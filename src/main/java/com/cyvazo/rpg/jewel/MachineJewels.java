/*
 * Holds a machine's socketed jewels as two immutable lists of item stacks, tree slots and body
 * slots, each normalised on construction. The compact constructor copies every stack, cuts each
 * list to its slot limit and strips trailing empty stacks, so equal contents always take the same
 * shape. Slot reads past the stored length yield an empty stack, and the with-methods build a new
 * record rather than mutating this one.
 */
package com.cyvazo.rpg.jewel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.util.ItemStackValues;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The jewels socketed into a machine.
 *
 * @param tree tree-jewel slots, indexed by {@link com.cyvazo.rpg.progression.MegaPassiveTree} allocated sockets
 * @param body machine-body jewel slots
 */
public record MachineJewels(List<ItemStack> tree, List<ItemStack> body) {
  /**
   * Caps the tree list in the constructor and the disk codec, and bounds the slots withTree
   * accepts.
   */
  public static final int TREE_SLOTS = 9;
  public static final int BODY_SLOTS = 4;
  public static final MachineJewels EMPTY = new MachineJewels(List.of(), List.of());

  public static final Codec<MachineJewels> CODEC = RecordCodecBuilder.create(instance -> instance
      .group(
          ItemStack.OPTIONAL_CODEC.sizeLimitedListOf(TREE_SLOTS).optionalFieldOf("tree", List.of())
              .forGetter(MachineJewels::tree),
          ItemStack.OPTIONAL_CODEC.sizeLimitedListOf(BODY_SLOTS).optionalFieldOf("body", List.of())
              .forGetter(MachineJewels::body))
      .apply(instance, MachineJewels::new));

  /**
   * Unlike CODEC this applies no size limit while reading, but the constructor still truncates any
   * surplus.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, MachineJewels> STREAM_CODEC = StreamCodec.composite(
      ItemStack.OPTIONAL_LIST_STREAM_CODEC, MachineJewels::tree,
      ItemStack.OPTIONAL_LIST_STREAM_CODEC, MachineJewels::body,
      MachineJewels::new);

  /**
   * Every path, including both codecs and the with-methods, passes through here, so the limits and
   * trimming always hold.
   */
  public MachineJewels {
    tree = trimmed(tree, TREE_SLOTS);
    body = trimmed(body, BODY_SLOTS);
  }

  /** Copies at most {@code limit} stacks and drops trailing empty ones. */
  private static List<ItemStack> trimmed(List<ItemStack> stacks, int limit) {
    List<ItemStack> copy = new ArrayList<>();
    for (int i = 0; i < Math.min(stacks.size(), limit); i++) {
      copy.add(stacks.get(i).copy());
    }
    // For example, [A, B] after withTree(1, EMPTY) becomes [A, EMPTY] and is trimmed to [A].
    while (!copy.isEmpty() && copy.getLast().isEmpty()) {
      copy.removeLast();
    }
    return List.copyOf(copy);
  }

  public ItemStack tree(int slot) {
    // Short lists are valid, so any index past the end reads as an empty slot instead of throwing.
    return slot >= 0 && slot < tree.size() ? tree.get(slot) : ItemStack.EMPTY;
  }

  public ItemStack body(int slot) {
    return slot >= 0 && slot < body.size() ? body.get(slot) : ItemStack.EMPTY;
  }

  public MachineJewels withTree(int slot, ItemStack stack) {
    return new MachineJewels(withSlot(tree, slot, stack, TREE_SLOTS), body);
  }

  public MachineJewels withBody(int slot, ItemStack stack) {
    return new MachineJewels(tree, withSlot(body, slot, stack, BODY_SLOTS));
  }

  public MachineJewels withTree(List<ItemStack> stacks) {
    return new MachineJewels(stacks, body);
  }

  private static List<ItemStack> withSlot(List<ItemStack> stacks, int slot, ItemStack stack, int limit) {
    if (slot < 0 || slot >= limit) {
      throw new IllegalArgumentException("Jewel slot out of range: " + slot);
    }
    List<ItemStack> copy = new ArrayList<>(stacks);
    // Pads with empty stacks up to the slot: slot 3 on a one-element list adds three entries
    // before the set.
    while (copy.size() <= slot) {
      copy.add(ItemStack.EMPTY);
    }
    copy.set(slot, stack.copy());
    return copy;
  }

  public boolean isEmpty() {
    return tree.isEmpty() && body.isEmpty();
  }

  @Override
  public boolean equals(Object other) {
    // Compares stacks through ItemStackValues; hashCode combines the same two lists so equal
    // records hash alike.
    return other instanceof MachineJewels jewels
        && ItemStackValues.matches(tree, jewels.tree)
        && ItemStackValues.matches(body, jewels.body);
  }

  @Override
  public int hashCode() {
    return 31 * ItemStackValues.hash(tree) + ItemStackValues.hash(body);
  }
}
