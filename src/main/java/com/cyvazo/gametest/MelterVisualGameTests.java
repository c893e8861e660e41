/*
 * Game tests that place a Melter at a fixed spot in an empty template and read its
 * MelterVisualState, the snapshot of parts, cell, fluids, ingredients, heat and progress. One test
 * checks the state of a bare machine. One installs Gear, ingredients and water, watches every tick
 * for a melt in progress, and waits for lava. One checks a Bronze Gear melt's output amount and
 * its Mastery XP. The checks inside succeedWhen are retried each tick until they all pass or the
 * test's timeoutTicks runs out. The "Waiting for…" messages therefore describe the normal state
 * before the machine has finished.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.MelterBlockEntity;
import com.cyvazo.content.blockentity.MelterVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.FluidPumpMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The Melter's visual state shows what the machine really has and does. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class MelterVisualGameTests {
    /**
     * This position is relative to the test structure, and all three tests place their Melter here
     * through melter().
     */
    private static final BlockPos POS = new BlockPos(2, 1, 2);

    private MelterVisualGameTests() {
    }

    /** A bare Melter shows no parts, no cell, no fluid, and an idle, cold bar. */
    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void bareMelterShowsNoGear(GameTestHelper helper) {
        // The Melter is placed once, outside the retried lambda, so every retry reads the same
        // block entity.
        MelterBlockEntity melter = melter(helper);
        helper.succeedWhen(() -> {
            MelterVisualState state = melter.currentVisualState();
            // Absent parts show as empty strings, and installed ones as a material name such as
            // "titanium".
            MachineTestSupport.check(state.crushHead().isEmpty() && state.heatCore().isEmpty()
                    && state.pump().isEmpty() && state.servo().isEmpty(), "A bare Melter shows no Gear: " + state.key());
            // A charge below zero stands for "no cell". The test with an installed cell expects a
            // charge of zero or more instead.
            MachineTestSupport.check(state.cell().isEmpty() && state.charge() < 0.0f, "A bare Melter shows no cell: " + state.key());
            MachineTestSupport.check(state.inputFluid().isEmpty() && state.outputFluid().isEmpty() && state.product().isEmpty(),
                    "A bare Melter shows no fluid: " + state.key());
            // A target of 0 means there is no melting point to show, because nothing is being
            // melted.
            MachineTestSupport.check(!state.working() && state.progress() == 0.0f && state.target() == 0, "A bare Melter is idle and cold: " + state.key());
            // The round trip compares key() strings, so it only covers the fields that key()
            // includes.
            MachineTestSupport.check(MelterVisualState.load(state.save()).key().equals(state.key()),
                    "The visual state should survive syncing: " + state.key());
        });
    }

    /** A melting Melter shows its parts, ingredients, fluids, and the melt in progress. */
    @GameTest(template = "gametest_empty", timeoutTicks = 2400)
    public static void meltingMelterShowsItsMelt(GameTestHelper helper) {
        MelterBlockEntity melter = melter(helper);
        // A stone/blaze melt under a Titanium Heat Core makes lava.
        melter.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        melter.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.crushHead(CrushHeadMaterial.TITANIUM).get()));
        melter.getGearInventory().setStackInSlot(4, new ItemStack(ModItems.fluidPump(FluidPumpMaterial.OSMIUM).get()));
        melter.getGearInventory().setStackInSlot(3, new ItemStack(ModItems.STEEL_SERVO.get()));
        melter.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));
        // Process slot 0 is the primary ingredient and slot 1 the secondary, which is what the
        // primary() and secondary() checks below expect.
        melter.getProcessInventory().setStackInSlot(0, new ItemStack(Items.STONE, 4));
        melter.getProcessInventory().setStackInSlot(1, new ItemStack(Items.BLAZE_POWDER, 4));
        // If the tank accepts less than the full 4000 mB, the check fails the test right away
        // instead of leaving it to time out.
        int filled = melter.getInputTank().fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
        MachineTestSupport.check(filled == 4000, "The input tank should take water, took " + filled + " mB");
        // Energy is topped up every tick, so power never holds back the melt.
        MachineTestSupport.powerEachTick(helper, melter.getEnergyStorage(null));

        // A one-element array lets the tick lambda set a flag. The |= makes the flag stay true
        // once it is set, so a melt seen on any earlier tick still counts after the cycle has
        // finished and the lava has reached the output.
        boolean[] seenMelt = new boolean[1];
        helper.onEachTick(() -> {
            MelterVisualState state = melter.currentVisualState();
            // A melt counts only while the machine is working with some progress, a positive cycle
            // length, lava as the product, and heat at or above the target.
            seenMelt[0] |= state.working() && state.progress() > 0.0f && state.cycleTicks() > 0
                    && state.product().equals("minecraft:lava") && state.heat() >= state.target();
        });
        // Lava in the output column gates the other checks: until it appears, the first check
        // fails and the whole block is retried.
        helper.succeedWhen(() -> {
            MelterVisualState state = melter.currentVisualState();
            MachineTestSupport.check(state.outputFluid().equals("minecraft:lava") && state.outputFill() > 0.0f,
                    "Waiting for lava in the output column: " + state.key());
            // The melt showed on some tick while the Melter worked
            MachineTestSupport.check(seenMelt[0], "A melt of lava should have risen in the crucible while it worked");
            // The installed Gear shows
            MachineTestSupport.check(state.crushHead().equals("titanium") && state.heatCore().equals("titanium")
                    && state.pump().equals("osmium") && state.servo().equals("steel"), "Wrong parts shown: " + state.key());
            MachineTestSupport.check(state.cell().equals("iron") && state.charge() >= 0.0f,
                    "The cell should show with its meter: " + state.key());
            MachineTestSupport.check(state.primary() == Items.STONE && state.secondary() == Items.BLAZE_POWDER,
                    "The ingredients should lie on the rolls: " + state.key());
            // The fill must be strictly between 0 and 1, so water must remain but the column must
            // not read as full.
            MachineTestSupport.check(state.inputFluid().equals("minecraft:water") && state.inputFill() > 0.0f
                            && state.inputFill() < 1.0f,
                    "The input column should show the water left: " + state.key());
            // The heat bar reads the melting point, within what the core can hold
            MachineTestSupport.check(state.target() > 0 && state.maxHeat() >= state.target(),
                    "The bar should read the melting point under the core's limit: " + state.key());
            // The visual state survives a save and load
            MachineTestSupport.check(MelterVisualState.load(state.save()).key().equals(state.key()),
                    "The visual state should survive syncing: " + state.key());
        });
    }

    /** Bronze Gear melts lava, 250 mB a melt, and a finished melt earns Mastery XP. */
    @GameTest(template = "gametest_empty", timeoutTicks = 2400)
    public static void lavaMeltsWithBronzeGear(GameTestHelper helper) {
        // Only a heat core, crush head and pump are installed here; slots 2 and 3 (battery cell
        // and servo) stay empty.
        MelterBlockEntity melter = melter(helper);
        melter.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.BRONZE).get()));
        melter.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.crushHead(CrushHeadMaterial.BRONZE).get()));
        melter.getGearInventory().setStackInSlot(4, new ItemStack(ModItems.fluidPump(FluidPumpMaterial.OSMIUM).get()));
        // With one stone and one blaze powder, the exact 250 mB check below expects the output of
        // one melt.
        melter.getProcessInventory().setStackInSlot(0, new ItemStack(Items.STONE));
        melter.getProcessInventory().setStackInSlot(1, new ItemStack(Items.BLAZE_POWDER));
        melter.getInputTank().fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        MachineTestSupport.powerEachTick(helper, melter.getEnergyStorage(null));

        helper.succeedWhen(() -> {
            MachineTestSupport.check(melter.currentVisualState().outputFluid().equals("minecraft:lava"),
                    "Waiting for Bronze Gear to melt lava");
            // The check uses exact equality, so more or less than 250 mB in the output tank keeps
            // the test waiting until it times out.
            MachineTestSupport.check(melter.getOutputTank().getFluidAmount() == 250,
                    "A melt should make 250 mB of lava: " + melter.getOutputTank().getFluidAmount());
            MachineTestSupport.check(melter.machineProgression().xp() > 0L, "A finished lava melt should earn Mastery XP");
        });
    }

    /**
     * Places the Melter block at POS and returns its block entity, typed as MelterBlockEntity.
     */
    private static MelterBlockEntity melter(GameTestHelper helper) {
        return MachineTestSupport.place(helper, POS, ModBlocks.MELTER.get(), MelterBlockEntity.class);
    }
}
