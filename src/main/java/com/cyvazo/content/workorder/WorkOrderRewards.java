/*
 * Produces and delivers the item rewards of work orders. A roll goes through the order's loot
 * table, or the default work-order table, with retries. Each stack's count is then scaled by the
 * bounty unless the item is fixed-amount, split to max stack size and merged into at most
 * MAX_STACKS stacks. payout prefers rewards already sealed into the order, give moves them into a
 * player's inventory, and appendLines renders them for tooltips.
 */
package com.cyvazo.content.workorder;

import com.cyvazo.content.loot.ChallengeContext;
import com.cyvazo.content.loot.ChallengeLoot;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModTags;
import com.cyvazo.rpg.workorder.FulfilledWorkOrder;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderRules;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/** Rolls, lists and hands out work-order rewards. */
public final class WorkOrderRewards {
    /** Most stacks one reward roll may produce. */
    private static final int MAX_STACKS = 27;

    /** Uniques and mirror catalysts keep their rolled count instead of being scaled. */
    public static boolean fixedAmount(ItemStack reward) {
        // Rushing an order also consults this, so these items skip both bounty scaling and rush
        // boosts.
        return reward.is(ModTags.Items.UNIQUES) || reward.is(ModItems.MIRROR_CATALYST.get());
    }

    private static final int ROLL_ATTEMPTS = 8;
    private WorkOrderRewards() {}

    /** Rolls rewards into the order on the server; elsewhere the order is returned unchanged. */
    public static WorkOrder withRewards(Level level, BlockPos pos, WorkOrder order, RandomGenerator random) {
        if (level == null || level.isClientSide) return order;
        // The FulfilledWorkOrder only carries tier, family, bounty, prestige and reward table into
        // the roll; its other two fields are passed as an empty string and null.
        FulfilledWorkOrder result = new FulfilledWorkOrder(order.tier(), order.family(), "",
                order.bounty(), order.prestige(), null, order.rewardTable());
        return order.withRewards(ItemContainerContents.fromItems(roll(level, pos, result, random)));
    }

    public static List<ItemStack> roll(Level level, BlockPos pos, FulfilledWorkOrder result, RandomGenerator random) {
        List<ItemStack> raw = List.of();
        // A loot roll can come up empty, so it is retried up to ROLL_ATTEMPTS times. After 8 empty
        // results the order gets no rewards.
        for (int attempt = 0; attempt < ROLL_ATTEMPTS && raw.isEmpty(); attempt++) raw = ChallengeLoot.roll(
                level, pos, table(result.rewardTable()), ChallengeContext.of(result, 0));
        List<ItemStack> loot = new ArrayList<>();
        for (ItemStack roll : raw) {
            // Example: 100 of an item with max stack 64, scaled to 130, is added as 64, 64 and 2,
            // each merged into matching stacks first. Counts still left once 27 stacks exist are
            // discarded, and a scaled count of zero or less adds nothing.
            int remaining = fixedAmount(roll) ? roll.getCount() : WorkOrderRules.scaledAmount(roll.getCount(), result.bounty(), random);
            while (remaining > 0 && loot.size() < MAX_STACKS) {
                int count = Math.min(remaining, roll.getMaxStackSize());
                merge(loot, roll.copyWithCount(count));
                remaining -= count;
            }
        }
        return loot;
    }

    static ResourceKey<LootTable> table(String id) {
        // An empty or unparseable id falls back to the shared work-order table.
        ResourceLocation location = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        return location == null ? ChallengeLoot.WORK_ORDER : ResourceKey.create(Registries.LOOT_TABLE, location);
    }

    /** The order's listed rewards, or a fresh roll when it lists none. */
    public static List<ItemStack> payout(Level level, BlockPos pos, FulfilledWorkOrder result, RandomGenerator random) {
        List<ItemStack> sealed = items(result.rewards());
        return sealed.isEmpty() ? roll(level, pos, result, random) : sealed;
    }

    /** Copies of the non-empty stacks in the rewards; empty when there are none. */
    public static List<ItemStack> items(ItemContainerContents rewards) {
        List<ItemStack> out = new ArrayList<>();
        // A null container yields an empty list. Otherwise nonEmptyItemsCopy supplies copies, so
        // edits to the returned list never touch the stored contents.
        if (rewards != null) rewards.nonEmptyItemsCopy().forEach(out::add);
        return out;
    }

    /** Adds copies of the rewards to the player's inventory, dropping what doesn't fit. */
    public static void give(Player player, List<ItemStack> rewards) {
        for (ItemStack reward : rewards) {
            // Inventory.add shrinks the stack by what it stored, so any count left afterwards is
            // dropped at the player. Copying first keeps the caller's list intact.
            ItemStack payout = reward.copy();
            player.getInventory().add(payout);
            if (!payout.isEmpty()) player.drop(payout, false);
        }
    }

    public static void appendLines(List<Component> lines, ItemContainerContents rewards) {
        List<ItemStack> gives = items(rewards);
        // Without rewards, not even the header line is added.
        if (gives.isEmpty()) return;
        lines.add(Component.translatable("cyvazo.tooltip.work_order.pays").withStyle(ChatFormatting.GRAY));
        for (ItemStack reward : gives) lines.add(Component.translatable("cyvazo.tooltip.work_order.pays_line",
                reward.getCount(), reward.getHoverName()).withStyle(ChatFormatting.DARK_GREEN));
    }

    private static void merge(List<ItemStack> loot, ItemStack roll) {
        // Tops up stacks of the same item and components that still have room, in list order,
        // before appending the remainder. Example: with 60 of an item (max 64) present, adding 10
        // leaves 64 there and appends a new stack of 6.
        ItemStack remaining = roll.copy();
        for (ItemStack existing : loot) {
            if (remaining.isEmpty()) return;
            if (!ItemStack.isSameItemSameComponents(existing, remaining)
                    || existing.getCount() >= existing.getMaxStackSize()) continue;
            int move = Math.min(existing.getMaxStackSize() - existing.getCount(), remaining.getCount());
            existing.grow(move);
            remaining.shrink(move);
        }
        if (!remaining.isEmpty()) loot.add(remaining);
    }
}
