/*
 * Drives the restricted-tool handlers by posting events on the NeoForge bus and reading back what
 * the listeners left in each event. The config mode is a static setting shared with other code, so
 * the test sets it for each phase. A finally block resets it to NORMAL, so later tests never
 * inherit WEAKENED or USELESS, even when an assertion fails.
 */
package com.cyvazo.content.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.CyvaZoConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** Tools in #cyvazo:restricted_tools follow the config mode; hoes and wooden tools stay normal. */
class RestrictedToolsTest {
    @Test
    void tagModeWeakensOrDisablesOnlyTaggedTools() throws Exception {
        ServerPlayer player = new ServerPlayer(StandInLauncher.boot(false).server().overworld());
        BlockState stone = Blocks.STONE.defaultBlockState();
        try {
            CyvaZoConfig.RESTRICTED_TOOLS_MODE.set(CyvaZoConfig.RestrictedToolMode.WEAKENED);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            // The break-speed event is posted with 8.0 and comes back as 4.0 under WEAKENED for
            // the tagged iron pickaxe.
            assertEquals(4.0F, NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, stone, 8.0F)).getNewSpeed());

            CyvaZoConfig.RESTRICTED_TOOLS_MODE.set(CyvaZoConfig.RestrictedToolMode.USELESS);
            // Under USELESS the iron pickaxe fails the harvest check although the event starts
            // with canHarvest true, and its tool-modification event on stone comes back cancelled.
            assertFalse(NeoForge.EVENT_BUS.post(new PlayerEvent.HarvestCheck(player, stone, true)).canHarvest());
            assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.BlockToolModificationEvent(BlockPos.ZERO, stone,
                    player.getMainHandItem())).isCanceled());

            // The mode is still USELESS during this loop, so unchanged results here show these
            // untagged items escape it: harvest stays true and the speed stays 8.0.
            for (ItemStack untagged : new ItemStack[] {new ItemStack(Items.WOODEN_PICKAXE), new ItemStack(Items.IRON_HOE)}) {
                player.setItemInHand(InteractionHand.MAIN_HAND, untagged);
                assertTrue(NeoForge.EVENT_BUS.post(new PlayerEvent.HarvestCheck(player, stone, true)).canHarvest());
                assertEquals(8.0F, NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, stone, 8.0F)).getNewSpeed());
            }
        } finally {
            CyvaZoConfig.RESTRICTED_TOOLS_MODE.set(CyvaZoConfig.RestrictedToolMode.NORMAL);
        }
    }
}
