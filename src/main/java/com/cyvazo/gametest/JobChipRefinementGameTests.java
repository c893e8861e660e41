/*
 * A game test that builds a rolled Job Chip and runs it through the refinement path. It rolls
 * conditions for a work order with a seeded random source, attaches a listed reward of ten Chaos
 * Crystals, and wraps the order and traits into a chip. It then checks which refinement actions
 * accept the chip. Next it puts the chip and an upgrade item into a three-slot handler and calls
 * RefinementMenuSupport.applyToTargetStack, once with a Chaos Crystal and twice with a Volatile
 * Catalyst, reading the chip back after each call. The steps build on each other: the corruption
 * runs on the rerolled chip, and the final call is expected to be refused because the chip is
 * already corrupted.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.menu.RefinementMenuSupport;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.WorkOrderRewards;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.refinement.RefinementSelection;
import com.cyvazo.rpg.refinement.RefinementTargets;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Job Chips take the refinement items: Chaos Crystals reroll them and Volatile Catalysts corrupt them. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class JobChipRefinementGameTests {
    private JobChipRefinementGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void refinementItemsWorkOnChips(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.CREATIVE);
        // The Bounty check below adds the conditions' bonus to a base of 100, so it relies on the
        // 100 passed here. Changing that argument means changing the check too.
        WorkOrder job = new WorkOrder("crusher", 2,
                new WorkObjective(CyvaZo.id("refine"),
                        new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.STAGE, 4, "", 200L)),
                5, 0, 100, 0);
        // The fixed seed 4 makes the rolled conditions the same on every run, so the later trait
        // comparisons are repeatable.
        WorkOrderConditions.Rolled rolled = WorkOrderConditions.roll(job, Rarity.MAGIC,
                RandomSource.create(4L));
        // The listed reward scales with the Bounty, so it follows the conditions.
        WorkOrder listed = rolled.order().withRewards(ItemContainerContents.fromItems(
                List.of(new ItemStack(ModItems.CHAOS_CRYSTAL.get(), 10))));
        // The chip is built from listed, not job, because the reward-scaling check below divides
        // by listed.bounty() and expects the ten-crystal reward.
        ItemStack chip = JobChipItem.of(ModItems.JOB_CHIP.get(), listed, rolled.traits());

        // Both upgrade items work on a chip…
        MachineTestSupport.check(RefinementTargets.canRefine(chip) && RefinementTargets.canCorrupt(chip),
                "A chip is not a refinement target");
        // …but the Phase Array does not.
        MachineTestSupport.check(!RefinementTargets.canPhase(chip), "The Phase Array takes a Job Chip");
        // A blank chip is no refinement target.
        MachineTestSupport.check(!RefinementTargets.canRefine(new ItemStack(ModItems.JOB_CHIP.get())),
                "A blank chip is a refinement target");

        // Slot 0 holds the target chip and slot 1 holds the refinement item, as the reads of slots
        // 0 and 1 below show.
        ItemStackHandler forge = new ItemStackHandler(3);
        forge.setStackInSlot(0, chip);
        forge.setStackInSlot(1, new ItemStack(ModItems.CHAOS_CRYSTAL.get()));
        // applyToTargetStack returns true when the item in slot 1 took effect on the stack in slot
        // 0.
        MachineTestSupport.check(RefinementMenuSupport.applyToTargetStack(player, forge,
                        RefinementSelection.none(), false),
                "A Chaos Crystal failed on a chip");

        // The chip is read back from slot 0 rather than from the chip variable, because the
        // refinement leaves its result in the handler.
        ItemStack rerolled = forge.getStackInSlot(0);
        MachineTraits traits = JobChipItem.traits(rerolled);
        WorkOrder after = JobChipItem.data(rerolled);
        // The Bounty followed the new conditions on top of the chip's unchanged base
        MachineTestSupport.check(after.bounty()
                        == 100 + WorkOrderConditions.bounty(traits),
                "The chip's Bounty did not follow its new conditions: " + after.bounty());
        // …and so did the listed reward.
        int count = WorkOrderRewards.items(after.rewards()).getFirst().getCount();
        // The expected count is 10 × new Bounty ÷ listed Bounty, rounded, with a floor of 1. For
        // example, a listed Bounty of 120 and a new Bounty of 150 give 12.5, which rounds to 13.
        // The cast to double avoids integer division truncating before the rounding.
        MachineTestSupport.check(count == Math.max(1,
                        (int) Math.round((double) (10 * after.bounty()) / listed.bounty())),
                "The listed reward did not scale with Bounty: " + count);
        // And the crystal was spent doing it.
        MachineTestSupport.check(traits.refinementPotential() < rolled.traits().refinementPotential(),
                "The Chaos Crystal spent no Refinement Potential");

        // A Volatile Catalyst corrupts the chip…
        forge.setStackInSlot(1, new ItemStack(ModItems.VOLATILE_CATALYST.get()));
        // This call runs on the rerolled chip that is still in slot 0, so corruption is tested on
        // an already refined chip.
        MachineTestSupport.check(RefinementMenuSupport.applyToTargetStack(player, forge,
                        RefinementSelection.none(), false),
                "A Volatile Catalyst failed on a chip");
        ItemStack corrupted = forge.getStackInSlot(0);
        // An empty slot 1 shows that the single catalyst was used up, not just that the chip
        // changed.
        MachineTestSupport.check(JobChipItem.traits(corrupted).isCorrupted()
                        && forge.getStackInSlot(1).isEmpty(),
                "The Volatile Catalyst did not corrupt the chip and spend itself");
        // …and a corrupted chip takes no more.
        forge.setStackInSlot(1, new ItemStack(ModItems.VOLATILE_CATALYST.get()));
        // A false result here is what passes the test: the slot holds a fresh catalyst, and the
        // chip must refuse it.
        MachineTestSupport.check(!RefinementMenuSupport.applyToTargetStack(player, forge,
                        RefinementSelection.none(), false),
                "A corrupted chip took a second Volatile Catalyst");
        // All the work happens in this one call, so the test succeeds at once instead of waiting
        // on ticks.
        helper.succeed();
    }
}
