/*
 * Two game tests place a Battery Assembler and read the visual state it reports. The bare test
 * needs every field to report nothing. The working test loads ingots, plates, an iron cell and
 * Ender Slurry, and powers the Assembler each tick. A per-tick listener then records whether any
 * mid-craft tick showed the catalyst being built. Success waits until the catalyst sits in the
 * output rack with the reservoir and cell still shown. Both tests require a save and load round
 * trip to keep the state's key unchanged.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.blockentity.BatteryAssemblerBlockEntity;
import com.cyvazo.content.blockentity.BatteryAssemblerVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The Battery Assembler's visual state: what the block entity would
 * {@linkplain BatteryAssemblerBlockEntity#currentVisualState() synchronise} to the client must
 * show nothing before anything is placed, and the parts, product, dose, reservoir and cell while
 * it works. Both states must also survive a save and load round trip.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class BatteryAssemblerVisualGameTests {
    /**
     * Every test places its Assembler here, inside the empty template.
     */
    private static final BlockPos POS = new BlockPos(2, 1, 2);

    private BatteryAssemblerVisualGameTests() {
    }

    /**
     * Twenty ticks is enough, because nothing has to be crafted before the checks can pass.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void bareAssemblerShowsNothing(GameTestHelper helper) {
        BatteryAssemblerBlockEntity assembler = assembler(helper);

        // The lambda is run again on later ticks, so the checks are made against the live state
        // until the test passes or times out.
        helper.succeedWhen(() -> {
            BatteryAssemblerVisualState state = assembler.currentVisualState();
            MachineTestSupport.check(state.inputs().stream().allMatch(ItemStack::isEmpty)
                            && state.outputs().stream().allMatch(ItemStack::isEmpty),
                    "A bare Assembler shows no items: " + state.key());
            MachineTestSupport.check(state.product().isEmpty()
                            && state.fluid().isEmpty() && !state.working() && !state.doses(),
                    "A bare Assembler shows no work: " + state.key());
            // A negative charge stands for "no cell". The working test below needs a charge of
            // zero or more once a cell is fitted.
            MachineTestSupport.check(state.cell().isEmpty() && state.charge() < 0.0F,
                    "A bare Assembler shows no cell: " + state.key());
            HolderLookup.Provider registries = helper.getLevel().registryAccess();
            // The state is saved with the level's registries and loaded back, and only the keys
            // are compared, so the round trip may yield a new object.
            MachineTestSupport.check(BatteryAssemblerVisualState.load(state.save(registries), registries)
                            .key().equals(state.key()),
                    "The visual state should survive syncing: " + state.key());
        });
    }

    /**
     * The longer timeout covers a whole craft, from the first dose until the catalyst reaches the
     * rack.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 600)
    public static void workingAssemblerShowsItsPartsAndRack(GameTestHelper helper) {
        BatteryAssemblerBlockEntity assembler = assembler(helper);
        Item ingot = ModItems.materialItem("nullite_ingot").get();
        Item plate = ModItems.materialItem("tungstensteel_plate").get();
        // Slots 0 and 1 hold the parts, and slot 2 stays empty, which the per-tick check requires.
        assembler.getProcessInventory().setStackInSlot(0, new ItemStack(ingot, 2));
        assembler.getProcessInventory().setStackInSlot(1, new ItemStack(plate, 2));
        assembler.getGearInventory().setStackInSlot(
                0, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));
        // With EXECUTE the tank really takes the fluid. The returned amount must be all 3000 mB,
        // or the craft could not be relied on.
        int filled = assembler.getInputTank().fill(
                new FluidStack(ModFluids.ENDER_SLURRY_SOURCE.get(), 3000), IFluidHandler.FluidAction.EXECUTE);
        MachineTestSupport.check(filled == 3000,
                "The reservoir should take Ender Slurry, took " + filled + " mB");
        // Topping up energy every tick keeps power from stalling the craft.
        MachineTestSupport.powerEachTick(helper, assembler.getEnergyStorage(null));

        // Remember whether any tick mid-craft showed the catalyst on the nest with its parts and a dose to come.
        var seenWork = new boolean[1];
        helper.onEachTick(() -> {
            BatteryAssemblerVisualState state = assembler.currentVisualState();
            // The result is ORed in, so one matching tick is enough. By the time the catalyst
            // reaches the rack, these mid-craft fields no longer show it on the nest.
            seenWork[0] |= state.working() && state.doses() && state.craftTicks() > 0
                    && state.progress() > 0 && state.product().is(ModItems.VOID_CATALYST.get())
                    && state.inputs().get(0).is(ingot)
                    && state.inputs().get(1).is(plate)
                    && state.inputs().get(2).isEmpty();
        });
        helper.succeedWhen(() -> {
            BatteryAssemblerVisualState state = assembler.currentVisualState();
            MachineTestSupport.check(state.outputs().get(0).is(ModItems.VOID_CATALYST.get()),
                    "Waiting for a catalyst in the rack: " + state.key());
            MachineTestSupport.check(seenWork[0],
                    "The catalyst should have stood on the nest, with a dose to come, while it worked");
            // A fill strictly between 0 and 1 means some slurry was used but some is left.
            MachineTestSupport.check(state.fluid().equals(CyvaZo.id("ender_slurry").toString())
                            && state.fill() > 0 && state.fill() < 1,
                    "The reservoir should show the Ender Slurry left: " + state.key());
            MachineTestSupport.check(state.cell().equals("iron") && state.charge() >= 0,
                    "The cell should show with its meter: " + state.key());
            HolderLookup.Provider registries = helper.getLevel().registryAccess();
            MachineTestSupport.check(BatteryAssemblerVisualState.load(state.save(registries), registries)
                            .key().equals(state.key()),
                    "The visual state should survive syncing: " + state.key());
        });
    }

    /**
     * Places the Assembler block at POS and returns its block entity, typed as
     * BatteryAssemblerBlockEntity.
     */
    private static BatteryAssemblerBlockEntity assembler(GameTestHelper helper) {
        return MachineTestSupport.place(
                helper, POS, ModBlocks.BATTERY_ASSEMBLER.get(), BatteryAssemblerBlockEntity.class);
    }
}
