/*
 * Checks the miner's companion from two sides. Mining cobblestone with a charged companion in the
 * player's inventory yields raw iron and draws ENERGY_PER_ROCK from its battery cell, while an
 * empty cell leaves the cobblestone drop unchanged. Fitted crush heads and recovery filters set
 * the stages used to pick recovery recipes. The companion helpers build stacks carrying a
 * MinersCompanionState data component, and mine puts such a stack in a fresh player's inventory,
 * drops a block's resources and collects the item entities around the block.
 */
package com.cyvazo.content.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.RecoveryFilterMaterial;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.minerscompanion.MinersCompanionRecoveryRecipes;
import com.cyvazo.content.minerscompanion.MinersCompanionState;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** A carried companion swaps the cobblestone its owner mines for raw iron on its cell's charge, and idles without one. */
class MinersCompanionTest {
    @Test
    void companionRecoversMetalFromMinedRockOnlyWithACharge() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        ItemStack cell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
        // Fills the cell to 10,000 of 10,000, so one rock's draw should leave exactly 10,000 -
        // ENERGY_PER_ROCK, as checked below.
        BatteryCellItem.setEnergy(cell, 10_000, 10_000);
        ItemStack charged = companion(cell);
        // The two mining spots are 100 blocks apart, so the one-block box that mine searches never
        // picks up drops from the other run.
        assertEquals(List.of(Items.RAW_IRON), mine(level, new BlockPos(100, 64, 0), charged));
        // The cell is read back from the component on the same companion stack, so this passes
        // only if the drained cell is written back into the companion's state.
        assertEquals(10_000 - MinersCompanionItem.ENERGY_PER_ROCK,
                BatteryCellItem.energyStored(MinersCompanionItem.state(charged).batteryCell()));
        // With ItemStack.EMPTY as the cell there is no charge to draw, so the block drops its
        // plain cobblestone.
        assertEquals(List.of(Items.COBBLESTONE), mine(level, new BlockPos(200, 64, 0), companion(ItemStack.EMPTY)));
    }

    /** The parts that recovery recipes name can be fitted: from an Iron Filter and Flint Head up to a Steel Filter and Exotic Head. */
    @Test
    void fittedPartsReachTheStagesRecoveryRecipesAskFor() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        ItemStack cell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
        BatteryCellItem.setEnergy(cell, 10_000, 10_000);
        ItemStack early = companion(cell, CrushHeadMaterial.FLINT, RecoveryFilterMaterial.IRON);
        // Chews 32 cobblestone and compares the outputs as a set of items, so counts and order
        // don't matter; only raw iron may come out at the Flint head and Iron filter stages.
        assertEquals(Set.of(Items.RAW_IRON), MinersCompanionItem.chew(level, early, new ItemStack(Items.COBBLESTONE, 32))
                .stream().map(ItemStack::getItem).collect(Collectors.toSet()));
        // The Exotic head and Steel filter are the highest stages named in the test's description.
        MinersCompanionState best = MinersCompanionItem.state(companion(cell, CrushHeadMaterial.EXOTIC, RecoveryFilterMaterial.STEEL));
        // Counts distinct result items rather than recipes, so several recipes giving the same
        // output count once.
        assertEquals(12, MinersCompanionRecoveryRecipes.eligibleRecipes(level, new ItemStack(Items.COBBLED_DEEPSLATE),
                best.filterStage(), best.headStage()).stream().map(recipe -> recipe.value().result().getItem()).distinct().count());
    }

    private static ItemStack companion(ItemStack cell) {
        // Default fit used by the first test: an Iron head and a Copper filter.
        return companion(cell, CrushHeadMaterial.IRON, RecoveryFilterMaterial.COPPER);
    }

    private static ItemStack companion(ItemStack cell, CrushHeadMaterial head, RecoveryFilterMaterial filter) {
        ItemStack companion = new ItemStack(ModItems.MINERS_COMPANION.get());
        companion.set(ModDataComponents.MINERS_COMPANION.get(), new MinersCompanionState(cell,
                new ItemStack(ModItems.crushHead(head).get()),
                new ItemStack(ModItems.recoveryFilter(filter).get()), List.of()));
        return companion;
    }

    /** What a cobblestone block drops when mined by a player carrying the companion. */
    private static List<Item> mine(ServerLevel level, BlockPos pos, ItemStack companion) {
        ServerPlayer owner = new ServerPlayer(level);
        // The companion goes in inventory slot 5 and the pickaxe is passed separately to
        // dropResources, so the companion works while merely carried.
        owner.getInventory().setItem(5, companion);
        // Passes no block entity, the owner as the breaking entity, and an iron pickaxe as the
        // tool.
        Block.dropResources(Blocks.COBBLESTONE.defaultBlockState(), level, pos, null, owner, new ItemStack(Items.IRON_PICKAXE));
        // Collects every item entity within the block's box grown by one block on each side.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1)).stream()
                .map(drop -> drop.getItem().getItem()).toList();
    }
}
