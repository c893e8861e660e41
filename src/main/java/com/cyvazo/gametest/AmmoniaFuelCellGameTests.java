/*
 * Game tests for the Ammonia Fuel Cell's energy output and its client-facing visual state. The
 * first test places a fuelled cell, turns it to each horizontal facing in turn and puts a Crusher
 * behind it. Five ticks later it checks that the Crusher holds energy, then removes it. The second
 * test reads the visual state from the cell's update tag three times: empty, after fuelling, and
 * after one cycle. fuel installs the membrane and half a tank of ammonia, and synced decodes the
 * tag.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.blockentity.AmmoniaFuelCellBlockEntity;
import com.cyvazo.content.blockentity.AmmoniaFuelCellVisualState;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The Ammonia Fuel Cell's rear port face and its synced visual state. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class AmmoniaFuelCellGameTests {
    private static final BlockPos CELL = new BlockPos(2, 1, 2);

    /**
     * Length of one cell cycle in ticks; the second test's timeout allows this plus 100 ticks of
     * slack.
     */
    private static final int CYCLE_TICKS = 360;
    private static final int TANK = 8000;
    /**
     * 8000 / 8 = 1000 mB, an eighth of the tank per cycle.
     */
    private static final int AMMONIA_PER_CYCLE = TANK / 8;

    private AmmoniaFuelCellGameTests() {}

    /** The rear port face exports FE for every horizontal facing. */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void rearPortFaceExportsForEveryFacing(GameTestHelper helper) {
        // The returned cell is not needed here; each step reads the block state at CELL instead.
        runningCell(helper);
        GameTestSequence sequence = helper.startSequence();
        // The loop only queues steps. All four facings are queued before any step runs, and each
        // step captures its own facing and rear.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // The rear lies against the facing: for a NORTH-facing cell the rear is CELL.south(),
            // (2, 1, 3).
            BlockPos rear = CELL.relative(facing.getOpposite());
            // A one-element array lets the later lambda see the Crusher that the earlier one
            // places, since a captured local must be effectively final.
            CrusherBlockEntity[] consumer = new CrusherBlockEntity[1];
            sequence.thenExecute(() -> {
                // Only FACING changes on the current state; the other properties stay as they
                // were.
                helper.setBlock(CELL, helper.getBlockState(CELL)
                        .setValue(BaseMachineBlock.FACING, facing));
                consumer[0] = MachineTestSupport.place(helper, rear,
                        ModBlocks.crusherChassis(CrusherChassisMaterial.COPPER).get(),
                        CrusherBlockEntity.class);
            })
                    .thenExecuteAfter(5, () -> {
                        // The Crusher behind the cell must have received FE.
                        MachineTestSupport.check(consumer[0].machineInfo().energy() > 0,
                                "Facing " + facing + ": the rear port face exported no FE");
                        // Removing the Crusher leaves one consumer beside the cell at a time, so
                        // the next facing's check cannot be met by this one.
                        helper.setBlock(rear, Blocks.AIR);
                    });
        }
        // Succeeds only after all four facings have passed.
        sequence.thenSucceed();
    }

    /** The synced visual state follows the membrane, the tank level and the trap residue. */
    @GameTest(template = "gametest_empty", timeoutTicks = CYCLE_TICKS + 100)
    public static void visualStateFollowsMembraneTankAndResidue(GameTestHelper helper) {
        AmmoniaFuelCellBlockEntity cell = MachineTestSupport.place(helper, CELL,
                ModBlocks.AMMONIA_FUEL_CELL.get(), AmmoniaFuelCellBlockEntity.class);
        // A trashcan beside the cell takes its output.
        helper.setBlock(CELL.east(), ModBlocks.DEBUG_TRASHCAN.get());

        // Read before fuelling: no membrane, no ammonia, no residue.
        AmmoniaFuelCellVisualState empty = synced(helper, cell);
        MachineTestSupport.check(!empty.membrane() && empty.ammonia() == 0 && empty.residue() == 0,
                "An empty cell showed " + empty);

        fuel(cell);
        AmmoniaFuelCellVisualState fuelled = synced(helper, cell);
        MachineTestSupport.check(fuelled.membrane(),
                "An installed membrane did not show in the stack");
        // fuel puts 4000 mB into an 8000 mB tank, so 4000 / 8000 = 0.5. The comparison uses ==, so
        // the level must come out exactly.
        MachineTestSupport.check(fuelled.ammonia() == 0.5F,
                "A half-full tank showed a level of " + fuelled.ammonia());
        MachineTestSupport.check(fuelled.residue() == 0,
                "No cycle has run, but the trap showed residue " + fuelled.residue());

        // Wait until one cycle has left residue in the trap and spent its ammonia.
        helper.succeedWhen(() -> {
            // Re-read on every poll, so each attempt sees the latest synced tag.
            AmmoniaFuelCellVisualState state = synced(helper, cell);
            MachineTestSupport.check(state.residue() > 0,
                    "No residue in the trap after " + helper.getTick() + " ticks: "
                            + MachineTestSupport.describe(cell));
            // One cycle spends AMMONIA_PER_CYCLE: (4000 - 1000) / 8000 = 0.375.
            MachineTestSupport.check(state.ammonia() == 0.375F,
                    "After one cycle the tank showed " + state.ammonia());
        });
    }

    /** Places a cell with its membrane installed and ammonia in the tank. */
    private static AmmoniaFuelCellBlockEntity runningCell(GameTestHelper helper) {
        AmmoniaFuelCellBlockEntity cell = MachineTestSupport.place(helper, CELL,
                ModBlocks.AMMONIA_FUEL_CELL.get(), AmmoniaFuelCellBlockEntity.class);
        fuel(cell);
        return cell;
    }

    private static void fuel(AmmoniaFuelCellBlockEntity cell) {
        // Gear slot 0 takes the membrane.
        cell.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.FUEL_CELL_MEMBRANE.get()));
        // Half of TANK is filled through the NORTH face. EXECUTE commits the fill, where SIMULATE
        // would only test it.
        cell.getFluidHandler(Direction.NORTH).fill(
                new FluidStack(ModFluids.AMMONIA_SOURCE.get(), 4000),
                IFluidHandler.FluidAction.EXECUTE);
    }

    /**
     * What the client screen sees: the visual state read back from the cell's
     * synced update tag.
     */
    private static AmmoniaFuelCellVisualState synced(
            GameTestHelper helper, AmmoniaFuelCellBlockEntity cell) {
        // Decodes the same update tag the client receives, so the checks see what a screen would
        // render.
        return AmmoniaFuelCellVisualState
                .load(cell.getUpdateTag(helper.getLevel().registryAccess()));
    }
}
