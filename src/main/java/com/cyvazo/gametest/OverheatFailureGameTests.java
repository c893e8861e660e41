package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;

import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Overheating a furnace lane with the heat slider at max.
 *
 *   - With the Blast Draft node allocated, the overheated lane produces malformed ingots.
 *   - Without Blast Draft, the slider cannot overheat the lane and nothing is ruined.
 *   - The tank takes Nitrogen but not water; an overheated lane spends it, a lane without
 *     Blast Draft keeps it.
 *   - A blocked output keeps its heat and its input.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class OverheatFailureGameTests {
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);
    /** Tin dust loaded into the furnace input. */
    private static final int DUST = 32;

    private OverheatFailureGameTests() {
    }

    /** Max heat, Blast Draft present: malformed ingots come out. */
    @GameTest(template = "gametest_empty", timeoutTicks = 4_000)
    public static void overheatedTinDustBurnsToMalformedIngots(GameTestHelper helper) {
        FurnaceBlockEntity furnace = overheatedTinFurnace(helper, true);
        int[] drained = drainOutput(helper, furnace);
        helper.succeedWhen(() -> check(drained[1] > 0, "No malformed ingot after "
                + drained[0] + " tin ingots; " + MachineTestSupport.describe(furnace)));
    }

    /** Max heat, Draft absent: the slider is a cap and nothing burns. */
    @GameTest(template = "gametest_empty", timeoutTicks = 4_000)
    public static void withoutBlastDraftTheSliderCannotOverheatTinDust(GameTestHelper helper) {
        FurnaceBlockEntity furnace = overheatedTinFurnace(helper, false);
        int[] drained = drainOutput(helper, furnace);
        helper.succeedWhen(() -> {
            check(drained[1] == 0, "The safe maximum ruined " + drained[1] + " ingots");
            // And it is making good ones, so nothing ruined does not mean nothing smelted.
            check(drained[0] >= 8, "Only " + drained[0] + " tin ingots so far; "
                    + MachineTestSupport.describe(furnace));
        });
    }

    /** Max heat with Blast Draft: the tank refuses water, takes Nitrogen, and the overheated lane
     *  spends it. */
    @GameTest(template = "gametest_empty", timeoutTicks = 1_200)
    public static void overheatedLaneUsesNitrogen(GameTestHelper helper) {
        FurnaceBlockEntity furnace = overheatedTinFurnace(helper, true);
        var tank = furnace.getFluidHandler(null);
        // Filling with EXECUTE returns the amount taken, so 0 means water was refused.
        check(tank.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE) == 0,
                "The Nitrogen tank took water");
        int filled = tank.fill(new FluidStack(ModFluids.NITROGEN_SOURCE.get(), 4000),
                IFluidHandler.FluidAction.EXECUTE);
        // All 4000 mB must fit, so the tank holds at least that much Nitrogen.
        check(filled == 4000, "The Nitrogen tank took only " + filled + " mB");

        // Keep the output clear so the furnace keeps smelting.
        drainOutput(helper, furnace);
        // Passes as soon as any Nitrogen has been spent.
        helper.succeedWhen(() -> check(tank.getFluidInTank(0).getAmount() < 4000,
                "An overheated lane used no Nitrogen; " + MachineTestSupport.describe(furnace)));
    }

    /** Max heat, Draft absent: the lane keeps smelting and spends no Nitrogen. */
    @GameTest(template = "gametest_empty", timeoutTicks = 1_200)
    public static void withoutBlastDraftNitrogenIsKept(GameTestHelper helper) {
        FurnaceBlockEntity furnace = overheatedTinFurnace(helper, false);
        var tank = furnace.getFluidHandler(null);
        tank.fill(new FluidStack(ModFluids.NITROGEN_SOURCE.get(), 4000), IFluidHandler.FluidAction.EXECUTE);
        int[] drained = drainOutput(helper, furnace);
        helper.succeedWhen(() -> {
            check(drained[0] >= 4, "Only " + drained[0] + " tin ingots so far; "
                    + MachineTestSupport.describe(furnace));
            // Exactly 4000, so no Nitrogen at all was spent while at least 4 ingots were made.
            check(tank.getFluidInTank(0).getAmount() == 4000, "A lane without Blast Draft spent Nitrogen");
        });
    }

    /** An output that cannot take the result keeps the lane hot and leaves its input untouched. */
    @GameTest(template = "gametest_empty", timeoutTicks = 1_200)
    public static void blockedOutputHoldsHeat(GameTestHelper helper) {
        FurnaceBlockEntity furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.STEEL).get(), FurnaceBlockEntity.class);
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        furnace.getInventory().setStackInSlot(0,
                new ItemStack(BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath("cyvazo", "iron_dust")), 4));
        // Cobblestone in the output slot means the smelted result has nowhere to go.
        furnace.getInventory().setStackInSlot(5, new ItemStack(Items.COBBLESTONE));
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        // After 1000 ticks the lane must still be at 790 C or above with all 4 dust left.
        helper.runAfterDelay(1_000, () -> {
            check(furnace.machineInfo().heat() >= 790,
                    "A blocked lane let its heat fall to " + furnace.machineInfo().heat() + " C");
            check(furnace.getInventory().getStackInSlot(0).getCount() == 4, "A blocked lane used its input");
            helper.succeed();
        });
    }

    /** Empties the output each tick, counting good ingots in [0] and malformed ones in [1]. */
    private static int[] drainOutput(GameTestHelper helper, FurnaceBlockEntity furnace) {
        // An array so the tick lambda can change it; the caller keeps the same array and reads the
        // running counts in succeedWhen.
        int[] drained = new int[2];
        helper.onEachTick(() -> {
            ItemStack stack = output(furnace);
            if (!stack.isEmpty()) {
                // A malformed ingot counts in [1]; every other item counts in [0], by whole stack.
                drained[stack.is(ModItems.MALFORMED_INGOT.get()) ? 1 : 0] += stack.getCount();
                // Clearing the slot keeps the output from filling up, since a blocked output stops
                // the lane, as the blocked-output test shows.
                furnace.getInventory().setStackInSlot(5, ItemStack.EMPTY);
            }
        });
        return drained;
    }

    /** A powered Tungstensteel furnace with a Titanium heat core, its slider at max and its input
     *  full of tin dust, optionally with Blast Draft allocated. */
    private static FurnaceBlockEntity overheatedTinFurnace(GameTestHelper helper, boolean blastDraft) {
        FurnaceBlockEntity furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.TUNGSTENSTEEL).get(), FurnaceBlockEntity.class);
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        if (blastDraft) {
            // Allocate the real tree path from the Furnace start node to Blast Draft.
            String start = MachineMasteryFamily.FURNACE.startNodeId();
            // Path from the node that passes the start test to Blast Draft, as node ids; an empty
            // list means there is no route.
            List<String> path = MegaPassiveTree.allocationPath(node -> node.id().equals(start),
                            MegaPassiveTree.node("blast_draft")).stream()
                    .map(MegaPassiveNode::id).toList();
            check(!path.isEmpty(), "Blast Draft is unreachable from the Furnace start");
            // Progression is set directly with the allocated path, rather than earned by smelting
            // during the test.
            furnace.setMachineProgression(new MachineProgressionState(
                    MachineProgressionState.xpForLevel(100), 0, 100,
                    path, start, List.of(), false));
        }
        // 100 is the slider maximum used by every overheat test here.
        furnace.setHeatSlider(100);
        furnace.getInventory().setStackInSlot(0,
                new ItemStack(BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath("cyvazo", "tin_dust")), DUST));
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));
        return furnace;
    }

    private static ItemStack output(FurnaceBlockEntity furnace) {
        return furnace.getInventory().getStackInSlot(5);
    }
}
