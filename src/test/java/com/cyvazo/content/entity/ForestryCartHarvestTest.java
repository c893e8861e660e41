/*
 * One test builds a stone floor at (80,0,80) with three oak logs stacked at x 81, from y 1 to y 3.
 * A survival player uses the Forestry Cart item on the top of the stone. The cart is found within
 * two blocks, given a job chip and pruning shears, and left to run for 100 ticks. Its cargo must
 * then hold the three logs, and its order's progress must show 3.
 */
package com.cyvazo.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.JobChipItem;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.workorder.DriveBays;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/**
 * The Forestry Cart through the mod as the launcher joins it: placed by its item beside a trunk,
 * it cuts the logs into its cargo once it has shears, and each cut counts toward its active chip.
 */
class ForestryCartHarvestTest {
    @Test
    void cartCutsLogsIntoItsCargoAndCountsThemOnItsChip() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        BlockPos ground = new BlockPos(80, 0, 80);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        for (int y = 1; y <= 3; y++) {
            level.setBlock(new BlockPos(81, y, 80), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        }
        Player player = new ServerPlayer(level);
        // Survival mode, so the cart is placed the way a normal player would place it.
        player.setGameMode(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FORESTRY_CART.get()));
        ModItems.FORESTRY_CART.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        // The search box is the floor block grown by 2 on every side. getFirst() throws if no cart
        // was spawned there.
        ForestryCartEntity cart = level.getEntitiesOfClass(ForestryCartEntity.class, new AABB(ground).inflate(2)).getFirst();
        // A forestry order with a single HARVEST part over the "logs" group, so each oak log cut
        // counts toward it.
        WorkOrder order = new WorkOrder("forestry", 1, new WorkObjective(CyvaZo.id("logs"),
                List.of(new WorkPart(WorkObjectiveType.HARVEST, WorkFilter.GROUP, 0, "logs", 20L)), 0), 1, 0, 100, 0);
        // The chip goes into drive bay 0, and the test then activates order index 0 for it.
        new DriveBays(cart).insertItem(0, JobChipItem.of(ModItems.JOB_CHIP.get(), order, MachineTraits.EMPTY), false);
        cart.setWorkOrders(cart.workOrders().withActive(0));
        // The cart cuts only once shears are in its tool slot.
        cart.tool().insertItem(0, new ItemStack(ModItems.PRUNING_SHEARS.get()), false);

        // 100 ticks give the cart time to cut the three logs.
        for (int tick = 0; tick < 100; tick++) {
            level.tick();
        }
        assertEquals(Items.OAK_LOG, cart.cargo().getStackInSlot(0).getItem());
        // One log per cut block gives 3 logs in the first cargo slot.
        assertEquals(3, cart.cargo().getStackInSlot(0).getCount());
        // Progress holds one entry per part, and the order's single part has counted 3.
        assertEquals(List.of(3L), cart.workOrders().activeOrder().progress());
    }
}
