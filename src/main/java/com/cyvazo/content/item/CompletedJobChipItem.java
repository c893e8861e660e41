/*
 * Turns a finished work order into a stack carrying a FulfilledWorkOrder component. of() copies
 * the order's tier, family, bounty, prestige and rewards, plus an ascendancy chosen by the caller.
 * Using the chip on the server computes a payout through WorkOrderRewards, gives it to the player
 * and consumes one chip. The name and tooltip read the same component and fall back to
 * FulfilledWorkOrder.BASE when it is missing.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderRewards;
import com.cyvazo.rpg.workorder.FulfilledWorkOrder;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.WorkOrder;

import java.util.List;
import java.util.SplittableRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A fulfilled machine work order. Using it consumes the chip and hands the
 * payout to the player.
 */
public class CompletedJobChipItem extends Item {

    public CompletedJobChipItem(Properties properties) {
        super(properties);
    }

    /** The stored fulfilment, defaulting to a base placeholder. */
    public static FulfilledWorkOrder data(ItemStack stack) {
        FulfilledWorkOrder data = stack.get(ModDataComponents.FULFILLED_WORK_ORDER.get());
        // Because of the BASE fallback, a chip without the component still gets a name and
        // tooltip, and it pays out as the base order.
        return data == null ? FulfilledWorkOrder.BASE : data;
    }

    /** A fulfilled chip for a completed contract. */
    public static ItemStack of(LoadedWorkOrder loaded, String rolledAscendancy) {
        ItemStack stack = new ItemStack(ModItems.COMPLETED_JOB_CHIP.get());
        WorkOrder order = loaded.order();
        // Every field except the ascendancy comes from the loaded order. The ascendancy is rolled
        // by the caller and passed in.
        stack.set(
                ModDataComponents.FULFILLED_WORK_ORDER.get(),
                new FulfilledWorkOrder(
                        order.tier(),
                        order.family(),
                        rolledAscendancy,
                        order.bounty(),
                        order.prestige(),
                        order.rewards(),
                        order.rewardTable()));
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success. The payout and the consumption happen only on the
        // server, so rewards are given once.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }
        FulfilledWorkOrder order = data(stack);
        // The payout is computed before the chip is consumed, so data(stack) still reads the
        // component.
        WorkOrderRewards.give(
                player,
                WorkOrderRewards.payout(
                        level,
                        player.blockPosition(),
                        order,
                        new SplittableRandom(level.getRandom().nextLong())));
        stack.consume(1, player);
        // The message is shown above the hotbar, not in chat.
        player.displayClientMessage(Component.translatable("cyvazo.work_order.message.opened"), true);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(
                "item.cyvazo.completed_job_chip.tiered", GlyphItem.numeral(data(stack).tier()));
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        FulfilledWorkOrder order = data(stack);
        // The family line is skipped when the family is an empty string.
        if (!order.family().isEmpty()) {
            tooltipComponents.add(Component.translatable(
                            "cyvazo.tooltip.fulfilled_work_order.family", JobChipItem.familyName(order.family()))
                    .withStyle(ChatFormatting.GRAY));
        }
        // Reward lines are listed only when WorkOrderRewards.items finds some; otherwise a single
        // "unlisted" line takes their place.
        if (!WorkOrderRewards.items(order.rewards()).isEmpty()) {
            WorkOrderRewards.appendLines(tooltipComponents, order.rewards());
        } else {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.fulfilled_work_order.unlisted")
                    .withStyle(ChatFormatting.GRAY));
        }
        // A zero or negative prestige adds no line.
        if (order.prestige() > 0) {
            tooltipComponents.add(Component.translatable(
                            "cyvazo.tooltip.fulfilled_work_order.prestige", order.prestige())
                    .withStyle(ChatFormatting.GRAY));
        }
        tooltipComponents.add(
                Component.translatable("cyvazo.tooltip.fulfilled_work_order.use").withStyle(ChatFormatting.DARK_GRAY));
    }
}
