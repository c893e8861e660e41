/*
 * A Debug Battery is set with a Universal Connector east of it, facing west toward it. A copper
 * energy connector goes into energy row 0, and that row is set to INPUT. After five ticks, the
 * row's link status must not be NO_TARGET and its menu target-access flag must read 1. Both checks
 * are made on the same row, so the two views are seen to agree.
 */
package com.cyvazo.content.cable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.UniversalConnectorBlockEntity;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.wrench.LinkStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** A row fed by a push-only source has a target: its menu flag and its link status say the same. */
class UniversalConnectorTest {
    @Test
    void aPushFedInputRowShowsItsTargetAsReachable() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        BlockPos battery = new BlockPos(140, 1, 140);
        level.setBlock(battery, ModBlocks.DEBUG_BATTERY.get().defaultBlockState(), Block.UPDATE_ALL);
        BlockPos plate = battery.east();
        // Facing WEST points the plate at the battery one block to its west.
        level.setBlock(plate, ModBlocks.UNIVERSAL_CONNECTOR.get().defaultBlockState()
                .setValue(UniversalConnectorBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
        UniversalConnectorBlockEntity connector = (UniversalConnectorBlockEntity) level.getBlockEntity(plate);
        // energyConnectorSlot(0) maps energy row 0 to its inventory slot, where the copper
        // connector goes.
        connector.getInventory().setStackInSlot(UniversalConnectorBlockEntity.energyConnectorSlot(0),
                new ItemStack(ModItems.energyConnector(EnergyConnectorTier.COPPER).get()));
        connector.setEnergyMode(0, CableConnectorMode.INPUT);
        for (int tick = 0; tick < 5; tick++) {
            level.tick();
        }
        assertNotEquals(LinkStatus.NO_TARGET, connector.energyLinkStatus());
        // A flag value of 1 marks the row's target as reachable in the menu data.
        assertEquals(1, connector.menuData().get(UniversalConnectorBlockEntity.dataEnergyTargetAccessIndex(0)));
    }
}
