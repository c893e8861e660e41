package com.cyvazo.content.item;

import com.cyvazo.content.itemfilter.AdvancedItemFilterSettings;
import com.cyvazo.content.menu.AdvancedItemFilterMenu;
import com.cyvazo.content.registry.ModDataComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An Advanced Item Filter: its samples travel on the stack as {@link ModDataComponents#ADVANCED_ITEM_FILTER}.
 * Using it opens its panel; a copy set as a connector item row's filter passes only what it matches.
 */
public class AdvancedItemFilterItem extends Item {
    public AdvancedItemFilterItem(Properties properties) {
        super(properties);
    }

    /** The filter's settings; a blank filter has none and matches nothing. */
    public static AdvancedItemFilterSettings settings(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.ADVANCED_ITEM_FILTER.get(), AdvancedItemFilterSettings.EMPTY);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("container.cyvazo.advanced_item_filter");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player opener) {
                return new AdvancedItemFilterMenu(containerId, inventory, hand);
            }
        }, buffer -> buffer.writeEnum(hand));
        return InteractionResultHolder.consume(stack);
    }
}
