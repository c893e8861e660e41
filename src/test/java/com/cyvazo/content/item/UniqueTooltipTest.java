/*
 * Checks that a unique part's tooltip adds the open-machine line only when the screen on show
 * belongs to the machine the part fits. The test places an iron crusher chassis, builds a
 * CrusherMenu on its block entity, and sets a bare container screen over that menu as the client's
 * current screen. It then counts the marking lines that appendHoverText adds for two unique parts,
 * and the finally block clears the screen again.
 */
package com.cyvazo.content.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.menu.CrusherMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** A unique's tooltip reads the open machine screen: it is marked in the machine it is made for, not in another. */
class UniqueTooltipTest {
    @Test
    void uniqueIsMarkedOnlyOverItsOwnMachine() throws Exception {
        ServerLevel level = StandInLauncher.boot(true).server().overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        // Placing the chassis with UPDATE_ALL creates its block entity, which the cast on the next
        // line relies on.
        level.setBlock(pos, ModBlocks.crusherChassis(CrusherChassisMaterial.IRON).get().defaultBlockState(), Block.UPDATE_ALL);
        // The menu gets window id 0, a fresh player's inventory and container data sized to
        // CrusherBlockEntity.DATA_COUNT.
        CrusherMenu menu = new CrusherMenu(0, new ServerPlayer(level).getInventory(),
                (CrusherBlockEntity) level.getBlockEntity(pos), new SimpleContainerData(CrusherBlockEntity.DATA_COUNT));
        // The screen subclass only fills in the abstract renderBg with nothing; it is never drawn,
        // and the tooltip code only reads its menu.
        Minecraft.getInstance().screen = new AbstractContainerScreen<>(menu, null, Component.empty()) {
            @Override
            protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            }
        };
        // The finally block resets the shared client screen, so later tests in the same process
        // don't see a crusher screen left open.
        try {
            // The worn pick jaw is a Crusher head; the escapement is a Metal Press servo.
            assertEquals(1, marks(ModItems.UNIQUE_PARTS.get("mineshaft_worn_pick_jaw").get()));
            assertEquals(0, marks(ModItems.UNIQUE_PARTS.get("trial_vault_escapement").get()));
        } finally {
            Minecraft.getInstance().screen = null;
        }
    }

    /**
     * Counts tooltip lines whose translatable key is the open-machine marker, using the empty
     * tooltip context and a flag supplier that always answers false.
     */
    private static long marks(Item item) {
        List<Component> tooltip = new ArrayList<>();
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, tooltip, () -> false);
        // Lines that are not translatable fail the instanceof pattern and are not counted.
        return tooltip.stream().filter(line -> line.getContents() instanceof TranslatableContents contents
                && contents.getKey().equals("cyvazo.tooltip.unique.open_machine")).count();
    }
}
