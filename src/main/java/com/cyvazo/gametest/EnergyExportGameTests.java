/*
 * Checks that a debug battery pushing FE to neighbouring crushers reuses its neighbour lookups
 * while nothing nearby changes. A battery with a crusher to its east runs for five ticks, and its
 * exportTargetLookups counter is recorded. That counter must stay fixed for 100 ticks. A second
 * crusher is then placed to the west; it must get power and must raise the counter. Removing the
 * west crusher must leave the east one still gaining energy.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.DebugBatteryBlockEntity;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Energy export pushing to real neighbours: neighbour lookups are reused until a neighbour changes.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class EnergyExportGameTests {
    /**
     * Number of ticks in which the lookup counter must stay unchanged.
     */
    private static final int STEADY_TICKS = 100;

    private EnergyExportGameTests() {
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void exportReusesNeighbourLookupsUntilANeighbourChanges(GameTestHelper helper) {
        BlockPos batteryPos = new BlockPos(2, 1, 2);
        // The battery's output rate is lowered below, so the east crusher's buffer is not full by
        // the time of the last check.
        DebugBatteryBlockEntity battery = MachineTestSupport.place(helper, batteryPos,
                ModBlocks.DEBUG_BATTERY.get(), DebugBatteryBlockEntity.class);
        // A slow battery leaves room in the crusher's buffer, so its energy still rises at the end.
        battery.setOutputRate(100);
        CrusherBlockEntity east = crusher(helper, batteryPos.east());

        // Single-element arrays let the lambdas in earlier steps store values that later steps
        // read, since lambdas can only capture effectively final locals.
        int[] lookups = new int[1];
        CrusherBlockEntity[] west = new CrusherBlockEntity[1];
        long[] eastEnergy = new long[1];
        helper.startSequence()
                .thenIdle(5)
                .thenExecute(() -> {
                    MachineTestSupport.check(east.machineInfo().energy() > 0L, "The Debug Battery did not power its neighbour");
                    // Baseline taken after five idle ticks, once the first lookups have been done.
                    lookups[0] = battery.exportTargetLookups();
                })
                .thenExecuteFor(STEADY_TICKS, () -> MachineTestSupport.check(battery.exportTargetLookups() == lookups[0],
                        "Looked up neighbours again at tick " + helper.getTick() + " with nothing changed"))
                .thenExecute(() -> west[0] = crusher(helper, batteryPos.west()))
                .thenExecuteAfter(2, () -> {
                    // Two ticks after the west crusher is placed, it must hold energy, and the
                    // counter must be above the baseline.
                    MachineTestSupport.check(west[0].machineInfo().energy() > 0L, "A newly placed neighbour got no power");
                    MachineTestSupport.check(battery.exportTargetLookups() > lookups[0],
                            "Placing a neighbour did not refresh its lookup");
                    // removing one neighbour must not cut power to the other
                    eastEnergy[0] = east.machineInfo().energy();
                    // The east crusher's energy is recorded before the west crusher is removed, so
                    // the last step can compare against it.
                    helper.setBlock(batteryPos.west(), Blocks.AIR);
                })
                .thenExecuteAfter(2, () -> MachineTestSupport.check(east.machineInfo().energy() > eastEnergy[0],
                        "The remaining neighbour lost power"))
                .thenSucceed();
    }

    private static CrusherBlockEntity crusher(GameTestHelper helper, BlockPos pos) {
        // Both neighbours use the copper chassis.
        return MachineTestSupport.place(helper, pos, ModBlocks.crusherChassis(CrusherChassisMaterial.COPPER).get(),
                CrusherBlockEntity.class);
    }
}
