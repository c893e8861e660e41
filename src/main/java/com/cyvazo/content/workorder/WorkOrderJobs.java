/*
 * Builds job chips for machine contracts. A roll first makes a work order, either from the
 * objective catalogue with the config random flag and the loaded templates, or from one given
 * template. finish then adds rolled conditions and traits and fills in rewards. Rewards come from
 * the template's fixed list when it has one; otherwise they are loot-rolled. itemAvailable is
 * passed into both rolls to test item and fluid ids against the world's mod recipes. A null order
 * from the underlying roll comes back as a null Job.
 */
package com.cyvazo.content.workorder;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.registry.ModRecipes;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkOrderRules;
import com.cyvazo.rpg.workorder.WorkOrderTemplate;

import java.util.List;
import java.util.function.Predicate;
import java.util.random.RandomGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/** Turns a world plus an optional template into a packaged contract. */
public final class WorkOrderJobs {
    private WorkOrderJobs() {}

    /**
     * Pairs a finished order with the traits rolled for it. stack() asks JobChipItem for a chip on
     * every call rather than keeping one.
     */
    public record Job(WorkOrder order, MachineTraits traits) {
        /** The job chip carrying this order and its traits. */
        public ItemStack stack() {
            return JobChipItem.of(ModItems.JOB_CHIP.get(), order, traits);
        }
    }

    /** Rolls a contract from the templates or the objective catalogue. */
    public static Job roll(Level level, BlockPos pos, int batch, RandomGenerator random) {
        WorkOrder order = WorkOrderRules.roll(WorkObjectiveCatalog.all(),
                CyvaZoConfig.WORK_ORDER_RANDOM_ENABLED.get(), WorkOrderTemplateCatalog.all(), batch, random, itemAvailable(level));
        // The template id stored on the order is looked up again so finish can use its rarity and
        // rewards. An unparseable or unknown id gives a null template, and finish then passes no
        // rarity and loot-rolls the rewards.
        return order == null ? null : finish(level, pos, order, WorkOrderTemplateCatalog.get(ResourceLocation.tryParse(order.template())), random);
    }

    /** Rolls a contract from one specific template; a non-positive tier picks one from 1 to 5. */
    public static Job roll(Level level, BlockPos pos, WorkOrderTemplate template, int batch, RandomGenerator random) {
        // nextInt(5) yields 0 to 4, so a batch of 0 or -2 becomes 1 to 5. A positive batch such as
        // 3 is used unchanged.
        int resolvedBatch = batch > 0 ? batch : 1 + random.nextInt(5);
        WorkOrder order = template.roll(resolvedBatch, WorkObjectiveCatalog.byId(), random, itemAvailable(level));
        return order == null ? null : finish(level, pos, order, template, random);
    }

    private static Job finish(Level level, BlockPos pos, WorkOrder order, WorkOrderTemplate template, RandomGenerator random) {
        // Conditions get their own RandomSource, seeded from one nextLong draw. Reward rolling
        // afterwards continues on random itself.
        WorkOrderConditions.Rolled conditioned = WorkOrderConditions.roll(order,
                template == null ? null : template.rarity(), RandomSource.create(random.nextLong()));
        // Rewards are applied to the conditioned order rather than the original, so anything the
        // conditions changed is kept.
        return new Job(withRewards(level, pos, conditioned.order(), template, random), conditioned.traits());
    }

    private static WorkOrder withRewards(Level level, BlockPos pos, WorkOrder order, WorkOrderTemplate template, RandomGenerator random) {
        // A template with a non-empty reward list pays exactly those stacks. The catalogue checked
        // the item ids against the registry when it loaded, and ResourceLocation.parse throws on a
        // malformed id.
        if (template != null && !template.rewards().isEmpty()) {
            List<ItemStack> stacks = template.rewards().stream()
                    .map(reward -> new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(reward.item())), reward.count()))
                    .toList();
            return order.withRewards(ItemContainerContents.fromItems(stacks));
        }
        return WorkOrderRewards.withRewards(level, pos, order, random);
    }


    /**
     * Whether an item or fluid id can be produced by one of the mod's machine recipes.
     */
    public static Predicate<String> itemAvailable(Level level) {
        // The predicate reads the recipe manager on each call, so it reflects the level's recipes
        // when it is tested, not when it was created.
        return key -> {
            ResourceLocation id = ResourceLocation.tryParse(key);
            // Ids that are not items are tested as fluids and matched only against melter outputs.
            // Unparseable keys, and ids in neither registry, are unavailable.
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                if (id != null && BuiltInRegistries.FLUID.containsKey(id)) {
                    return level.getRecipeManager().getAllRecipesFor(ModRecipes.MELTER_TYPE.get()).stream()
                            .anyMatch(holder -> holder.value().outputFluid().getFluid() == BuiltInRegistries.FLUID.get(id));
                }
                return false;
            }
            SingleRecipeInput input = new SingleRecipeInput(new ItemStack(BuiltInRegistries.ITEM.get(id)));
            // Crusher and furnace are checked by asking for a recipe that accepts the item as its
            // single input. The other four types are scanned for a matching output stack. The
            // checks short-circuit in this order.
            return level.getRecipeManager().getRecipeFor(ModRecipes.CRUSHER_TYPE.get(), input, level).isPresent()
                    || level.getRecipeManager().getRecipeFor(ModRecipes.FURNACE_TYPE.get(), input, level).isPresent()
                    || level.getRecipeManager().getAllRecipesFor(ModRecipes.BATTERY_ASSEMBLY_TYPE.get()).stream()
                    .anyMatch(holder -> holder.value().outputStack().is(BuiltInRegistries.ITEM.get(id)))
                    || level.getRecipeManager().getAllRecipesFor(ModRecipes.ALLOY_FURNACE_TYPE.get()).stream()
                    .anyMatch(holder -> holder.value().outputStack().is(BuiltInRegistries.ITEM.get(id)))
                    || level.getRecipeManager().getAllRecipesFor(ModRecipes.METAL_PRESS_TYPE.get()).stream()
                    .anyMatch(holder -> holder.value().outputStack().is(BuiltInRegistries.ITEM.get(id)))
                    || level.getRecipeManager().getAllRecipesFor(ModRecipes.CALIBRATION_TYPE.get()).stream()
                    .anyMatch(holder -> holder.value().result().stack().is(BuiltInRegistries.ITEM.get(id)));
        };
    }
}
