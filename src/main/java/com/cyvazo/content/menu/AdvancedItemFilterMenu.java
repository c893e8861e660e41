package com.cyvazo.content.menu;

import com.cyvazo.content.item.AdvancedItemFilterItem;
import com.cyvazo.content.itemfilter.AdvancedItemFilterSettings;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The Advanced Item Filter's panel, opened from the filter in hand. Slot order is the nine ghost
 * samples 0-8, player inventory 9-35 and hotbar 36-44. A click on a sample sets a single copy of
 * the carried stack, or clears it with an empty hand; nothing is taken from the player. Every
 * change is written straight back to the held filter.
 *
 * <p>Button {@link #BUTTON_TOGGLE_STAGE} switches stage matching, which {@link #matchStage()} reads.
 */
public class AdvancedItemFilterMenu extends AbstractContainerMenu {
    /** Switches whether a sample with a component stage matches only that stage. */
    public static final int BUTTON_TOGGLE_STAGE = 0;
    private static final int PLAYER_START = AdvancedItemFilterSettings.SLOTS;

    private final Player player;
    private final InteractionHand hand;
    /** The filter held when the menu opened; the menu closes once the hand holds another stack. */
    private final ItemStack filter;
    private final ItemStackHandler samples = new ItemStackHandler(AdvancedItemFilterSettings.SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            save();
        }
    };
    private boolean matchStage;
    /** False while the slots are filled from the stack, so that filling writes nothing back. */
    private boolean loaded;

    /** Client side: the buffer holds the hand the filter is in. */
    public AdvancedItemFilterMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, buffer.readEnum(InteractionHand.class));
    }

    public AdvancedItemFilterMenu(int id, Inventory inventory, InteractionHand hand) {
        super(ModMenus.ADVANCED_ITEM_FILTER.get(), id);
        this.player = inventory.player;
        this.hand = hand;
        this.filter = player.getItemInHand(hand);
        AdvancedItemFilterSettings settings = AdvancedItemFilterItem.settings(filter);
        for (int slot = 0; slot < AdvancedItemFilterSettings.SLOTS; slot++) {
            samples.setStackInSlot(slot, settings.samples().get(slot));
        }
        matchStage = settings.matchStage();
        loaded = true;
        for (int slot = 0; slot < AdvancedItemFilterSettings.SLOTS; slot++) {
            addSlot(new GhostSampleSlot(samples, slot, 44 + slot % 3 * 18, 20 + slot / 3 * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The held filter stays put, so the settings are written to the stack being edited.
            boolean held = hand == InteractionHand.MAIN_HAND && col == inventory.selected;
            addSlot(held ? new Slot(inventory, col, 8 + col * 18, 142) {
                @Override
                public boolean mayPickup(Player player) {
                    return false;
                }
            } : new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return matchStage ? 1 : 0;
            }

            @Override
            public void set(int value) {
                matchStage = value != 0;
            }
        });
    }

    public boolean matchStage() {
        return matchStage;
    }

    /** The settings as the slots and switch now stand. */
    public AdvancedItemFilterSettings settings() {
        List<ItemStack> list = new ArrayList<>();
        for (int slot = 0; slot < AdvancedItemFilterSettings.SLOTS; slot++) {
            list.add(samples.getStackInSlot(slot));
        }
        return new AdvancedItemFilterSettings(list, matchStage);
    }

    /** A cleared filter loses its component, so it stacks with blank filters again. */
    private void save() {
        if (!loaded) {
            return;
        }
        AdvancedItemFilterSettings settings = settings();
        if (settings.equals(AdvancedItemFilterSettings.EMPTY)) {
            filter.remove(ModDataComponents.ADVANCED_ITEM_FILTER.get());
        } else {
            filter.set(ModDataComponents.ADVANCED_ITEM_FILTER.get(), settings);
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id != BUTTON_TOGGLE_STAGE) {
            return false;
        }
        matchStage = !matchStage;
        save();
        return true;
    }

    /** A sample slot takes a copy of the carried stack, or clears with an empty hand. */
    @Override
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId >= 0 && slotId < PLAYER_START) {
            samples.setStackInSlot(slotId, getCarried().copyWithCount(1));
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    /** A shift-click from the player's inventory sets the first free sample to a copy. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack stack = index >= PLAYER_START ? slots.get(index).getItem() : ItemStack.EMPTY;
        for (int slot = 0; slot < PLAYER_START && !stack.isEmpty(); slot++) {
            if (ItemStack.isSameItemSameComponents(samples.getStackInSlot(slot), stack)) {
                break;
            }
            if (samples.getStackInSlot(slot).isEmpty()) {
                samples.setStackInSlot(slot, stack.copyWithCount(1));
                break;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.getItemInHand(hand) == filter && filter.is(ModItems.ADVANCED_ITEM_FILTER.get());
    }

    /** A ghost sample: shows a copy, and a click never moves a real stack in or out. */
    public static class GhostSampleSlot extends SlotItemHandler {
        public GhostSampleSlot(ItemStackHandler samples, int index, int x, int y) {
            super(samples, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}
