package com.cyvazo.content.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.block.SolarPanelBlock;
import com.cyvazo.content.energy.SolarPanelMaterial;
import com.cyvazo.content.energy.SolarTracker;
import com.cyvazo.content.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/**
 * Solar panels through the mod as the launcher joins it: by day a panel tracks the sun and hands
 * its FE to the Solar Array Controller beside it; at night it stows and makes nothing.
 */
class SolarArrayTest {
    @Test
    void panelsTrackTheSunAndFeedTheControllerByDayOnly() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        BlockPos controllerPos = new BlockPos(40, 1, 40);
        BlockPos panelPos = controllerPos.east();
        level.setBlock(controllerPos, ModBlocks.SOLAR_ARRAY_CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(panelPos, ModBlocks.solarPanel(SolarPanelMaterial.COPPER).get().defaultBlockState(),
                Block.UPDATE_ALL);
        SolarArrayControllerBlockEntity controller = (SolarArrayControllerBlockEntity) level.getBlockEntity(controllerPos);

        // Day time follows the game clock here: run into the morning, when panels face east.
        while (Math.floorMod(level.getDayTime(), 24_000L) >= 1_000L) {
            level.tick();
        }
        int before = controller.getEnergyStorage(null).getEnergyStored();
        level.tick();
        assertEquals(SolarTracker.EAST, level.getBlockState(panelPos).getValue(SolarPanelBlock.TRACKER));
        assertEquals(before + SolarPanelMaterial.COPPER.generation(), controller.getEnergyStorage(null).getEnergyStored());

        // Night: the panel stows and the controller gains nothing.
        while (Math.floorMod(level.getDayTime(), 24_000L) < 13_000L) {
            level.tick();
        }
        int night = controller.getEnergyStorage(null).getEnergyStored();
        level.tick();
        assertEquals(SolarTracker.STOWED, level.getBlockState(panelPos).getValue(SolarPanelBlock.TRACKER));
        assertEquals(night, controller.getEnergyStorage(null).getEnergyStored());
        assertTrue(night > 0);
    }
}
