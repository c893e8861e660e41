// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents (the game is not available here).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** The items of a container, kept on an item: slot by slot, empty slots included. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    private record Entry(int slot, ItemStack item) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, 255).fieldOf("slot").forGetter(Entry::slot),
                ItemStack.CODEC.fieldOf("item").forGetter(Entry::item)).apply(instance, Entry::new));
    }

    public static final Codec<ItemContainerContents> CODEC = Entry.CODEC.sizeLimitedListOf(256).xmap(ItemContainerContents::fromEntries,
            ItemContainerContents::entries);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC = ItemStack.OPTIONAL_STREAM_CODEC
            .apply(ByteBufCodecs.list(256)).map(ItemContainerContents::new, contents -> contents.items);

    private final List<ItemStack> items;

    /**
     * This stub sets no limit on the number of slots, unlike Minecraft, which throws when given
     * more than 256 items.
     */
    private ItemContainerContents(List<ItemStack> items) {
        this.items = items.stream().map(ItemStack::copy).toList();
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) {
            last--;
        }
        return last < 0 ? EMPTY : new ItemContainerContents(items.subList(0, last + 1));
    }

    private static ItemContainerContents fromEntries(List<Entry> entries) {
        int size = entries.stream().mapToInt(Entry::slot).max().orElse(-1) + 1;
        List<ItemStack> items = new ArrayList<>(java.util.Collections.nCopies(size, ItemStack.EMPTY));
        entries.forEach(entry -> items.set(entry.slot(), entry.item()));
        return fromItems(items);
    }

    private List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                entries.add(new Entry(i, items.get(i)));
            }
        }
        return entries;
    }

    /** Copies the items into a list, slot by slot, leaving the rest empty. */
    public void copyInto(NonNullList<ItemStack> into) {
        for (int i = 0; i < into.size(); i++) {
            into.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public Iterable<ItemStack> nonEmptyItemsCopy() {
        return items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), contents.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.stream().mapToInt(stack -> ItemStack.hashItemAndComponents(stack) * 31 + stack.getCount()).sum();
    }
}
