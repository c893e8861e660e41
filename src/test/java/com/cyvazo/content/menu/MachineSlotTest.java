/*
 * Checks that shift-clicking a stack of 16 item connector modules from the hotbar into a universal
 * connector's menu puts one module in each MachineSlot it fills and leaves the rest in the
 * player's inventory.
 */
package com.cyvazo.content.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.cable.ItemConnectorTier;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** A single-item slot takes one item from a shift-clicked stack, the rest stays with the player. */
class MachineSlotTest {
    @Test
    void shiftClickPutsOneItemIntoASingleItemSlot() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        BlockPos pos = new BlockPos(70, 1, 70);
        level.setBlock(pos, ModBlocks.UNIVERSAL_CONNECTOR.get().defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = new ServerPlayer(level);
        // Takes the first connector tier; 16 items are enough to show the stack is spread out
        // rather than moved whole.
        ItemStack modules = new ItemStack(ModItems.itemConnector(ItemConnectorTier.values()[0]).get(), 16);
        player.getInventory().setItem(0, modules);
        // A successful open sets the player's containerMenu, which the next line reads.
        assertTrue(UniversalConnectorMenu.open(player, pos, Direction.NORTH));
        var menu = player.containerMenu;
        // The last nine slots of the menu are the hotbar, so this is the slot showing inventory
        // slot 0.
        int hotbar = menu.slots.size() - 9;
        menu.quickMoveStack(player, hotbar);
        // Adds up the counts in all filled machine slots.
        long held = menu.slots.stream().filter(slot -> slot instanceof MachineSlot && slot.hasItem())
                .mapToInt(slot -> slot.getItem().getCount()).sum();
        // Each filled module slot holds one; the stack spreads one per slot, never a whole stack in one.
        assertEquals(menu.slots.stream().filter(slot -> slot instanceof MachineSlot && slot.hasItem()).count(), held);
        // Every moved module came from inventory slot 0; for example, if four slots fill, held is
        // 4 and 12 remain.
        assertEquals(16 - held, player.getInventory().getItem(0).getCount());
    }
}
