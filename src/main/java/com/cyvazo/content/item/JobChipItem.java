/*
 * Stores a work order and optional machine traits as data components on a chip stack, and builds
 * all of the chip's display text: its name and tooltip sections for the objective, conditions,
 * eligible items, requirements, rewards, progress and rush timer. On the server, inventoryTick
 * checks once every 20 game ticks and deletes a chip whose rush deadline has passed. setConditions
 * rebalances the stored order against new traits and hands off to setJob, which rescales reward
 * counts to the new bounty before storing. Tooltip detail depends on held Shift and Alt keys read
 * through TooltipKeyState, and on client recipes and game time read through ClientWorld.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.workorder.WorkOrderEligibility;
import com.cyvazo.content.workorder.WorkOrderRewards;
import com.cyvazo.rpg.CorruptionOutcome;
import com.cyvazo.rpg.MachineCorruption;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatDisplay;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkOrderFamilies;
import com.cyvazo.rpg.workorder.WorkOrderProgress;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/**
 * A work-order chip. The order rides in {@link ModDataComponents#WORK_ORDER}; a blank chip
 * carries no order.
 */
public class JobChipItem extends Item {
    /**
     * Caps the eligible names listed, with ELIGIBLE_PER_LINE names per line; with 30 names, 24
     * show on 8 lines of 3, followed by a "more" line counting the other 6.
     */
    private static final int ELIGIBLE_SHOWN = 24;
    private static final int ELIGIBLE_PER_LINE = 3;

    public JobChipItem(Properties properties) {
        super(properties);
    }

    /**
     * Null means a blank chip; every caller that renders or edits the order checks for this first.
     */
    public static @Nullable WorkOrder data(ItemStack stack) {
        return stack.get(ModDataComponents.WORK_ORDER.get());
    }

    /**
     * Never returns null: a stack without the traits component reads as MachineTraits.EMPTY, so
     * callers can query rarity or modifiers directly.
     */
    public static MachineTraits traits(ItemStack stack) {
        var traits = stack.get(ModDataComponents.MACHINE_TRAITS.get());
        return traits == null ? MachineTraits.EMPTY : traits;
    }

    /**
     * True for any chip stack, including a blank one that carries no order.
     */
    public static boolean isWorkOrder(ItemStack stack) {
        return stack.getItem() instanceof JobChipItem;
    }

    /**
     * The traits component is set only when traits are non-null and non-empty; otherwise it stays
     * absent and traits() reads EMPTY.
     */
    public static ItemStack of(Item item, WorkOrder order, MachineTraits traits) {
        var stack = new ItemStack(item);
        stack.set(ModDataComponents.WORK_ORDER.get(), order);
        if (traits != null && !traits.isEmpty()) {
            stack.set(ModDataComponents.MACHINE_TRAITS.get(), traits);
        }
        return stack;
    }

    /**
     * Requires at least one part, since getFirst throws on an empty list. The verb comes from the
     * first part's type alone, and the wording depends on the filters of all parts: all groups,
     * all items, or a mix, where only the first part is described.
     */
    public static Component objectiveText(WorkObjective objective) {
        var parts = objective.parts();
        boolean allItems = parts.stream().allMatch(p -> WorkFilter.ITEM.id().equals(p.filter()));
        boolean allGroups = parts.stream().allMatch(p -> WorkFilter.GROUP.id().equals(p.filter()));
        var type = WorkObjectiveType.byId(parts.getFirst().type());
        if (type == null) return Component.translatable("cyvazo.work_order.objective.unknown");
        if (allGroups) {
            var named = Component.empty();
            for (int i = 0; i < parts.size(); i++) {
                // Separators go before every part but the first: "list.next" between earlier parts
                // and "list.last" before the final one, so three parts read A, next B, last C.
                if (i > 0) named.append(Component.translatable(i == parts.size() - 1
                        ? "cyvazo.work_order.list.last" : "cyvazo.work_order.list.next"));
                named.append(Component.translatable("cyvazo.work_order.item_count",
                        parts.get(i).target(), groupName(type, parts.get(i).item())));
            }
            return Component.translatable("cyvazo.work_order.verb_group." + type.id(), named);
        }
        // Mixed filters (for example an item part beside a stat part) cannot share one joined
        // sentence, so only the first part is shown through partText.
        if (!allItems) {
            return partText(parts.getFirst());
        }
        var stock = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) stock.append(Component.translatable(i == parts.size() - 1
                    ? "cyvazo.work_order.list.last" : "cyvazo.work_order.list.next"));
            // MELT parts are fluids, so their amounts go through amountText (mB, B or MB) under
            // the fluid_count key; other types show plain counts.
            stock.append(type == WorkObjectiveType.MELT
                    ? Component.translatable("cyvazo.work_order.fluid_count",
                    amountText(type, parts.get(i).target()), itemName(parts.get(i).item()))
                    : Component.translatable("cyvazo.work_order.item_count",
                    amountText(type, parts.get(i).target()), itemName(parts.get(i).item())));
        }
        return Component.translatable("cyvazo.work_order.verb." + type.id(), stock);
    }

    /**
     * Stat parts show the stat's name and target value; every other filter uses a key built as
     * part.<type>.<filter>, filled with the amount, the part's minimum, and a group or item name.
     */
    public static Component partText(WorkPart part) {
        var type = WorkObjectiveType.byId(part.type());
        var filter = WorkFilter.byId(part.filter());
        if (type == null || filter == null) {
            return Component.translatable("cyvazo.work_order.objective.unknown");
        }
        if (filter == WorkFilter.STAT) {
            var stat = MachineStat.bySerializedName(part.item());
            return stat == null ? Component.translatable("cyvazo.work_order.objective.unknown")
                    : Component.translatable("cyvazo.work_order.part.stat",
                    Component.translatable(stat.translationKey()), statText(stat, part.target()));
        }
        return Component.translatable("cyvazo.work_order.part." + type.id() + "." + filter.id(),
                amountText(type, part.target()), part.minimum(),
                filter == WorkFilter.GROUP ? groupName(type, part.item()) : itemName(part.item()));
    }

    public static Component groupName(WorkObjectiveType type, String group) {
        // Falls back to the raw group string when no translation exists for this type and group.
        return Component.translatableWithFallback("cyvazo.work_order.group." + type.id() + "." + group, group);
    }

    public static String statText(MachineStat stat, long target) {
        // Stat targets are stored in hundredths: a target of 250 is passed as 2.5.
        return MachineStatDisplay.statValue(stat, target / 100.0);
    }

    /** Progress versus target; a lone stat goal shows both as stat values. */
    public static Component progressText(WorkObjective objective, long progress) {
        // Stat formatting is used only when the objective has exactly one part and it is a stat
        // goal; otherwise the summed target is shown. A null type there simply formats as a plain
        // number in amountText.
        var lead = objective.parts().getFirst();
        var stat = lead.statGoal() ? MachineStat.bySerializedName(lead.item()) : null;
        if (stat != null && objective.parts().size() == 1) {
            return Component.translatable("cyvazo.work_order.tab.progress",
                    statText(stat, progress), statText(stat, lead.target()));
        }
        var type = WorkObjectiveType.byId(lead.type());
        return Component.translatable("cyvazo.work_order.tab.progress",
                amountText(type, progress), amountText(type, objective.totalTarget()));
    }

    /**
     * Only MELT amounts get units. For example, 999 gives "999 mB"; 1500 gives 1.50, trimmed to
     * "1.5 B"; 250000 gives "250 B"; and 2000000 gives 2.00, trimmed to "2 MB". Decimal places
     * shrink as the value grows.
     */
    public static String amountText(WorkObjectiveType type, long amount) {
        if (type != WorkObjectiveType.MELT) return Long.toString(amount);
        if (Math.abs(amount) < 1_000) return amount + " mB";
        boolean mega = Math.abs(amount) >= 1_000_000;
        double value = amount / (mega ? 1_000_000.0 : 1_000.0);
        String formatted = String.format(Locale.ROOT, Math.abs(value) >= 100 ? "%.0f"
                : Math.abs(value) >= 10 ? "%.1f" : "%.2f", value);
        // Trailing zeros are stripped only when a decimal point exists, so a whole value such as
        // "100" keeps its zeros; a leftover bare point is then removed.
        if (formatted.contains(".")) formatted = formatted.replaceAll("0+$", "").replaceAll("\\.$", "");
        return formatted + (mega ? " MB" : " B");
    }

    /**
     * Copies the first part with its minimum replaced by the condition-adjusted minimum for this
     * order and traits, so the eligible list reflects active conditions. Returns null when
     * WorkOrderEligibility does not list such parts.
     */
    private static @Nullable WorkPart listedPart(WorkOrder order, MachineTraits traits) {
        var source = order.objective().parts().getFirst();
        var part = new WorkPart(source.type(), source.filter(),
                WorkOrderConditions.minimum(order, source, traits), source.item(), source.target());
        if (!WorkOrderEligibility.lists(part)) return null;
        return part;
    }

    /**
     * SMELT and PRESS parts are labelled "materials" and every other type "items"; the same suffix
     * picks both the list header and the hint line.
     */
    private static String eligibleKind(WorkPart part) {
        var type = WorkObjectiveType.byId(part.type());
        return type == WorkObjectiveType.SMELT || type == WorkObjectiveType.PRESS
                ? "materials" : "items";
    }

    public static void appendEligibleItems(List<Component> cells, WorkOrder order, MachineTraits traits) {
        var part = listedPart(order, traits);
        // The list appears only while Alt is held. When no recipes are available, the empty name
        // list leads to the "none" line.
        if (part == null || !TooltipKeyState.hasAltDown()) return;
        var kind = eligibleKind(part);
        var recipes = ClientWorld.recipes();
        var names = recipes == null ? List.<Component>of() : WorkOrderEligibility.names(recipes, part);
        if (names.isEmpty()) {
            cells.add(Component.translatable("cyvazo.tooltip.work_order.eligible_none")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        cells.add(Component.translatable("cyvazo.tooltip.work_order.eligible." + kind).withStyle(ChatFormatting.GRAY));
        int shown = Math.min(names.size(), ELIGIBLE_SHOWN);
        // Steps through the shown names in chunks of ELIGIBLE_PER_LINE; with 7 names, the lines
        // hold indices 0–2, 3–5 and 6.
        for (int i = 0; i < shown; i += ELIGIBLE_PER_LINE) {
            var line = Component.literal(" ");
            for (int x = i; x < Math.min(shown, i + ELIGIBLE_PER_LINE); x++) {
                if (x > i) line.append(", ");
                line.append(names.get(x));
            }
            cells.add(line.withStyle(ChatFormatting.DARK_AQUA));
        }
        if (names.size() > shown) {
            cells.add(Component.translatable("cyvazo.tooltip.work_order.eligible_more",
                    names.size() - shown).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    public static Component itemName(String id) {
        var location = ResourceLocation.tryParse(id);
        // The item registry is checked before the fluid registry, so an id present in both shows
        // the item's name.
        if (location != null && BuiltInRegistries.ITEM.containsKey(location)) {
            return BuiltInRegistries.ITEM.get(location).getDescription();
        }
        if (location != null && BuiltInRegistries.FLUID.containsKey(location)) {
            return BuiltInRegistries.FLUID.get(location).getFluidType().getDescription();
        }
        // An id that names neither an item nor a fluid shows as written.
        return Component.literal(id);
    }

    /**
     * Currently gives the same text as objectiveText.
     */
    public static Component shortObjectiveText(WorkObjective objective) {
        return objectiveText(objective);
    }

    /** The name read as a translation key, falling back to the name itself. */
    public static MutableComponent displayName(WorkOrder order) {
        return Component.translatableWithFallback(order.name(), order.name());
    }

    public static MutableComponent familyName(String family) {
        return Component.translatable("cyvazo.work_order.family." + family);
    }

    /**
     * Formats seconds as a clock, with hours omitted below one hour: 3725 gives "1:02:05" and 125
     * gives "2:05".
     */
    public static String clock(long seconds) {
        long h = seconds / 3600;
        long m = (seconds / 60) % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, seconds % 60)
                : String.format(Locale.ROOT, "%d:%02d", m, seconds % 60);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs on the server only, once every 20 ticks, so expiry can trail the deadline by up to
        // 19 ticks. A rushDeadline of 0 means the order has no rush.
        if (level.isClientSide || level.getGameTime() % 20 != 0) return;
        var progress = stack.get(ModDataComponents.WORK_ORDER_PROGRESS.get());
        if (progress != null && progress.rushDeadline() > 0
                && level.getGameTime() >= progress.rushDeadline()) {
            // A count of zero empties the stack. The expiry message goes to the player's action
            // bar, and only player holders receive it.
            stack.setCount(0);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("cyvazo.work_order.message.expired"), true);
            }
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        var order = data(stack);
        // A chip with an empty order name is titled by tier numeral alone. The title is coloured
        // aqua for MAGIC rarity and gold for RARE; other rarities keep the default style.
        if (order == null) return Component.translatable("item.cyvazo.job_chip.blank");
        var name = order.name().isEmpty()
                ? Component.translatable("item.cyvazo.job_chip.tiered", GlyphItem.numeral(order.tier()))
                : Component.translatable("item.cyvazo.job_chip.named",
                        displayName(order), GlyphItem.numeral(order.tier()));
        return switch (traits(stack).rarity()) {
            case MAGIC -> name.withStyle(ChatFormatting.AQUA);
            case RARE -> name.withStyle(ChatFormatting.GOLD);
            default -> name;
        };
    }

    /**
     * A blank chip is left unchanged. The old traits are read from the stack before setJob
     * overwrites them, because rebalance needs both the old and the new traits.
     */
    public static void setConditions(ItemStack stack, MachineTraits traits) {
        var order = data(stack);
        if (order == null) return;
        setJob(stack, WorkOrderConditions.rebalance(order, traits(stack), traits), traits);
    }

    /**
     * Rewards are rescaled only when the bounty changes, the previous bounty is above zero (which
     * avoids dividing by zero) and reward items exist. A bounty change from 100 to 150 gives a
     * rate of 1.5, turning 5 items into round(7.5) = 8. The floor of 1 keeps 1 item at rate 0.3
     * from rounding to zero. Fixed-amount items keep their counts. Unlike of(), this method stores
     * the traits even when they are empty.
     */
    public static void setJob(ItemStack stack, WorkOrder order, MachineTraits traits) {
        var current = data(stack);
        var items = WorkOrderRewards.items(order.rewards());
        var stored = order;
        if (current != null && order.bounty() != current.bounty() && current.bounty() > 0 && !items.isEmpty()) {
            double rate = (double) order.bounty() / current.bounty();
            stored = order.withRewards(ItemContainerContents.fromItems(items.stream()
                    .map(item -> WorkOrderRewards.fixedAmount(item) ? item
                            : item.copyWithCount(Math.max(1, (int) Math.round(item.getCount() * rate)))).toList()));
        }
        stack.set(ModDataComponents.WORK_ORDER.get(), stored);
        stack.set(ModDataComponents.MACHINE_TRAITS.get(), traits);
    }

    /**
     * The conditions section: the corruption line, then a line per condition. With details each
     * line adds the condition's effect and its reward.
     */
    public static void appendConditions(List<Component> cells, MachineTraits traits, boolean detailed) {
        var corruption = traits.corruption();
        if (corruption != null) {
            cells.add(Component.translatable(
                            "cyvazo.tooltip.work_order.corrupted." + corruption.outcome().getSerializedName())
                    .withStyle(ChatFormatting.DARK_RED));
        }
        // Corruption modifiers are appended after the regular ones, so corruption-born conditions
        // always list last.
        var conditions = new ArrayList<>(traits.modifiers());
        if (corruption != null) {
            conditions.addAll(corruption.modifiers());
        }
        for (var instance : conditions) {
            var condition = WorkOrderConditions.get(instance.affixId());
            // Affix ids with no registered condition are skipped without a line.
            if (condition == null) continue;
            var id = condition.id();
            if (!detailed) {
                cells.add(Component.translatable("cyvazo.work_order.condition." + id).withStyle(ChatFormatting.RED));
                continue;
            }
            var pressure = WorkOrderConditions.effectText(instance);
            // Blessed and blighted outcomes change the text only for modifiers in the CORRUPTION
            // slot; a regular modifier on a corrupted chip keeps its normal reward text.
            boolean blessed = instance.slot() == ModifierSlot.CORRUPTION
                    && corruption.outcome() == CorruptionOutcome.BLESSED;
            boolean blighted = instance.slot() == ModifierSlot.CORRUPTION
                    && corruption.outcome() == CorruptionOutcome.BLIGHTED;
            // The wording is chosen in this order: short_fuse gets rush text with an outcome
            // suffix; otherwise a blighted condition shows no reward, a blessed one shows no cost,
            // a condition with prestige shows its bounty and prestige, and any other shows its
            // bounty alone.
            var part = "short_fuse".equals(id)
                    ? Component.translatable("cyvazo.tooltip.work_order.condition_rush"
                    + (blighted ? "_blighted" : (blessed ? "_blessed" : "")))
                    : (blighted ? Component.translatable("cyvazo.tooltip.work_order.condition_no_reward")
                    : (blessed ? Component.translatable("cyvazo.tooltip.work_order.condition_no_cost",
                    condition.bounty(instance.tier()))
                    : (condition.prestige() > 0
                    ? Component.translatable("cyvazo.tooltip.work_order.condition_reward_prestige",
                    condition.bounty(instance.tier()), condition.prestige())
                    : Component.translatable("cyvazo.tooltip.work_order.condition_reward",
                    condition.bounty(instance.tier())))));
            cells.add(Component.translatable("cyvazo.tooltip.work_order.condition",
                    Component.translatable("cyvazo.work_order.condition." + id).withStyle(ChatFormatting.RED),
                    pressure,
                    part.copy().withStyle(ChatFormatting.DARK_GREEN)).withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        var order = data(stack);
        if (order == null) {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.blank").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // Shift switches the tooltip to detailed mode, which adds the counts-work note, condition
        // effects, refinement potential, prestige and the load line, and drops the hint.
        boolean detailed = TooltipKeyState.hasShiftDown();
        tooltipComponents.add(familyName(order.family()).withStyle(ChatFormatting.GOLD));
        tooltipComponents.add(objectiveText(order.objective()).copy().withStyle(ChatFormatting.GRAY));
        if (detailed && order.objective().parts().stream()
                .anyMatch(part -> WorkOrderFamilies.countsWork(order.family(), part.filter()))) {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.counts_work").withStyle(ChatFormatting.DARK_GRAY));
        }
        appendEligibleItems(tooltipComponents, order, traits(stack));
        appendConditions(tooltipComponents, traits(stack), detailed);
        // Refinement potential is shown only on chips that are not corrupted.
        if (detailed && traits(stack).refinementPotential() > 0 && !traits(stack).isCorrupted()) {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.potential",
                    traits(stack).refinementPotential()).withStyle(ChatFormatting.DARK_AQUA));
        }
        // When a mastery level is required, the level variant shows both the stage and the level;
        // otherwise only the stage is shown.
        if (order.minStage() > 0 || order.minMasteryLevel() > 0) {
            tooltipComponents.add(order.minMasteryLevel() > 0
                    ? Component.translatable("cyvazo.tooltip.work_order.requires_level",
                    order.minStage(), order.minMasteryLevel()).withStyle(ChatFormatting.GRAY)
                    : Component.translatable("cyvazo.tooltip.work_order.requires", order.minStage())
                    .withStyle(ChatFormatting.GRAY));
        }
        // Reward items, when present, replace the plain bounty line.
        if (!WorkOrderRewards.items(order.rewards()).isEmpty()) {
            WorkOrderRewards.appendLines(tooltipComponents, order.rewards());
        } else {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.bounty", order.bounty())
                    .withStyle(ChatFormatting.GRAY));
        }
        var progress = stack.get(ModDataComponents.WORK_ORDER_PROGRESS.get());
        // Progress is summed across all parts before being compared with the objective's total
        // target.
        if (progress != null && !progress.isNone()) {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.progress_line",
                    progressText(order.objective(), progress.progress().stream().mapToLong(Long::longValue).sum()))
                    .withStyle(ChatFormatting.GRAY));
        }
        // Best streak is shown only when a streak exists and some part uses the STREAK filter.
        if (progress != null && progress.bestStreak() > 0
                && order.objective().parts().stream().anyMatch(part -> WorkFilter.STREAK.id().equals(part.filter()))) {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.best_streak",
                    progress.bestStreak()).withStyle(ChatFormatting.GRAY));
        }
        if (progress != null && progress.rushDeadline() > 0) {
            long gameTime = ClientWorld.gameTime();
            // Converts remaining ticks to seconds: a deadline 2400 ticks away shows "2:00". A
            // negative game time and an already-passed deadline both show 0.
            var rush = gameTime < 0 ? 0 : Math.max(0, progress.rushDeadline() - gameTime) / 20;
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.rush", clock(rush))
                    .withStyle(ChatFormatting.GOLD));
        }
        if (detailed && order.prestige() > 0) {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.fulfilled_work_order.prestige",
                    order.prestige()).withStyle(ChatFormatting.GRAY));
        }
        // Detailed mode ends the tooltip here, so the hint line never appears alongside the
        // details.
        if (detailed) {
            tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.load")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // With Alt held, the eligible list is already showing, so the hint line that would point
        // to it is left out.
        if (TooltipKeyState.hasAltDown()) return;
        var listed = listedPart(order, traits(stack));
        tooltipComponents.add(Component.translatable("cyvazo.tooltip.work_order.hint"
                + (listed == null ? "" : "." + eligibleKind(listed))).withStyle(ChatFormatting.DARK_GRAY));
    }
}
