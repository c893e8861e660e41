// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent (the game is not available here).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.world.item.ItemStack;

/** What a piece of chat text shows when hovered: here, an item's tooltip. */
public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() {
        return action;
    }

    /** The value shown, or null when the event is of another action. */
    public <T> T getValue(Action<T> wanted) {
        return action == wanted ? wanted.type.cast(value) : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HoverEvent event && action == event.action && Objects.equals(value, event.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /** A kind of hover content, typed by the value it shows. */
    public static final class Action<T> {
        public static final Action<ItemStackInfo> SHOW_ITEM = new Action<>("show_item", ItemStackInfo.class);

        private final String name;
        private final Class<T> type;

        private Action(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** An item shown on hover; it keeps its own copy, so later changes to the stack don't show. */
    public static final class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) {
            this.stack = stack.copy();
        }

        public ItemStack getItemStack() {
            return stack.copy();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ItemStackInfo info && ItemStack.matches(stack, info.stack);
        }

        @Override
        public int hashCode() {
            return ItemStack.hashItemAndComponents(stack) * 31 + stack.getCount();
        }
    }
}
