/*
 * Game tests that place an Affix Forge in an empty structure and check what it exposes for
 * rendering. The first test fills inventory slots, then compares the block entity's visual state
 * and the block state's upgrade properties. The second runs a refinement without and then with a
 * catalyst, and checks the reaction counter and the catalyst slot. Both start from place, which
 * sets the block and checks that a block entity exists. Both refine the item built by target.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.AffixForgeBlock;
import com.cyvazo.content.blockentity.AffixForgeBlockEntity;
import com.cyvazo.content.blockentity.AffixForgeVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.refinement.RefinementSelection;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class AffixForgeVisualGameTests {
    /**
     * Relative position inside the test structure; GameTestHelper converts it to world coordinates
     * for setBlock, getBlockState and getBlockEntity.
     */
    private static final BlockPos FORGE = new BlockPos(2, 1, 2);

    private AffixForgeVisualGameTests() {}

    /** The block entity supplies the visuals and the blockstate supplies the modules. */
    @GameTest(template = "gametest_empty")
    public static void forgeShowsItsItemsAndUpgrades(GameTestHelper helper) {
        // A freshly placed forge gives the IDLE baseline, so every later difference comes from the
        // slots filled below.
        AffixForgeBlockEntity forge = place(helper);
        MachineTestSupport.check(
                forge.currentVisualState().equals(AffixForgeVisualState.IDLE),
                "An empty forge shows nothing: " + forge.currentVisualState());

        // Slots are filled as 0 target, 1 catalyst, 2 focus, 4 and 5 upgrades. Slot 3 stays empty,
        // so the final block state check expects HAS_LENS_ARRAY to be false.
        ItemStackHandler inventory = forge.getInventory();
        inventory.setStackInSlot(0, target());
        inventory.setStackInSlot(1, new ItemStack(ModItems.AFFIX_INJECTOR.get()));
        inventory.setStackInSlot(2, new ItemStack(ModItems.CONSERVATION_CRYSTAL.get()));
        inventory.setStackInSlot(4, new ItemStack(ModItems.AFFIX_MODIFIER_SOCKET.get()));
        inventory.setStackInSlot(5, new ItemStack(ModItems.AFFIX_RESONANCE_MATRIX.get()));

        // The visual state exposes items rather than stacks, so the checks below compare them by
        // identity with ==.
        AffixForgeVisualState state = forge.currentVisualState();
        MachineTestSupport.check(
                state.target() == ModItems.batteryCell(BatteryCellMaterial.IRON).get(),
                "The plate should hold the target: " + state);
        MachineTestSupport.check(
                state.catalyst() == ModItems.AFFIX_INJECTOR.get(),
                "The dish should hold the catalyst: " + state);
        MachineTestSupport.check(
                state.focus() == ModItems.CONSERVATION_CRYSTAL.get(),
                "The socket should hold the crystal: " + state);

        // Sync must not lose anything on the way to the client.
        MachineTestSupport.check(
                AffixForgeVisualState.load(state.save()).equals(state),
                "The visual state should survive syncing: " + state);

        // The block state is read in the same tick as the slot changes, with no delay, so the
        // upgrade properties must already have been updated by then.
        BlockState blockState = helper.getBlockState(FORGE);
        MachineTestSupport.check(
                blockState.getValue(AffixForgeBlock.HAS_MODIFIER_SOCKET)
                        && blockState.getValue(AffixForgeBlock.HAS_RESONANCE_MATRIX)
                        && !blockState.getValue(AffixForgeBlock.HAS_LENS_ARRAY),
                "The blockstate should show the installed upgrades: " + blockState);
        helper.succeed();
    }

    /** A Reforge steps the reaction flash exactly once and consumes the catalyst. */
    @GameTest(template = "gametest_empty")
    public static void reforgeStepsTheFlash(GameTestHelper helper) {
        AffixForgeBlockEntity forge = place(helper);
        ItemStackHandler inventory = forge.getInventory();
        inventory.setStackInSlot(0, target());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        // Slot 1 is still empty here, so the refinement must return false and leave the reforge
        // counter at 0.
        MachineTestSupport.check(
                !forge.applyRefinement(player, RefinementSelection.none()),
                "Reforge without a catalyst should fail");
        MachineTestSupport.check(
                forge.currentVisualState().reforges() == 0,
                "A refused Reforge should not flash: " + forge.currentVisualState());

        // With the injector in the catalyst slot the same call must succeed. The counter must then
        // read exactly 1 and the catalyst must read as Items.AIR, showing the injector was used
        // up.
        inventory.setStackInSlot(1, new ItemStack(ModItems.AFFIX_INJECTOR.get()));
        MachineTestSupport.check(
                forge.applyRefinement(player, RefinementSelection.none()),
                "The Affix Injector should add an affix");
        AffixForgeVisualState state = forge.currentVisualState();
        MachineTestSupport.check(
                state.reforges() == 1 && state.catalyst() == Items.AIR,
                "A Reforge should flash and use the catalyst: " + state);
        helper.succeed();
    }

    /**
     * The cast assumes the block entity type; the null check gives a clear failure if the block
     * placed none.
     */
    private static AffixForgeBlockEntity place(GameTestHelper helper) {
        helper.setBlock(FORGE, ModBlocks.AFFIX_FORGE.get());
        AffixForgeBlockEntity forge =
                (AffixForgeBlockEntity) helper.getBlockEntity(FORGE);
        MachineTestSupport.check(
                forge != null, "The Affix Forge should have a block entity");
        return forge;
    }

    /**
     * Builds an iron battery cell with MachineTraits of NORMAL rarity, 20 and an empty list; the
     * first test compares the plate against this same registered cell item.
     */
    private static ItemStack target() {
        ItemStack cell =
                new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
        cell.set(ModDataComponents.MACHINE_TRAITS.get(),
                new MachineTraits(Rarity.NORMAL, 20, List.of()));
        return cell;
    }
}
