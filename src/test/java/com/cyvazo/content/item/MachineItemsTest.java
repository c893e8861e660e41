/*
 * Two tests share one booted game. The first marks a stack of two Phase Coils as unidentified.
 * Placing with no player fails and leaves the world and the stack unchanged. Placing with a
 * survival mock player sets one Phase Coil block and leaves the one remaining item unidentified
 * and without traits. The second uses an iron Battery Cell's item energy capability. It checks one
 * receive against inputRate, the maximum against the material's capacity, the maximum again under
 * a +50 percent capacity trait, and that draining the cell clears its energy component.
 */
package com.cyvazo.content.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Machine items as the booted mod registers them: placing unidentified machines, and cells as energy storages. */
class MachineItemsTest {
    private static StandInLauncher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = StandInLauncher.boot(false);
    }

    @Test
    void unidentifiedMachineIsRefusedToAutomationAndIdentifiedForAPlayer() {
        // The helper's origin is (0,1,0), and absolutePos turns the relative (1,1,1) into the
        // world position used as the target.
        GameTestHelper helper = new GameTestHelper(game.server().overworld(), new BlockPos(0, 1, 0));
        BlockPos target = helper.absolutePos(new BlockPos(1, 1, 1));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(target), Direction.UP, target, false);
        // The unidentified variant is taken from a stack of 2, so a placement that succeeds should
        // leave 1.
        ItemStack machine = CraftedTraitOutputs.unidentifiedVariant(new ItemStack(ModItems.PHASE_COIL.get(), 2));
        MachineBlockItem item = (MachineBlockItem) machine.getItem();

        // A null player is the automation case.
        InteractionResult automated = item.place(
                new BlockPlaceContext(helper.getLevel(), null, InteractionHand.MAIN_HAND, machine, hit));
        assertEquals(InteractionResult.FAIL, automated);
        assertTrue(helper.getLevel().getBlockState(target).isAir());
        // A refused placement takes nothing from the stack.
        assertEquals(2, machine.getCount());

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        InteractionResult placed = item.place(
                new BlockPlaceContext(helper.getLevel(), player, InteractionHand.MAIN_HAND, machine, hit));
        assertTrue(placed.consumesAction());
        assertSame(ModBlocks.PHASE_COIL.get(), helper.getLevel().getBlockState(target).getBlock());
        // One was placed, identified; the rest of the stack is still unidentified and unrolled.
        assertEquals(1, machine.getCount());
        assertTrue(CraftedTraitOutputs.isUnidentified(machine));
        // The remaining item was never rolled, so it carries no MACHINE_TRAITS component.
        assertFalse(machine.has(ModDataComponents.MACHINE_TRAITS.get()));
    }

    @Test
    void batteryCellIsAnEnergyStorageLimitedByItsRateAndTraits() {
        ItemStack cell = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
        IEnergyStorage storage = cell.getCapability(Capabilities.EnergyStorage.ITEM);
        int rate = BatteryCellMaterial.IRON.inputRate();
        // Ten times the rate is offered, and a single call accepts exactly inputRate.
        assertEquals(rate, storage.receiveEnergy(rate * 10, false));
        // The amount accepted is what the cell's energy reading now shows.
        assertEquals(rate, BatteryCellItem.energyStored(cell));
        assertEquals(BatteryCellMaterial.IRON.capacity(), storage.getMaxEnergyStored());

        cell.set(ModDataComponents.MACHINE_TRAITS.get(), new MachineTraits(Rarity.MAGIC, 0, List.of(new MachineModifier(
                ModifierSlot.PREFIX, MachineStat.ENERGY_CAPACITY, ModifierOperation.INCREASED_PERCENT, 50))));
        // A 50 percent increase multiplies capacity by 3/2 in integer arithmetic, so a capacity of
        // 10000, for example, would give 15000.
        assertEquals(BatteryCellMaterial.IRON.capacity() * 3 / 2, storage.getMaxEnergyStored());
        // Asking for ten times the rate returns only rate, which is everything the cell holds.
        assertEquals(rate, storage.extractEnergy(rate * 10, false));
        // A drained cell carries no energy component, so it equals a fresh one of the same traits.
        assertFalse(cell.has(ModDataComponents.ENERGY.get()));
    }
}
