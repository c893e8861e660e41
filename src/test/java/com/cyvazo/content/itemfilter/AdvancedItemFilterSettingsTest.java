/*
 * Checks how AdvancedItemFilterSettings matches stacks against its samples, with and without stage
 * matching. Samples are placed by slot index with withSample starting from EMPTY, and
 * withMatchStage gives settings with the flag on, so byItem and byStage hold the same two samples.
 */
package com.cyvazo.content.itemfilter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** Stage matching widens a staged sample to every stack of its stage; off, a sample matches its own item. */
class AdvancedItemFilterSettingsTest {
    @Test
    void stageMatchingPassesTheSampleStageWhateverTheItem() throws Exception {
        // Booting makes the registered items available to build stacks from.
        StandInLauncher.boot(false);
        ItemStack ironCell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
        // The test expects an iron crush head and a shipwreck salt zinc cell to share the iron
        // cell's stage, and a copper cell not to.
        ItemStack sameStagePart = new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get());
        ItemStack sameStageCell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.SHIPWRECK_SALT_ZINC).get());
        ItemStack otherStageCell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.COPPER).get());
        AdvancedItemFilterSettings byItem = AdvancedItemFilterSettings.EMPTY.withSample(0, ironCell)
                .withSample(1, new ItemStack(Items.COBBLESTONE));
        AdvancedItemFilterSettings byStage = byItem.withMatchStage(true);

        assertTrue(byItem.matches(ironCell));
        // With stage matching off, a different item of the same stage does not match the iron cell
        // sample.
        assertFalse(byItem.matches(sameStagePart));
        assertTrue(byStage.matches(sameStagePart));
        assertTrue(byStage.matches(sameStageCell));
        assertFalse(byStage.matches(otherStageCell));
        // A sample without a component stage still matches its own item, and only that.
        assertTrue(byStage.matches(new ItemStack(Items.COBBLESTONE)));
        // Dirt matches neither sample: it is not cobblestone, and cobblestone gives no stage to
        // widen to.
        assertFalse(byStage.matches(new ItemStack(Items.DIRT)));
    }
}
