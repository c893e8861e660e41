/*
 * Checks the harvest rule through the player's correct-tool query, first with plain pickaxes
 * against a mod ore, then with a pick built at the tool bench against stone and a tin ore. Each
 * test boots a server, takes its overworld and creates a server player there. It then swaps only
 * the main-hand item between queries and asks about the block at the origin position.
 */
package com.cyvazo.content.tool;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.blockentity.ToolBenchBlockEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** Where the game asks whether a player harvests a block, ore hardness and the tools' tiers decide. */
class OreHarvestTest {
    @Test
    void aPickaxeHarvestsAnOreOnlyWhenItsReachMeetsTheHardness() throws Exception {
        // Each test boots its own server with the flag false, so no state carries over from the
        // other test through a shared level.
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        ServerPlayer player = new ServerPlayer(level);
        BlockState lead = ModBlocks.ore("lead").get().defaultBlockState();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        assertFalse(player.hasCorrectToolForDrops(lead, level, BlockPos.ZERO), "reach 3 is below lead's hardness 4");
        // The block state and position stay the same and only the held item changes, so the flip
        // from false to true comes from the pickaxe alone.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        assertTrue(player.hasCorrectToolForDrops(lead, level, BlockPos.ZERO));
    }

    @Test
    void aModularPickBuiltAtTheToolBenchHarvestsStone() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        ServerPlayer player = new ServerPlayer(level);
        // The bench block must be placed first so the level holds a block entity at the origin;
        // the cast on the next line assumes that entity is a tool bench.
        level.setBlock(BlockPos.ZERO, ModBlocks.TOOL_BENCH.get().defaultBlockState(), Block.UPDATE_ALL);
        ToolBenchBlockEntity bench = (ToolBenchBlockEntity) level.getBlockEntity(BlockPos.ZERO);
        bench.getInventory().setStackInSlot(ToolBenchBlockEntity.HEAD, new ItemStack(ModItems.toolHead(ToolHeadFamily.PICK, ToolHeadMaterial.FLINT).get()));
        bench.getInventory().setStackInSlot(ToolBenchBlockEntity.ROD, new ItemStack(ModItems.toolRod(ToolRodMaterial.WOODEN).get()));
        // After apply, the stack in the TOOL slot goes into the player's hand, so the assertions
        // below test the assembled pick and not the loose head or rod.
        bench.apply(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, bench.getInventory().getStackInSlot(ToolBenchBlockEntity.TOOL));
        // Stone passing and the tin ore failing with the same pick places the flint pick's reach
        // between the two blocks.
        assertTrue(player.hasCorrectToolForDrops(Blocks.STONE.defaultBlockState(), level, BlockPos.ZERO));
        assertFalse(player.hasCorrectToolForDrops(ModBlocks.ore("tin").get().defaultBlockState(), level, BlockPos.ZERO),
                "a flint head reaches hardness 1, tin is 3");
    }
}
