/*
 * Keeps an Affix Sorter's rule set on an item stack as a data component and writes it back onto
 * other sorters. On the server, useOn copies when the card is blank or the player sneaks, and
 * otherwise pastes. The client side only returns SUCCESS and changes nothing. The tooltip reads
 * the same component through rules().
 */
package com.cyvazo.content.item;

import com.cyvazo.content.affixsorter.SorterRules;
import com.cyvazo.content.blockentity.AffixSorterBlockEntity;
import com.cyvazo.content.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Copy and paste rules between Affix Sorter blocks. */
public class RuleCardItem extends Item {

    public RuleCardItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns null when the stack has no rule component. Both useOn and the tooltip treat null as
     * a blank card.
     */
    public static SorterRules rules(ItemStack stack) {
        return stack.get(ModDataComponents.SORTER_RULES.get());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof AffixSorterBlockEntity sorter)){
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        ItemStack card = context.getItemInHand();
        SorterRules stored = rules(card);
        // && binds tighter than ||, so a blank card always copies, while a written card copies
        // only when a non-null player is sneaking. With no player, a written card always pastes.
        boolean copy = stored == null || player != null && player.isShiftKeyDown();
        if (copy) {
            card.set(ModDataComponents.SORTER_RULES.get(), sorter.sorterRules());
            message(player, Component.translatable(
                "cyvazo.rule_card.copied", sorter.sorterRules().rules().size()));
        } else {
            sorter.setSorterRules(stored);
            // setSorterRules may leave fewer rules enabled than the card had. For example, a card
            // with 6 enabled rules that ends with 4 enabled on the sorter gives disabled = 2 and
            // the written_disabled message. Zero uses the plain message.
            int disabled = stored.enabledCount() - sorter.sorterRules().enabledCount();
            message(player, disabled > 0
                ? Component.translatable("cyvazo.rule_card.written_disabled", stored.rules().size(), disabled)
                : Component.translatable("cyvazo.rule_card.written", stored.rules().size()));
        }
        return InteractionResult.CONSUME;
    }

    /**
     * UseOnContext can carry no player, so messages are skipped instead of failing.
     */
    private static void message(Player player, Component text) {
        if (player != null) {
            player.displayClientMessage(text, true);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        SorterRules stored = rules(stack);
        tooltip.add(stored == null
            ? Component.translatable("cyvazo.tooltip.rule_card.empty")
            .withStyle(ChatFormatting.GRAY)
            : Component.translatable("cyvazo.tooltip.rule_card.rules", stored.rules().size(),
                stored.enabledCount()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("cyvazo.tooltip.rule_card.use")
            .withStyle(ChatFormatting.DARK_GRAY));
    }
}
