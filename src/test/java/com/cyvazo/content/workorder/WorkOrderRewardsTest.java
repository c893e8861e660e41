package com.cyvazo.content.workorder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.content.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** A Completed Job Chip's rewards reach the player whole, however little room the inventory has. */
class WorkOrderRewardsTest {
    @Test
    void whatDoesNotFitIsDropped() throws Exception {
        ServerPlayer player = new ServerPlayer(StandInLauncher.boot(false).server().overworld());
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.PAPER, 64));
        }
        // One Chaos Crystal of room: the other two of the three must be dropped, not lost.
        player.getInventory().setItem(0, new ItemStack(ModItems.CHAOS_CRYSTAL.get(), 63));
        WorkOrderRewards.give(player, List.of(new ItemStack(ModItems.CHAOS_CRYSTAL.get(), 3)));
        assertEquals(64, player.getInventory().getItem(0).getCount());
        assertEquals(2, player.droppedItems().stream()
                .filter(stack -> stack.is(ModItems.CHAOS_CRYSTAL.get())).mapToInt(ItemStack::getCount).sum());
    }
}
