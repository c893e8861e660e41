/*
 * Checks that a crusher jam sets back a work order whose chip carries the Jammed Line condition.
 * The test places a steel crusher and inserts a crush job chip with that condition into drive bay
 * 0, then makes it active. A reported crush of 40 registers as progress. A flint head is then
 * fitted with deepslate iron ore as input, and one level tick must reset the chip's progress to 0.
 */
package com.cyvazo.content.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkOrderConditions;
import com.cyvazo.rpg.workorder.WorkPart;
import com.cyvazo.rpg.workorder.WorkReport;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** A jam is the setback a Jammed Line chip names: the Crusher's active chip loses its progress. */
class CrusherSetbackTest {
    @Test
    void aJamSetsBackAJammedLineChip() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        // A position far from other tests, so this crusher does not share a spot with other blocks
        // in the level.
        BlockPos pos = new BlockPos(90, 1, 90);
        level.setBlock(pos, ModBlocks.crusherChassis(CrusherChassisMaterial.STEEL).get().defaultBlockState(), Block.UPDATE_ALL);
        CrusherBlockEntity crusher = (CrusherBlockEntity) level.getBlockEntity(pos);
        // The chip's only modifier is the Jammed Line condition, rolled at tier 1 with a fixed
        // seed.
        MachineTraits traits = new MachineTraits(Rarity.MAGIC, 0,
                List.of(WorkOrderConditions.get(WorkOrderConditions.JAMMED_LINE).definition().roll(1, RandomSource.create(1L))), List.of());
        WorkObjective objective = new WorkObjective(CyvaZo.id("crusher_test"),
                new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.STAGE, 0, "", 256));
        // false means the chip is actually inserted into bay 0, not just simulated.
        new DriveBays(crusher).insertItem(0, JobChipItem.of(ModItems.JOB_CHIP.get(),
                new WorkOrder("crusher", 1, objective, 0, 0, 100, 0), traits), false);
        // The chip is made active so that both the reported work and the jam apply to it.
        crusher.setWorkOrders(crusher.workOrders().withActive(0));
        // A report of 40 crushed gives the 40 progress checked next. This shows there is progress
        // for the jam to undo.
        crusher.workOrderWork(new WorkReport(WorkObjectiveType.CRUSH, 1, 0, "", 40));
        assertEquals(40, crusher.workOrders().activeOrder().totalProgress());

        // A flint head can't crush deepslate iron ore: the jaws jam.
        crusher.getInventory().setStackInSlot(CrusherBlockEntity.SLOT_CRUSH_HEAD,
                new ItemStack(ModItems.crushHead(CrushHeadMaterial.FLINT).get()));
        crusher.getInventory().setStackInSlot(CrusherBlockEntity.SLOT_INPUT, new ItemStack(Items.DEEPSLATE_IRON_ORE, 4));
        // One tick lets the crusher try the ore with the flint head. The jam must drop progress
        // from 40 to 0.
        level.tick();
        assertEquals(0, crusher.workOrders().activeOrder().totalProgress());
    }
}
