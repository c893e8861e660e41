package com.cyvazo.gametest;

import com.google.gson.JsonParser;
import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderJobs;
import com.cyvazo.content.workorder.WorkOrderRewards;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderTemplate;

import java.util.List;
import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A template job rolls through {@link WorkOrderJobs#roll} like everything else but names itself and
 * carries its own rewards.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class WorkOrderTemplateGameTests {
    private WorkOrderTemplateGameTests() {
    }

    /**
     * A fixed-reward template's rewards win as given and its name labels the chip; a rewardless
     * template still hands out one reward from the default table.
     */
    @GameTest(template = "gametest_empty")
    public static void templatesListTheirRewards(GameTestHelper helper) {
        var pos = helper.absolutePos(BlockPos.ZERO);
        WorkOrderTemplate fixed = template("fixed", """
                {"objective": "cyvazo:crusher_any", "tier": 2, "name": "Quarry Contract",
                 "rewards": [{"item": "cyvazo:chaos_crystal", "count": 7}]}""");

        // The template's tier of 2 wins over the 5 passed in, and the fixed seed keeps the roll
        // the same on every run.
        WorkOrder order = WorkOrderJobs.roll(helper.getLevel(), pos, fixed, 5, new SplittableRandom(3L)).order();
        // The family is expected to come from the objective id, so "cyvazo:crusher_any" gives
        // "crusher", and the template id carries the mod namespace.
        MachineTestSupport.check(order != null && order.tier() == 2 && order.family().equals("crusher")
                && order.template().equals("cyvazo:fixed"), "The template did not roll its job: " + order);

        List<ItemStack> rewards = WorkOrderRewards.items(order.rewards());
        MachineTestSupport.check(rewards.size() == 1 && rewards.getFirst().is(ModItems.CHAOS_CRYSTAL.get())
                && rewards.getFirst().getCount() == 7, "The template did not list its fixed reward: " + rewards);

        ItemStack chip = JobChipItem.of(ModItems.JOB_CHIP.get(), order, MachineTraits.EMPTY);
        // A named chip uses the "named" translation key, with the template's name as its first
        // argument rather than as literal text.
        MachineTestSupport.check(chip.getHoverName().getContents() instanceof TranslatableContents name
                        && name.getKey().equals("item.cyvazo.job_chip.named")
                        && name.getArgs()[0] instanceof Component shown && shown.getString().equals("Quarry Contract"),
                "The chip did not take the template's name: " + chip.getHoverName());

        // This template sets no tier, so the 3 passed in becomes the order's tier.
        WorkOrder rolled = WorkOrderJobs.roll(helper.getLevel(), pos,
                template("rolled", "{\"objective\": \"cyvazo:furnace_stage\"}"), 3, new SplittableRandom(4L)).order();
        // Only the number of reward kinds is checked, because the default table picks which item
        // it is.
        MachineTestSupport.check(rolled != null && rolled.tier() == 3
                && WorkOrderRewards.items(rolled.rewards()).size() == 1,
                "A template without fixed rewards did not roll one reward kind from the default table: " + rolled);

        helper.succeed();
    }

    /**
     * A declared reward table replaces the default roll and is kept on the order even when it does
     * not exist; such an order lists no rewards.
     */
    @GameTest(template = "gametest_empty")
    public static void templateRewardTablesReplaceTheDefault(GameTestHelper helper) {
        WorkOrderTemplate missing = template("missing_table", """
                {"objective": "cyvazo:crusher_any", "reward_table": "cyvazo:no_such_table"}""");
        WorkOrder order = WorkOrderJobs.roll(helper.getLevel(), helper.absolutePos(BlockPos.ZERO), missing, 1,
                new SplittableRandom(5L)).order();
        // The table id is expected back unchanged even though no such table exists, and it yields
        // an empty reward list rather than an error.
        MachineTestSupport.check(order != null && order.rewardTable().equals("cyvazo:no_such_table")
                        && WorkOrderRewards.items(order.rewards()).isEmpty(),
                "The template did not roll its own reward table: " + order);
        helper.succeed();
    }

    /**
     * Ids are built under the mod namespace, and the JSON has to be an object or parsing fails.
     */
    private static WorkOrderTemplate template(String path, String json) {
        return WorkOrderTemplate.parse(CyvaZo.id(path),
                JsonParser.parseString(json).getAsJsonObject());
    }
}
