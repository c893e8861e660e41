/*
 * Gametests that place furnace machines at a fixed spot in an empty structure, fill their gear and
 * input slots, and then check the render-only state each machine builds through
 * currentVisualState(). Setup always runs first: place the block entity, insert the items, and in
 * the powered tests attach an energy feed through MachineTestSupport.powerEachTick. Most tests
 * then hand a block of checks to succeedWhen, which runs them again each tick until they all pass
 * or the timeout runs out. That gives heat, melt and fuel readings time to build up. Several tests
 * also round-trip the state through save() and load() and compare key() strings to show that it
 * survives a client sync.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.AlloyFurnaceBlockEntity;
import com.cyvazo.content.blockentity.AlloyFurnaceVisualState;
import com.cyvazo.content.blockentity.FurnaceBlockEntity;
import com.cyvazo.content.blockentity.FurnaceVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.machine.AlloyCrucibleMaterial;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.machine.FurnaceChassisMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.progression.MachineMasteryFamily;
import com.cyvazo.rpg.progression.MachineProgressionState;
import com.cyvazo.rpg.progression.MegaPassiveNode;
import com.cyvazo.rpg.progression.MegaPassiveTree;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The renderers live on the client, so these gametests check the render-only
 *  state each furnace ships to its visual: its lanes, parts, charge, target and
 *  heat, and that the state survives a client sync. */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class FurnaceVisualGameTests {
    /**
     * Relative to the test structure; every test puts its single machine here.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    /**
     * Only holds static test methods, so instances are never needed.
     */
    private FurnaceVisualGameTests() {
    }

    /**
     * The 400-tick timeout bounds how long succeedWhen keeps retrying while the lane heats past
     * 400.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void furnaceShowsItsLaneHeatAndGear(GameTestHelper helper) {
        var furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.STEEL).get(), FurnaceBlockEntity.class);
        // Gear slot 0 holds the heat core, and the check at 57 expects its material name "steel"
        // in the state.
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        // Slot 4 takes the battery cell here, but the same slot takes Coal in the Stage 0 test. It
        // is checked to refuse Coal once a Kiln Core makes the furnace run on FE.
        furnace.getInventory().setStackInSlot(4, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));
        furnace.getInventory().setStackInSlot(0, new ItemStack(Items.RAW_IRON, 16));
        // Refills the energy storage every tick, so the heat checks depend only on the lane's
        // progress and not on the power budget.
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        // Any failing check throws, and succeedWhen retries on the next tick. The whole block must
        // therefore pass in one tick with every condition true at once.
        helper.succeedWhen(() -> {
            FurnaceVisualState state = furnace.currentVisualState();
            MachineTestSupport.check(state.lanes() == 1, "A Steel Furnace has one lane: " + state.lanes());
            MachineTestSupport.check(state.heatCore().equals("steel") && state.cell().equals("iron"),
                    "Wrong parts shown: " + state.key());
            MachineTestSupport.check(state.input(0) == Items.RAW_IRON,
                    "The hearth should show Raw Iron: " + state.key());
            MachineTestSupport.check(state.target(0) > 0 && state.maxHeat() >= state.target(0),
                    "The bar should show the target under the core's limit: " + state.key());
            MachineTestSupport.check(state.heat(0) > 400, "The lane should have warmed up: " + state.key());
            // The state reports charge below zero when no cell is fitted (see the Lead test), so
            // any value of zero or more means the meter is lit.
            MachineTestSupport.check(state.charge() >= 0.0F, "A cell should light the charge meter: " + state.key());
            MachineTestSupport.check(state.setpoint(0) >= state.target(0) && state.overheat(0) > state.target(0),
                    "The bar should show the setpoint and overheat line: " + state.key());
            // Nitrogen reads 0 for a tank that exists but is empty, and below zero for a furnace
            // without a tank, as in the Stage 0 test.
            MachineTestSupport.check(state.nitrogen() == 0.0F && !state.atmosphere(),
                    "An empty Nitrogen tank should show empty and unlit: " + state.key());
            // Only what key() includes is compared, so a field left out of save() would go
            // unnoticed if key() also leaves it out.
            MachineTestSupport.check(FurnaceVisualState.load(state.save()).key().equals(state.key()),
                    "The visual state should survive syncing: " + state.key());
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 1200)
    public static void overheatedFurnaceShowsItsNitrogen(GameTestHelper helper) {
        var furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.TUNGSTENSTEEL).get(), FurnaceBlockEntity.class);
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        // The allocation path runs from the furnace family's start node to the "blast_draft" node.
        // Mapping it to ids gives the list of nodes the progression state marks as taken.
        String start = MachineMasteryFamily.FURNACE.startNodeId();
        java.util.List<String> path = MegaPassiveTree.allocationPath(node -> node.id().equals(start),
                        MegaPassiveTree.node("blast_draft")).stream().map(MegaPassiveNode::id).toList();
        // Uses the XP for level 100 with the path above. Together with the slider at 100, this is
        // the setup the check at 92 expects to lift the setpoint above the target.
        furnace.setMachineProgression(new MachineProgressionState(
                MachineProgressionState.xpForLevel(100), 0, 100, path, start, java.util.List.of(), false));
        furnace.setHeatSlider(100);
        // A full stack of tin dust keeps the lane busy for the whole run, so it keeps heating and
        // drawing Nitrogen.
        furnace.getInventory().setStackInSlot(0, new ItemStack(item("tin_dust"), 64));
        // The 4000 units must still be partly full when the checks pass, since 96 wants a fraction
        // strictly between 0 and 1. If the tank drains fully before the other conditions hold, the
        // test fails.
        furnace.getFluidHandler(null).fill(new FluidStack(ModFluids.NITROGEN_SOURCE.get(), 4000),
                IFluidHandler.FluidAction.EXECUTE);
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        helper.succeedWhen(() -> {
            FurnaceVisualState state = furnace.currentVisualState();
            MachineTestSupport.check(state.setpoint(0) > state.target(0) && state.target(0) > 0,
                    "The slider should push the setpoint past the target: " + state.key());
            MachineTestSupport.check(state.atmosphere(),
                    "The valve should light while the lane uses Nitrogen: " + state.key());
            // Nitrogen is reported as the tank's fill fraction, unlike heat values, which are
            // absolute.
            MachineTestSupport.check(state.nitrogen() > 0.0F && state.nitrogen() < 1.0F,
                    "The cylinder should show Nitrogen draining: " + state.key());
            MachineTestSupport.check(FurnaceVisualState.load(state.save()).key().equals(state.key()),
                    "The visual state should survive syncing: " + state.key());
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 400)
    public static void leadFurnaceShowsEachChamber(GameTestHelper helper) {
        var furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.furnaceChassis(FurnaceChassisMaterial.LEAD).get(), FurnaceBlockEntity.class);
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.STEEL).get()));
        furnace.getInventory().setStackInSlot(0, new ItemStack(Items.RAW_COPPER, 16));
        // Input slots 0 to 3 map to the four chambers, so slots 1 and 2 are left empty on purpose
        // to check an idle lane.
        furnace.getInventory().setStackInSlot(3, new ItemStack(Items.RAW_IRON, 16));
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        helper.succeedWhen(() -> {
            FurnaceVisualState state = furnace.currentVisualState();
            MachineTestSupport.check(state.lanes() == 4, "The Lead Furnace has four lanes: " + state.lanes());
            MachineTestSupport.check(state.input(0) == Items.RAW_COPPER && state.input(3) == Items.RAW_IRON,
                    "Each chamber should show its own item: " + state.key());
            // An empty chamber reports Items.AIR as its input and a target of 0.
            MachineTestSupport.check(state.input(1) == Items.AIR && state.target(1) == 0,
                    "An empty chamber should show nothing: " + state.key());
            MachineTestSupport.check(state.heat(0) > 300 && state.heat(3) > 300,
                    "The working chambers should warm up: " + state.key());
            // A lane below 100 while lanes 0 and 3 pass 300 shows that each chamber's heat is
            // tracked on its own.
            MachineTestSupport.check(state.heat(1) < 100, "An empty chamber should stay cold: " + state.key());
            MachineTestSupport.check(state.cell().isEmpty() && state.charge() < 0.0F,
                    "Without a cell the meter should be dark: " + state.key());
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 600)
    public static void stageZeroFurnaceShowsItsFire(GameTestHelper helper) {
        // The plain Stage 0 block is never given an energy feed; it runs only on the Coal in slot
        // 4.
        var furnace = MachineTestSupport.place(helper, MACHINE, ModBlocks.FURNACE.get(), FurnaceBlockEntity.class);
        furnace.getInventory().setStackInSlot(4, new ItemStack(Items.COAL, 4));
        furnace.getInventory().setStackInSlot(0, new ItemStack(Items.RAW_COPPER, 8));

        helper.succeedWhen(() -> {
            FurnaceVisualState state = furnace.currentVisualState();
            // burn() is a fraction of the current fuel item, so a value above zero means fuel has
            // been consumed and is burning.
            MachineTestSupport.check(state.working() && state.burn() > 0.0F, "The fire should burn: " + state.key());
            MachineTestSupport.check(state.input(0) == Items.RAW_COPPER && state.heat(0) > 300,
                    "The oven should warm up for its Raw Copper: " + state.key());
            MachineTestSupport.check(state.heatCore().isEmpty() && state.cell().isEmpty(),
                    "A Stage 0 Furnace has no Gear to show: " + state.key());
            // Below zero marks that no tank exists, as opposed to the 0 of an empty one.
            MachineTestSupport.check(state.nitrogen() < 0.0F, "A Stage 0 Furnace has no Nitrogen tank: " + state.key());
        });
    }

    /** A Kiln Core makes the Stage 0 Furnace run on FE instead of fuel, holds it
     *  at 1,000 heat, and lets it smelt gold. */
    @GameTest(template = "gametest_empty", timeoutTicks = 3600)
    public static void kilnCoreLetsTheStageZeroFurnaceSmeltGold(GameTestHelper helper) {
        var furnace = MachineTestSupport.place(helper, MACHINE, ModBlocks.FURNACE.get(), FurnaceBlockEntity.class);
        furnace.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.KILN_CORE.get()));
        furnace.getInventory().setStackInSlot(0, new ItemStack(Items.RAW_GOLD, 2));
        // These two checks run right after setup and outside succeedWhen. The Kiln Core must take
        // effect as soon as it is put in the gear slot, or the test fails at once.
        MachineTestSupport.check(furnace.runsOnEnergy(), "A Kiln Core should make the Stage 0 Furnace run on FE");
        MachineTestSupport.check(!furnace.getInventory().isItemValid(4, new ItemStack(Items.COAL)),
                "A kiln running on FE should refuse fuel");
        // Powered only after the checks above, so running on FE does not depend on stored energy.
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        helper.succeedWhen(() -> {
            FurnaceVisualState state = furnace.currentVisualState();
            MachineTestSupport.check(state.heatCore().equals("kiln_core"),
                    "The kiln should show its Kiln Core: " + state.key());
            // An exact value is checked: with the Kiln Core, the furnace's heat limit must be
            // 1000.
            MachineTestSupport.check(state.maxHeat() == 1000,
                    "The Kiln Core should hold the kiln at 1,000 heat: " + state.key());
            // Slot 5 is read as the output slot. The long 3600-tick timeout allows time for
            // heating up and then smelting a Raw Gold.
            MachineTestSupport.check(furnace.getInventory().getStackInSlot(5).is(Items.GOLD_INGOT),
                    "The kiln should smelt Raw Gold: " + state.key());
        });
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 600)
    public static void alloyFurnaceShowsItsGearHoppersAndMelt(GameTestHelper helper) {
        var furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.TITANIUM).get(),
                AlloyFurnaceBlockEntity.class);
        // Gear slots are 0 core, 1 crucible, 2 cell and 3 servo. They are filled out of order, but
        // only the slot index matters for the check at 185.
        var gear = furnace.getGearInventory();
        gear.setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        gear.setStackInSlot(1, new ItemStack(ModItems.alloyCrucible(AlloyCrucibleMaterial.TITANIUM).get()));
        gear.setStackInSlot(3, new ItemStack(ModItems.servo(ServoMaterial.STEEL).get()));
        gear.setStackInSlot(2, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));
        var process = furnace.getProcessInventory();
        // Process slots 0 and 1 are the alloy inputs and slot 2 takes Charcoal. Hopper 3 gets
        // nothing, so it must read as Items.AIR.
        process.setStackInSlot(0, new ItemStack(Items.COPPER_INGOT, 12));
        process.setStackInSlot(1, new ItemStack(item("tin_ingot"), 4));
        process.setStackInSlot(2, new ItemStack(Items.CHARCOAL, 4));
        MachineTestSupport.powerEachTick(helper, furnace.getEnergyStorage(null));

        helper.succeedWhen(() -> {
            AlloyFurnaceVisualState state = furnace.currentVisualState();
            MachineTestSupport.check(state.heatCore().equals("titanium") && state.crucible().equals("titanium")
                            && state.servo().equals("steel") && state.cell().equals("iron"),
                    "Wrong parts shown: " + state.key());
            // The message ties the hopper count to the crucible: with a Titanium Crucible the
            // state must report four.
            MachineTestSupport.check(state.hoppers() == 4,
                    "A Titanium Crucible feeds four hoppers: " + state.key());
            MachineTestSupport.check(state.input(0) == Items.COPPER_INGOT
                            && state.input(1) == item("tin_ingot") && state.input(3) == Items.AIR,
                    "Each hopper should show its own input: " + state.key());
            MachineTestSupport.check(state.target() > 0 && state.heat() > 400,
                    "The crucible should warm toward its target: " + state.key());
            // melt() is a fraction; above 0.2 means the charge has been melting for some time, not
            // just started.
            MachineTestSupport.check(state.working() && state.melt() > 0.2F,
                    "The charge should be melting: " + state.key());
            MachineTestSupport.check(state.nitrogen() == 0.0F && !state.atmosphere(),
                    "An empty Nitrogen tank should show empty and unlit: " + state.key());
            MachineTestSupport.check(AlloyFurnaceVisualState.load(state.save()).key().equals(state.key()),
                    "The visual state should survive syncing: " + state.key());
        });
    }

    /**
     * Uses the default timeout because this test checks once, after a fixed delay, instead of
     * polling.
     */
    @GameTest(template = "gametest_empty")
    public static void bareAlloyFurnaceShowsAnEmptyWell(GameTestHelper helper) {
        var furnace = MachineTestSupport.place(helper, MACHINE,
                ModBlocks.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.BRONZE).get(),
                AlloyFurnaceBlockEntity.class);
        furnace.getProcessInventory().setStackInSlot(0, new ItemStack(Items.COPPER_INGOT, 4));
        // After 10 ticks the checks run a single time. A failure throws and fails the test,
        // otherwise succeed() ends it.
        helper.runAfterDelay(10, () -> {
            AlloyFurnaceVisualState state = furnace.currentVisualState();
            MachineTestSupport.check(state.heatCore().isEmpty() && state.crucible().isEmpty()
                            && state.servo().isEmpty() && state.cell().isEmpty(),
                    "A bare furnace has no parts to show: " + state.key());
            // Without a heat core, maxHeat is 0 and the furnace cannot work. Without a cell,
            // charge is below zero.
            MachineTestSupport.check(!state.working() && state.maxHeat() == 0 && state.charge() < 0.0F,
                    "A bare furnace shows no heat or charge: " + state.key());
            MachineTestSupport.check(state.input(0) == Items.COPPER_INGOT,
                    "The hopper should still show its item: " + state.key());
            helper.succeed();
        });
    }

    /**
     * Looks up mod items that have no field in ModItems by their id in the "cyvazo" namespace when
     * the test runs.
     */
    private static net.minecraft.world.item.Item item(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cyvazo", path));
    }
}
