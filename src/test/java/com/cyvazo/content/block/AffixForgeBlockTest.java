/*
 * Exercises the Affix Forge and machine traits against a live level. A server is booted once and a
 * GameTestHelper anchored at (0,1,0) is shared by every test. One test checks that a crafted
 * melter gets traits. One opens the forge as a survival player and runs a reforge with a socketed
 * focus crystal. One builds a steel crusher and checks how a body jewel, and then a unique crush
 * head, move its effective stats. Each test places its block at its own relative position, (2,1,2)
 * or (5,1,5), so the shared level does not carry one test's block into another.
 */
package com.cyvazo.content.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.menu.AffixForgeMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierEligibilityProfiles;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.jewel.JewelAffixes;
import com.cyvazo.rpg.jewel.JewelColour;
import com.cyvazo.rpg.jewel.MachineJewels;
import com.cyvazo.rpg.refinement.RefinementTargets;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Affix Forge and gear traits in play: what no game test reaches. */
class AffixForgeBlockTest {
    private static GameTestHelper helper;

    @BeforeAll
    static void boot() throws Exception {
        // Booting is done once for the class. Every test reuses this helper and its level.
        helper = new GameTestHelper(StandInLauncher.boot(false).server().overworld(), new BlockPos(0, 1, 0));
    }

    @Test
    void craftedMelterComesOutUnidentifiedWithTraits() {
        ItemStack melter = new ItemStack(ModItems.MELTER.get());
        // The crafting post-process step is what marks the melter as unidentified and gives it
        // traits. Without it, the stack would have neither.
        melter.getItem().onCraftedPostProcess(melter, helper.getLevel());
        assertTrue(CraftedTraitOutputs.isUnidentified(melter));
        assertTrue(melter.get(ModDataComponents.MACHINE_TRAITS.get()).refinementPotential() > 0);
    }

    /** A Conservation crystal in the Modifier Socket turns the Chaos Crystal into its tier raise. */
    @Test
    void playerRefinesAtTheForgeWithASocketedFocus() {
        // The helper's positions are relative to its anchor, while block and interaction calls
        // need world positions.
        BlockPos pos = helper.absolutePos(new BlockPos(2, 1, 2));
        helper.setBlock(new BlockPos(2, 1, 2), ModBlocks.AFFIX_FORGE.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Using the forge without an item opens its menu, which then becomes the player's
        // containerMenu.
        ModBlocks.AFFIX_FORGE.get().useWithoutItem(helper.getLevel().getBlockState(pos),
                helper.getLevel(), pos, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        AffixForgeMenu menu = (AffixForgeMenu) player.containerMenu;
        ItemStack head = new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get());
        // Picks the crusher affix "swift" by id. orElseThrow fails the test if it is missing.
        var swift = ModifierEligibilityProfiles.CRUSHER.definitions().stream()
                .filter(definition -> definition.id().equals("swift")).findFirst().orElseThrow();
        // The head starts with one swift modifier at tier 1. The seeded random makes the roll
        // repeat run after run.
        head.set(ModDataComponents.MACHINE_TRAITS.get(),
                new MachineTraits(Rarity.MAGIC, 5, List.of(swift.roll(1, RandomSource.create(1)))));
        // Slot 0 holds the target, 1 the Chaos Crystal, 2 the Conservation focus and 4 the socket.
        // Slot 3 stays empty.
        menu.getSlot(0).set(head);
        menu.getSlot(1).set(new ItemStack(ModItems.CHAOS_CRYSTAL.get()));
        menu.getSlot(2).set(new ItemStack(ModItems.CONSERVATION_CRYSTAL.get()));
        menu.getSlot(4).set(new ItemStack(ModItems.AFFIX_MODIFIER_SOCKET.get()));

        // One reforge raises swift from tier 1 to 2 and uses up the single Chaos Crystal. The
        // Conservation crystal keeps its count of 1.
        menu.clickMenuButton(player, AffixForgeMenu.BUTTON_REFORGE);
        MachineTraits refined = RefinementTargets.storedTraits(menu.getSlot(0).getItem());
        assertEquals("swift", refined.modifiers().getFirst().affixId());
        assertEquals(2, refined.modifiers().getFirst().tier());
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        assertEquals(1, menu.getSlot(2).getItem().getCount());
    }

    @Test
    void bodyJewelAndUniqueHeadChangeTheirCrushersStats() {
        helper.setBlock(new BlockPos(5, 1, 5), ModBlocks.crusherChassis(CrusherChassisMaterial.STEEL).get());
        var crusher = (CrusherBlockEntity) helper.getLevel().getBlockEntity(helper.absolutePos(new BlockPos(5, 1, 5)));
        var socketed = ModifierEligibilityProfiles.CRUSHER.definitions().stream()
                .filter(definition -> definition.id().equals("socketed")).findFirst().orElseThrow();
        // The chassis gets a "socketed" modifier at tier 0, which lets it take the body jewel set
        // below.
        crusher.setMachineTraits(new MachineTraits(Rarity.MAGIC, 5, List.of(socketed.roll(0, RandomSource.create(1)))));
        var frugal = ModifierEligibilityProfiles.CONTROL_JEWEL.definitions().stream()
                .filter(definition -> definition.id().equals(JewelAffixes.FRUGAL_GROUP)).findFirst().orElseThrow();
        ItemStack jewel = new ItemStack(ModItems.jewel(JewelColour.CONTROL).get());
        // A Control jewel carrying one frugal modifier, rolled at tier 1 with a seeded random.
        jewel.set(ModDataComponents.MACHINE_TRAITS.get(),
                new MachineTraits(Rarity.MAGIC, 0, List.of(frugal.roll(1, RandomSource.create(1)))));
        crusher.setJewels(MachineJewels.EMPTY.withBody(0, jewel));
        // The frugal jewel must bring energy usage below 1.0.
        assertTrue(crusher.effectiveStats().value(MachineStat.ENERGY_USAGE) < 1.0);

        // The jewels are cleared so that the stats below reflect the unique head alone.
        crusher.setJewels(MachineJewels.EMPTY);
        crusher.getInventory().setStackInSlot(CrusherBlockEntity.SLOT_CRUSH_HEAD,
                new ItemStack(ModItems.UNIQUE_PARTS.get("mineshaft_worn_pick_jaw").get()));
        // The catalogue gives this head +10 to 20% output and -5 to 10% energy. The asserted 1.1
        // and 0.95 equal 1 raised by the low end (10%) and 1 lowered by the low end (5%).
        assertEquals(1.1, crusher.effectiveStats().value(MachineStat.OUTPUT_AMOUNT), 1e-9);
        assertEquals(0.95, crusher.effectiveStats().value(MachineStat.ENERGY_USAGE), 1e-9);
    }
}
