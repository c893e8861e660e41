/*
 * Game tests for the Solid Fuel Burner and its parts. Each test places burners in the
 * "gametest_empty" structure, fits them through the burner helper (Heat Core in gear slot 0,
 * battery cell in slot 1, fuel part in slot 2) and loads fuel. It then advances time in one of two
 * ways: the world's own ticks via runAfterDelay or startSequence, or exact synchronous ticks
 * through the tick helper. The checks read the visual state, MachineInfoSnapshot, menu values,
 * item and fluid handlers and dropped item entities. Tests that change the global or per-stage
 * generation multipliers restore the old values in a finally block, because those config values
 * are shared by every test.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;
import static com.cyvazo.gametest.MachineTestSupport.place;

import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.blockentity.ComponentRecyclerBlockEntity;
import com.cyvazo.content.blockentity.MachineInfoSnapshot;
import com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity;
import com.cyvazo.content.blockentity.SolidFuelBurnerVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.FuelBoxMaterial;
import com.cyvazo.content.energy.FuelTankMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.energy.SolidFuelBurnerChassis;
import com.cyvazo.content.energy.SolidFuelBurnerStoke;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.FuelTankContents;
import com.cyvazo.content.item.TankContents;
import com.cyvazo.content.machine.CompressorTankMaterial;
import com.cyvazo.content.menu.SolidFuelBurnerMenu;
import com.cyvazo.content.recycling.ComponentRecyclerChassis;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class SolidFuelBurnerGameTests {
    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private SolidFuelBurnerGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void burnerShowsItsGearFuelAndFire(GameTestHelper helper) {
        // A Copper chassis, core and box with 32 Coal and an empty Iron cell; after 10 world ticks
        // the first Coal is burning.
        SolidFuelBurnerBlockEntity burner = burner(helper, new BlockPos(2, 1, 2), SolidFuelBurnerChassis.COPPER,
                HeatCoreMaterial.COPPER, FuelBoxMaterial.COPPER, new ItemStack(Items.COAL, 32));
        helper.runAfterDelay(10L, () -> {
            SolidFuelBurnerVisualState state = burner.currentVisualState();
            check(state.burning(), "The burner should be burning: " + state);
            check(state.heatCore().equals("copper") && state.fuelBox().equals("copper"),
                    "Wrong parts shown: " + state);
            check(state.bins() == 1, "A Copper Fuel Box has one bin: " + state);
            // fuel0 is the bin's count over 64. Here 31 of the 32 Coal stay after one goes into
            // the firebox, so 31/64 = 0.484375. That value is an exact binary fraction, so == on
            // floats is reliable here.
            check(state.fuel0() == 31f / 64f, "One of 32 Coal should have gone into the firebox: " + state);
            int tint = state.fuelTint0();
            // Unpacks red, green and blue from the packed RGB tint and needs each channel below 64
            // of 255 for Coal to count as dark.
            check((tint >> 16 & 0xFF) < 64 && (tint >> 8 & 0xFF) < 64 && (tint & 0xFF) < 64,
                    "Coal should look dark: " + state);
            check(state.burn() > 0f && state.burn() <= 1f, "The current Coal should be part burned: " + state);
            check(state.rate() > 0f, "A burning burner shows its rate: " + state);
            check(state.charge() > 0f && state.charge() < 1f, "The cell should be filling: " + state);
            // Round-trips the state through save and load, the same path used to sync it to
            // clients, and expects an equal record back.
            check(SolidFuelBurnerVisualState.load(state.save()).equals(state),
                    "The visual state should survive syncing: " + state);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty")
    public static void strongerHeatCoreBurnsHotter(GameTestHelper helper) {
        // Two otherwise identical burners; only the Heat Core differs.
        SolidFuelBurnerBlockEntity iron = burner(helper, new BlockPos(1, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.IRON, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        // Both burners share a chassis, box and Coal count, so any difference in rate or burn
        // after the same 10 ticks comes from the Heat Core.
        SolidFuelBurnerBlockEntity steel = burner(helper, new BlockPos(3, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        helper.runAfterDelay(10L, () -> {
            SolidFuelBurnerVisualState slow = iron.currentVisualState();
            SolidFuelBurnerVisualState fast = steel.currentVisualState();
            check(slow.burning() && fast.burning(), "Both burners should burn: " + slow + ", " + fast);
            check(fast.rate() > slow.rate() * 2f,
                    "A Steel Heat Core should burn much hotter than Iron: " + fast.rate() + " vs " + slow.rate());
            // After equal time, the faster core's burn fraction has to read lower than the slower
            // core's.
            check(fast.burn() < slow.burn(),
                    "A Steel Heat Core should spend its Coal faster: " + fast.burn() + " vs " + slow.burn());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty")
    public static void governedBurnerBanksItsFire(GameTestHelper helper) {
        SolidFuelBurnerBlockEntity burner = burner(helper, new BlockPos(2, 1, 2), SolidFuelBurnerChassis.ALLOY,
                HeatCoreMaterial.IRON, FuelBoxMaterial.BRONZE, new ItemStack(Items.COAL, 8));
        // A one-element array lets the sequence lambdas write a value in one step and read it in a
        // later one, since captured locals must be effectively final.
        float[] banked = new float[1];
        // The steps run 5, then 5 more, then 20 more world ticks apart, so the fire is seen before
        // the cell is full, just after it fills and well after.
        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    check(burner.currentVisualState().burning(),
                            "The burner should be burning before the cell fills");
                    // Swap in a full cell; the governor should bank the running fire.
                    ItemStack full = new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get());
                    // setEnergy takes the stack, the energy and the capacity, so passing capacity
                    // twice makes the cell full.
                    int capacity = BatteryCellItem.energyCapacity(full);
                    BatteryCellItem.setEnergy(full, capacity, capacity);
                    // Putting the full cell in gear slot 1 swaps out the cell that was charging.
                    burner.getGearInventory().setStackInSlot(1, full);
                })
                .thenExecuteAfter(5, () -> {
                    SolidFuelBurnerVisualState state = burner.currentVisualState();
                    // Banked means not burning while burn stays above zero: the part-burned Coal
                    // is kept, not thrown away.
                    check(!state.burning() && state.burn() > 0f,
                            "A governed burner should bank its fire: " + state);
                    check(state.charge() == 1f && state.chargeSegments() == 8, "The meter should read full: " + state);
                    banked[0] = state.burn();
                })
                .thenExecuteAfter(20, () -> {
                    SolidFuelBurnerVisualState state = burner.currentVisualState();
                    // Exact float equality shows that no burn progress passed in the 20 banked
                    // ticks.
                    check(state.burn() == banked[0],
                            "A banked fire should keep its burn: " + state.burn() + " vs " + banked[0]);
                    // 8 Coal minus the one already in the firebox leaves 7, which reads as 7/64.
                    check(state.fuel0() == 7f / 64f, "A banked fire should take no more Coal: " + state);
                })
                .thenSucceed();
    }

    @GameTest(template = "gametest_empty")
    public static void twoSlotFuelBoxShowsBothBins(GameTestHelper helper) {
        // Placed without the burner helper, so gear slot 1 has no battery cell. Everything the
        // test checks about a dark meter and no fire follows from that empty slot.
        SolidFuelBurnerBlockEntity burner = place(helper, new BlockPos(2, 1, 2),
                ModBlocks.solidFuelBurner(SolidFuelBurnerChassis.ALLOY).get(), SolidFuelBurnerBlockEntity.class);
        burner.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.BRONZE).get()));
        // A Bronze box gives two bins, which are fuel slots 0 and 1 below.
        burner.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.fuelBox(FuelBoxMaterial.BRONZE).get()));
        burner.getFuelInventory().setStackInSlot(0, new ItemStack(Items.COAL, 16));
        burner.getFuelInventory().setStackInSlot(1, new ItemStack(Items.OAK_PLANKS, 64));
        helper.runAfterDelay(2L, () -> {
            SolidFuelBurnerVisualState state = burner.currentVisualState();
            check(state.bins() == 2 && state.fuelBox().equals("bronze") && state.heatCore().equals("bronze"),
                    "Wrong parts shown: " + state);
            // 16 Coal reads 16/64 = 0.25 and 64 planks reads 64/64 = 1, both exact floats.
            check(state.fuel0() == 0.25f && state.fuel1() == 1f,
                    "Each bin should show its own fuel: " + state);
            // The planks tint is expected to be the block's default map colour value.
            check(state.fuelTint1() == Blocks.OAK_PLANKS.defaultMapColor().col,
                    "Planks should look like planks: " + state);
            // No cell: the meter should be dark, not full.
            check(state.charge() < 0f && state.chargeSegments() == 0, "Without a cell the meter should be dark: " + state);
            // With no cell, nothing burns and no burn progress has started, so burn is exactly 0.
            check(!state.burning() && state.burn() == 0f, "Without a cell nothing burns: " + state);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty")
    public static void lowStokeTradesRateForFuel(GameTestHelper helper) {
        // Two otherwise identical burners; only the stoke differs.
        SolidFuelBurnerBlockEntity rated = burner(helper, new BlockPos(1, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        // Identical to the rated burner until its stoke is set to the minimum, 25, before any
        // world tick runs.
        SolidFuelBurnerBlockEntity banked = burner(helper, new BlockPos(3, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        banked.setStoke(25);
        helper.runAfterDelay(10L, () -> {
            MachineInfoSnapshot full = rated.machineInfo();
            MachineInfoSnapshot low = banked.machineInfo();
            // The low-stoke rate has to equal what SolidFuelBurnerStoke.generation gives for the
            // full rate at stoke 25.
            check(low.energyRate() == SolidFuelBurnerStoke.generation((int) full.energyRate(), 25),
                    "Minimum stoke should run at a quarter of " + full.energyRate() + " FE/t, ran at "
                            + low.energyRate());
            // fuelMax times energyRate is the FE one Coal yields, so the ratio compares FE per
            // Coal at stoke 25 against stoke 100. For example, if the rate is a quarter, each Coal
            // must last 4.8 times as many ticks to reach the expected 1.2.
            double ratio = ((double) low.fuelMax() * low.energyRate())
                    / ((double) full.fuelMax() * full.energyRate());
            check(Math.abs(ratio - 1.2D) < 0.02,
                    "Minimum stoke should get 20% more FE per Coal, got x" + ratio);
            // The fire's drawn rate also has to be smaller, not just the FE output.
            check(banked.currentVisualState().rate() < rated.currentVisualState().rate(),
                    "A low stoke should burn with a smaller fire");
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty")
    public static void generationMultiplierScalesFePerCoal(GameTestHelper helper) {
        // Two otherwise identical burners; one is read with a 2x global multiplier.
        SolidFuelBurnerBlockEntity plain = burner(helper, new BlockPos(1, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        SolidFuelBurnerBlockEntity scaled = burner(helper, new BlockPos(3, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        // The shared config value is saved first so the finally block can put it back for other
        // tests.
        double previous = CyvaZoConfig.ENERGY_GENERATION_MULTIPLIER.get();
        MachineInfoSnapshot base;
        MachineInfoSnapshot doubled;
        // The burners are ticked by hand inside the try, so each multiplier is in force for
        // exactly the tick that reads it. If anything throws, finally restores the config and the
        // checks below never run, which is why base and doubled are surely assigned when they are
        // used.
        try {
            CyvaZoConfig.ENERGY_GENERATION_MULTIPLIER.set(1.0D);
            // One synchronous tick is enough to light the first Coal and give energyRate a value.
            tick(helper, plain);
            base = plain.machineInfo();
            CyvaZoConfig.ENERGY_GENERATION_MULTIPLIER.set(2.0D);
            tick(helper, scaled);
            doubled = scaled.machineInfo();
        } finally {
            CyvaZoConfig.ENERGY_GENERATION_MULTIPLIER.set(previous);
        }
        // Guards the comparisons below, because zero doubled is still zero and would pass the next
        // check.
        check(base.energyRate() > 0L, "The plain burner should be burning");
        check(doubled.energyRate() == 2L * base.energyRate(),
                "A 2x multiplier should double " + base.energyRate() + " FE/t, ran at " + doubled.energyRate());
        // Only the rate changes: each Coal burns for the same number of ticks.
        check(doubled.fuelMax() == base.fuelMax(),
                "Coal should burn for " + base.fuelMax() + " ticks at any multiplier, burned for " + doubled.fuelMax());
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void stageMultiplierFollowsTheHeatCore(GameTestHelper helper) {
        // Same chassis, same Coal; only the Heat Core differs.
        SolidFuelBurnerBlockEntity plainSteel = burner(helper, new BlockPos(1, 1, 1), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        SolidFuelBurnerBlockEntity scaledSteel = burner(helper, new BlockPos(3, 1, 1), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        SolidFuelBurnerBlockEntity plainCopper = burner(helper, new BlockPos(1, 1, 3), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.COPPER, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        SolidFuelBurnerBlockEntity scaledCopper = burner(helper, new BlockPos(3, 1, 3), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.COPPER, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));

        double previousGlobal = CyvaZoConfig.ENERGY_GENERATION_MULTIPLIER.get();
        // Index 3 of the per-stage list is the value the test names Stage 4.
        ModConfigSpec.DoubleValue stageFour = CyvaZoConfig.ENERGY_STAGE_GENERATION_MULTIPLIERS.get(3);
        double previousStageFour = stageFour.get();
        MachineInfoSnapshot steelBase;
        MachineInfoSnapshot copperBase;
        MachineInfoSnapshot steelScaled;
        MachineInfoSnapshot copperScaled;
        double steelShown;
        double copperShown;
        // Both the world ticks and the menu reads stay inside the try, because the menu packs its
        // multiplier from the config at the moment it is read. Reading it after the finally would
        // see the restored values.
        try {
            CyvaZoConfig.ENERGY_GENERATION_MULTIPLIER.set(1.0D);
            // Setting Stage 4 to 1 as well means the plain burners run with no multiplier at all,
            // giving a clean baseline.
            stageFour.set(1.0D);
            tick(helper, plainSteel);
            tick(helper, plainCopper);
            steelBase = plainSteel.machineInfo();
            copperBase = plainCopper.machineInfo();

            CyvaZoConfig.ENERGY_GENERATION_MULTIPLIER.set(2.0D);
            stageFour.set(3.0D);
            tick(helper, scaledSteel);
            tick(helper, scaledCopper);
            steelScaled = scaledSteel.machineInfo();
            copperScaled = scaledCopper.machineInfo();

            // The Stats tab reads the multiplier the menu packs.
            Inventory inventory = helper.makeMockPlayer(GameType.SURVIVAL).getInventory();
            // Window id 0 and a mock survival player's inventory are enough to build the menu on
            // the burner's own menu data.
            steelShown = new SolidFuelBurnerMenu(0, inventory, scaledSteel,
                    scaledSteel.getMenuData()).packGenerationMultiplier();
            copperShown = new SolidFuelBurnerMenu(0, inventory, scaledCopper,
                    scaledCopper.getMenuData()).packGenerationMultiplier();
        } finally {
            CyvaZoConfig.ENERGY_GENERATION_MULTIPLIER.set(previousGlobal);
            stageFour.set(previousStageFour);
        }

        check(steelBase.energyRate() > 0L && copperBase.energyRate() > 0L,
                "Both plain burners should be burning");
        // 2x global x 3x Stage 4 = 6x for the Steel Heat Core, 2x for the Copper one.
        check(steelScaled.energyRate() == 6L * steelBase.energyRate(),
                "2x global and 3x Stage 4 should make " + steelBase.energyRate()
                        + " FE/t six times as much, ran at " + steelScaled.energyRate());
        check(copperScaled.energyRate() == 2L * copperBase.energyRate(),
                "A Copper Heat Core should get only the 2x global, " + copperBase.energyRate()
                        + " FE/t ran at " + copperScaled.energyRate());
        // The packed multiplier is compared with a small tolerance, so a packed value off by
        // rounding still passes.
        check(Math.abs(steelShown - 6D) < 0.001D,
                "The Stats tab should name a 6x pack setting for the Steel Heat Core, got " + steelShown);
        check(Math.abs(copperShown - 2D) < 0.001D,
                "The Stats tab should name a 2x pack setting for the Copper Heat Core, got " + copperShown);
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void stokeChangeKeepsTheBurningItemsShare(GameTestHelper helper) {
        SolidFuelBurnerBlockEntity burner = burner(helper, new BlockPos(2, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        // 40 world ticks puts the first Coal part way through its burn before the stoke changes.
        helper.runAfterDelay(40L, () -> {
            MachineInfoSnapshot before = burner.machineInfo();
            burner.setStoke(50);
            MachineInfoSnapshot after = burner.machineInfo();
            // fuel over fuelMax is the share of the current item still left. Re-rating to stoke 50
            // changes fuelMax and fuel together, so this share has to stay within 0.01.
            double shareBefore = (double) before.fuel() / before.fuelMax();
            double shareAfter = (double) after.fuel() / after.fuelMax();
            // The burned share of the item survives the re-rating; only its worth changes.
            check(Math.abs(shareBefore - shareAfter) < 0.01D,
                    "The burned share should stay put: " + shareBefore + " vs " + shareAfter);
            // Remaining ticks times FE per tick is the FE still left in the item before and after
            // the change.
            double left = before.fuel() * (double) before.energyRate();
            double revalued = after.fuel() * (double) after.energyRate();
            // fuelEconomy(50) scales what is left, so the remaining Coal is worth more or less FE
            // but keeps its share.
            double expected = left * SolidFuelBurnerStoke.fuelEconomy(50);
            // The tolerance is two ticks at the old rate, to allow for rounding whole ticks when
            // the item is re-rated.
            check(Math.abs(revalued - expected) <= 2D * before.energyRate(),
                    "The rest of the Coal should be worth " + expected + " FE, was " + revalued);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty")
    public static void quickFeedEasesTheFireAsTheCellFills(GameTestHelper helper) {
        // A Copper chassis or a Copper Fuel Box brings Quick Feed; the Steel burner with an Iron box has none.
        SolidFuelBurnerBlockEntity copper = burner(helper, new BlockPos(1, 1, 2), SolidFuelBurnerChassis.COPPER,
                HeatCoreMaterial.IRON, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));
        SolidFuelBurnerBlockEntity steel = burner(helper, new BlockPos(3, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.IRON, FuelBoxMaterial.IRON, new ItemStack(Items.COAL, 8));

        // Below half full the fire keeps the set stoke.
        fillCell(copper, 0.40D);
        // followDemand is called directly, without waiting for a tick, so the running stoke
        // reflects exactly the charge just set.
        copper.followDemand();
        check(copper.runningStoke() == 100,
                "Below half full, Quick Feed should keep the set stoke, ran at " + copper.runningStoke());

        // Past half full the fire eases linearly; the gauge keeps what the player chose.
        fillCell(copper, 0.80D);
        copper.followDemand();
        check(copper.stoke() == 100, "Quick Feed should leave the gauge alone, was " + copper.stoke());
        // Past half charge the stoke falls in a straight line from 100 at 50% to 25 at 100%. At
        // 80% that is 0.3 / 0.5 = 0.6 of the 75-point drop, so 100 − 45 = 55.
        check(copper.runningStoke() == 55,
                "At 80% full, Quick Feed should run at 55%, ran at " + copper.runningStoke());
        // The visual state shows the running stoke, not the gauge.
        check(copper.currentVisualState().stoke() == 55, "The draught slots should show the running stoke");

        // A full cell banks the fire to the lowest stoke.
        fillCell(copper, 1.0D);
        copper.followDemand();
        check(copper.runningStoke() == 25,
                "A full cell should bank the fire to the minimum, ran at " + copper.runningStoke());

        // The gauge is still the ceiling.
        fillCell(copper, 0.60D);
        // At 60% the line would give 100 − 0.2 / 0.5 × 75 = 70, but the gauge of 40 caps it. No
        // followDemand call comes first, so this relies on setStoke applying the cap itself.
        copper.setStoke(40);
        check(copper.runningStoke() == 40,
                "The gauge should cap Quick Feed at 40%, ran at " + copper.runningStoke());

        // Without Quick Feed the fire stays on the set stoke at any charge.
        fillCell(steel, 0.80D);
        steel.followDemand();
        check(steel.runningStoke() == 100,
                "A burner without Quick Feed should run at its set stoke, ran at " + steel.runningStoke());

        // A Copper Fuel Box brings Quick Feed; the Iron one is put back afterwards.
        steel.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.fuelBox(FuelBoxMaterial.COPPER).get()));
        steel.followDemand();
        check(steel.runningStoke() == 55,
                "A Copper Fuel Box should bring Quick Feed, ran at " + steel.runningStoke());
        // The Iron box goes back before the delayed check, so steel should read 100 again by then.
        steel.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.fuelBox(FuelBoxMaterial.IRON).get()));

        // Reset the gauge, then let the burner tick while its fire eases.
        copper.setStoke(100);
        // Gauge back to 100 and charge back to 80% before the world ticks take over.
        fillCell(copper, 0.80D);
        // During the 21 world ticks the burner keeps charging its cell. The bounds only require
        // the running stoke to stay under 60 and above the full-bank minimum of 25.
        helper.runAfterDelay(21L, () -> {
            int running = copper.runningStoke();
            check(running < 60 && running > 25,
                    "A ticking Copper burner should ease its fire, ran at " + running);
            MachineInfoSnapshot info = copper.machineInfo();
            Inventory inventory = helper.makeMockPlayer(GameType.SURVIVAL).getInventory();
            // The menu built on the burner's data has to report both the running stoke and the
            // gauge.
            SolidFuelBurnerMenu menu = new SolidFuelBurnerMenu(0, inventory, copper, copper.getMenuData());
            check(menu.runningStoke() == running && menu.stoke() == 100, "The gauge should show both stokes");
            // Live FE/t has to equal the menu's rated generation run through
            // SolidFuelBurnerStoke.generation at the running stoke.
            check(info.energyRate() == SolidFuelBurnerStoke.generation(menu.ratedGeneration(), running),
                    "FE/t should follow the running stoke " + running + ", was " + info.energyRate());
            check(steel.runningStoke() == 100, "The Iron Fuel Box should end Quick Feed, ran at "
                    + steel.runningStoke());
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty")
    public static void stokeClampsAndSaves(GameTestHelper helper) {
        // A Crude burner with no gear fitted, because only the stoke value is under test.
        SolidFuelBurnerBlockEntity burner = place(helper, new BlockPos(1, 1, 2),
                ModBlocks.solidFuelBurner(SolidFuelBurnerChassis.CRUDE).get(), SolidFuelBurnerBlockEntity.class);
        check(burner.stoke() == 100, "A new burner should start at the rated stoke");
        burner.setStoke(5);
        // Requests below the range snap to 25 and requests above it snap to 100.
        check(burner.stoke() == 25,
                "Stoke should clamp to its minimum, was " + burner.stoke());
        burner.setStoke(500);
        check(burner.stoke() == 100,
                "Stoke should clamp to its maximum, was " + burner.stoke());
        burner.setStoke(60);
        check(burner.currentVisualState().stoke() == 60, "The world view should show the stoke");
        // saveWithoutMetadata gives the data tag, and loadWithComponents reads it into a second
        // burner of the same chassis, so the stoke has to survive that round trip.
        CompoundTag saved = burner.saveWithoutMetadata(helper.getLevel().registryAccess());
        SolidFuelBurnerBlockEntity copy = place(helper, new BlockPos(3, 1, 2),
                ModBlocks.solidFuelBurner(SolidFuelBurnerChassis.CRUDE).get(), SolidFuelBurnerBlockEntity.class);
        copy.loadWithComponents(saved, helper.getLevel().registryAccess());
        check(copy.stoke() == 60, "Stoke should survive a save, was " + copy.stoke());
        helper.succeed();
    }

    /** Sets the stored charge as a fraction of what the installed cell holds. */
    private static void fillCell(SolidFuelBurnerBlockEntity burner, double fill) {
        // Reads the cell in gear slot 1 and writes a rounded share of its own capacity. For
        // example, a capacity of 1,000 at 0.4 gives 400, 0 empties the cell and 1 fills it.
        ItemStack cell = burner.getGearInventory().getStackInSlot(1);
        int capacity = BatteryCellItem.energyCapacity(cell);
        BatteryCellItem.setEnergy(cell, (int) Math.round(capacity * fill), capacity);
    }

    private static void tick(GameTestHelper helper, SolidFuelBurnerBlockEntity burner) {
        // Calls the static server tick directly with the burner's level, position and state.
        // Because the calls run inside the test method, each call is exactly one tick, with no
        // world ticks mixed in.
        SolidFuelBurnerBlockEntity.serverTick(helper.getLevel(), burner.getBlockPos(), burner.getBlockState(), burner);
    }

    @GameTest(template = "gametest_empty")
    public static void fuelTankBurnsLavaInLots(GameTestHelper helper) {
        SolidFuelBurnerBlockEntity burner = fluidBurner(helper, new BlockPos(2, 1, 2), SolidFuelBurnerChassis.ALLOY,
                HeatCoreMaterial.BRONZE, FuelTankMaterial.BRONZE);

        // With a Fuel Tank fitted, the automation handler exposes a single container slot instead
        // of the fuel bins.
        check(burner.getItemHandler(null).getSlots() == 1, "A tank swaps the fuel slots for one container slot");
        check(burner.getItemHandler(null).insertItem(0, new ItemStack(Items.LAVA_BUCKET), false).isEmpty(),
                "Automation should insert a Lava Bucket");
        // A full bucket cannot come back out while it holds lava; an empty one can.
        check(burner.getItemHandler(null).extractItem(0, 1, true).isEmpty(),
                "Automation should not take back a full bucket");

        // One tick drains the bucket's lava into the tank and draws the first lot from it.
        tick(helper, burner);
        check(burner.getFluidContainerInventory().getStackInSlot(0).is(Items.BUCKET),
                "The bucket should be empty after it drains");
        check(!burner.getItemHandler(null).extractItem(0, 1, false).isEmpty(),
                "Automation should take the empty bucket");
        // A 1,000 mB bucket minus a 100 mB lot leaves 900 mB.
        check(tankAmount(burner) == 900, "The first lot should leave the tank: " + tankAmount(burner));

        SolidFuelBurnerVisualState state = burner.currentVisualState();
        // A tank replaces the bins, so bins reads 0 and the box name is the empty string.
        check(state.bins() == 0 && state.fuelTank().equals("bronze") && state.fuelBox().isEmpty(),
                "Wrong part shown: " + state);
        // The sight glass fill is the 900 mB left over the Bronze tank's capacity, so 0.225 holds
        // only if that capacity is 4,000 mB.
        check(state.tankFill() == 0.225f && state.tankFluid().equals("minecraft:lava"),
                "Wrong sight glass: " + state);
        check(SolidFuelBurnerVisualState.load(state.save()).equals(state),
                "The visual state should survive syncing: " + state);

        // 155 more synchronous ticks; the tank must still read 900, so the lot drawn earlier is
        // still burning and no new lot has been taken.
        for (int i = 0; i < 155; i++) {
            tick(helper, burner);
        }
        check(tankAmount(burner) == 900, "The first lot should still be burning: " + tankAmount(burner));
        check(cellEnergy(burner) == 9984, "A lot should make FE at the core's rate: " + cellEnergy(burner));

        // Empty the cell so the next lot starts.
        fillCell(burner, 0f);
        tick(helper, burner);
        tick(helper, burner);
        check(tankAmount(burner) == 800, "The next lot should start: " + tankAmount(burner));
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void fuelTankBurnsItsLastPartialLot(GameTestHelper helper) {
        SolidFuelBurnerBlockEntity burner = fluidBurner(helper, new BlockPos(2, 1, 2), SolidFuelBurnerChassis.ALLOY,
                HeatCoreMaterial.BRONZE, FuelTankMaterial.BRONZE);
        // 25 mB is less than a full 100 mB lot, so this checks that the remainder still burns.
        fill(burner, new FluidStack(Fluids.LAVA, 25));
        for (int i = 0; i < 40; i++) {
            tick(helper, burner);
        }
        check(tankAmount(burner) == 0, "The last 25 mB should burn: " + tankAmount(burner));
        // The expected total is 25 mB × 100 FE per mB = 2,500 FE.
        check(cellEnergy(burner) == 2500, "25 mB of lava holds 2,500 FE: " + cellEnergy(burner));
        // Any work state other than RUNNING passes.
        check(burner.machineInfo().state() != MachineInfoSnapshot.WorkState.RUNNING,
                "An empty tank should stop the burner");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void fuelPartsTakeOnlyTheirOwnFuel(GameTestHelper helper) {
        // A Fuel Tank takes liquid fuel only.
        SolidFuelBurnerBlockEntity tank = fluidBurner(helper, new BlockPos(1, 1, 2),
                SolidFuelBurnerChassis.STEEL, HeatCoreMaterial.STEEL, FuelTankMaterial.STEEL);
        // Each fill uses EXECUTE and returns the amount accepted, so 0 means refused.
        check(fill(tank, new FluidStack(Fluids.WATER, 1000)) == 0, "Water is not a fuel");
        check(fill(tank, new FluidStack(ModFluids.METHANE_SOURCE.get(), 1000)) == 0,
                "A Fuel Tank should refuse a gas");
        check(fill(tank, new FluidStack(Fluids.LAVA, 1000)) == 1000, "A Fuel Tank should take lava");
        // The tank already holds 1,000 mB, so only 7,000 of the 9,000 fit into 8,000 mB.
        check(fill(tank, new FluidStack(Fluids.LAVA, 9000)) == 7000,
                "An 8,000 mB tank should fill to its capacity");

        // A Gas Jet takes only a gas.
        SolidFuelBurnerBlockEntity jet = fluidBurner(helper, new BlockPos(3, 1, 2),
                SolidFuelBurnerChassis.STEEL, HeatCoreMaterial.STEEL, FuelTankMaterial.GAS_JET);
        check(fill(jet, new FluidStack(Fluids.LAVA, 1000)) == 0, "A Gas Jet should refuse a liquid");
        check(fill(jet, new FluidStack(ModFluids.METHANE_SOURCE.get(), 1000)) == 1000,
                "A Gas Jet should take Methane");

        // The tier rule still holds: lava is Tier 3, above a Copper Heat Core.
        SolidFuelBurnerBlockEntity weakCore = fluidBurner(helper, new BlockPos(1, 1, 4),
                SolidFuelBurnerChassis.STEEL, HeatCoreMaterial.COPPER, FuelTankMaterial.STEEL);
        // The fuel tier is checked against the Heat Core, so the same Steel tank refuses lava with
        // a Copper core.
        check(fill(weakCore, new FluidStack(Fluids.LAVA, 1000)) == 0,
                "Lava is Tier 3, above a Copper Heat Core");

        // A Fuel Box burns only items and has no fluid face at all.
        SolidFuelBurnerBlockEntity box = burner(helper, new BlockPos(3, 1, 4), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.STEEL, ItemStack.EMPTY);
        // With a Fuel Box fitted, the fluid handler for a null side is null, not an empty handler.
        check(box.getFluidHandler(null) == null, "A Fuel Box exposes no fluid input");
        check(!box.isAcceptedFuel(new ItemStack(Items.LAVA_BUCKET)),
                "A Fuel Box should still refuse a Lava Bucket");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void swappingTheFuelPartLosesNothing(GameTestHelper helper) {
        SolidFuelBurnerBlockEntity burner = burner(helper, new BlockPos(2, 1, 2), SolidFuelBurnerChassis.STEEL,
                HeatCoreMaterial.STEEL, FuelBoxMaterial.STEEL, new ItemStack(Items.COAL, 8));
        // Keeps the original box stack so it can be refitted later in the test.
        ItemStack box = burner.getGearInventory().getStackInSlot(2);
        // Swapping the box for a tank moves the Coal out of the fuel slot, which is no longer
        // exposed.
        burner.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.fuelTank(FuelTankMaterial.STEEL).get()));

        // Hidden Coal leaves with the box, where the player can reach it.
        check(fill(burner, new FluidStack(Fluids.LAVA, 2000)) == 2000, "The tank should take lava");
        check(burner.getFuelInventory().getStackInSlot(0).isEmpty(), "The Coal should leave its hidden slot");
        // All 8 Coal have to turn up as item entities near the burner, counted across however many
        // stacks were dropped.
        check(droppedCount(helper, burner, Items.COAL) == 8, "The Coal should drop where the player can reach it");

        // A lava bucket sits in the hidden container slot until the part is removed.
        ItemStack tank = burner.getGearInventory().getStackInSlot(2);
        // No tick runs after the insert, so the bucket stays full in the container slot and the
        // tank stays at 2,000 mB.
        check(burner.getItemHandler(null).insertItem(0, new ItemStack(Items.LAVA_BUCKET), false).isEmpty(),
                "The tank should take a Lava Bucket");

        burner.getGearInventory().setStackInSlot(2, box);
        // The removed tank stack keeps its 2,000 mB in FuelTankContents.
        check(FuelTankContents.fluid(tank).getAmount() == 2000, "The removed tank should keep its lava");
        check(burner.getFluidContainerInventory().getStackInSlot(0).isEmpty(),
                "The bucket should leave the hidden container slot");
        check(droppedCount(helper, burner, Items.LAVA_BUCKET) == 1,
                "The bucket should drop where the player can reach it");
        // Refitting the same tank stack brings back its stored lava.
        burner.getGearInventory().setStackInSlot(2, tank);
        check(tankAmount(burner) == 2000, "The reinstalled tank should still hold its lava");

        // Purging drains the installed part's tank.
        check(burner.purgeFluid(0, 1000).success(), "Purging should work on the part's tank");
        check(tankAmount(burner) == 1000, "Purging should remove 1,000 mB");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void containerSlotTakesOnlyFuelAndNeverJams(GameTestHelper helper) {
        SolidFuelBurnerBlockEntity burner = fluidBurner(helper, new BlockPos(2, 1, 2),
                SolidFuelBurnerChassis.STEEL, HeatCoreMaterial.STEEL, FuelTankMaterial.STEEL);

        // A refused insert hands the whole stack back, so the returned stack being the same item
        // means it was refused.
        check(burner.getItemHandler(null).insertItem(0, new ItemStack(Items.WATER_BUCKET), false)
                        .is(Items.WATER_BUCKET),
                "A Water Bucket should stay out");
        check(burner.getItemHandler(null).insertItem(0, new ItemStack(Items.BUCKET), false).is(Items.BUCKET),
                "An empty bucket should stay out");

        // A bucket that cannot drain yet waits in the slot.
        fill(burner, new FluidStack(Fluids.LAVA, 8000));
        check(burner.getItemHandler(null).insertItem(0, new ItemStack(Items.LAVA_BUCKET), false).isEmpty(),
                "A Lava Bucket should wait for room");
        // A simulated extract comes back empty while the bucket is still burnable fuel that is
        // waiting for room.
        check(burner.getItemHandler(null).extractItem(0, 1, true).isEmpty(), "A bucket waiting for room should stay");

        // Once the Heat Core can no longer burn lava, the bucket can be taken back.
        burner.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.COPPER).get()));
        check(burner.getItemHandler(null).extractItem(0, 1, true).is(Items.LAVA_BUCKET),
                "A weaker Heat Core should let automation take the bucket back");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void recyclerRefusesPartsHoldingFluid(GameTestHelper helper) {
        ComponentRecyclerBlockEntity recycler = place(helper, new BlockPos(2, 1, 2),
                ModBlocks.componentRecycler(ComponentRecyclerChassis.STEEL).get(),
                ComponentRecyclerBlockEntity.class);

        // Only a part holding no fluid recycles.
        ItemStack tank = new ItemStack(ModItems.fuelTank(FuelTankMaterial.STEEL).get());
        check(recycler.isKnownInput(tank), "An empty Fuel Tank should recycle");
        // Setting any fluid on the tank makes the recycler refuse it; clearing it back to empty
        // makes the tank valid again.
        FuelTankContents.set(tank, new FluidStack(Fluids.LAVA, 100));
        check(!recycler.isKnownInput(tank), "A Fuel Tank holding lava should not recycle");
        FuelTankContents.set(tank, FluidStack.EMPTY);
        check(recycler.isKnownInput(tank), "An emptied Fuel Tank should recycle again");

        ItemStack compressor = new ItemStack(ModItems.compressorTank(CompressorTankMaterial.STEEL).get());
        check(recycler.isKnownInput(compressor), "An empty Compressor Tank should recycle");
        // The Compressor Tank stores its contents as a pair of stacks; one of them holding water
        // is enough for the recycler to refuse it.
        compressor.set(ModDataComponents.TANK_CONTENTS.get(),
                TankContents.of(new FluidStack(Fluids.WATER, 1000), FluidStack.EMPTY));
        check(!recycler.isKnownInput(compressor), "A filled Compressor Tank should not recycle");
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void fuelGovernorHoldsALotAndTanksAreInputOnly(GameTestHelper helper) {
        SolidFuelBurnerBlockEntity burner = fluidBurner(helper, new BlockPos(2, 1, 2), SolidFuelBurnerChassis.ALLOY,
                HeatCoreMaterial.BRONZE, FuelTankMaterial.BRONZE);
        fill(burner, new FluidStack(Fluids.LAVA, 500));

        // Pipes must not be able to drain a Fuel Tank.
        check(burner.getFluidHandler(null).drain(100, IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                "Pipes should not drain a Fuel Tank");

        tick(helper, burner);
        // One tick draws a 100 mB lot from the 500 mB.
        check(tankAmount(burner) == 500 - 100, "The first lot should start: " + tankAmount(burner));

        // A full cell must hold the lot without drawing the next one.
        fillCell(burner, 1.0f);
        // Over 200 ticks with a full cell, the amount must stay at 400, so no further lot is
        // drawn.
        for (int i = 0; i < 200; i++) {
            tick(helper, burner);
        }
        check(tankAmount(burner) == 500 - 100, "A full cell should pause the burn: " + tankAmount(burner));
        helper.succeed();
    }

    private static int droppedCount(GameTestHelper helper, SolidFuelBurnerBlockEntity burner, Item item) {
        // AABB of a block position is the 1×1×1 block; inflating by 2 gives a 5×5×5 box centred on
        // the burner. The counts of matching stacks are summed, so a drop split into several
        // entities is still counted in full.
        return helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(burner.getBlockPos()).inflate(2D)).stream()
                .filter(entity -> entity.getItem().is(item))
                .mapToInt(entity -> entity.getItem().getCount())
                .sum();
    }

    private static int tankAmount(SolidFuelBurnerBlockEntity burner) {
        // Reads tank 0 through the side-less fluid handler, so it only suits burners with a tank
        // part. For a Fuel Box burner, getFluidHandler(null) is null, as
        // fuelPartsTakeOnlyTheirOwnFuel checks.
        return burner.getFluidHandler(null).getFluidInTank(0).getAmount();
    }

    private static int fill(SolidFuelBurnerBlockEntity burner, FluidStack fluid) {
        // EXECUTE commits the fill, and the return value is the amount that went in.
        return burner.getFluidHandler(null).fill(fluid, IFluidHandler.FluidAction.EXECUTE);
    }

    private static int cellEnergy(SolidFuelBurnerBlockEntity burner) {
        // The stored energy of the cell in gear slot 1.
        return BatteryCellItem.energyStored(burner.getGearInventory().getStackInSlot(1));
    }

    /** A burner with a Fuel Tank in place of its Fuel Box and no fuel. */
    private static SolidFuelBurnerBlockEntity fluidBurner(GameTestHelper helper, BlockPos pos,
            SolidFuelBurnerChassis chassis, HeatCoreMaterial core, FuelTankMaterial tank) {
        // Fitted first with an Iron box and no fuel, so swapping in the tank has no Coal to move
        // out.
        SolidFuelBurnerBlockEntity burner = burner(helper, pos, chassis, core, FuelBoxMaterial.IRON, ItemStack.EMPTY);
        burner.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.fuelTank(tank).get()));
        return burner;
    }

    private static SolidFuelBurnerBlockEntity burner(
            GameTestHelper helper,
            BlockPos pos,
            SolidFuelBurnerChassis chassis,
            HeatCoreMaterial core,
            FuelBoxMaterial box,
            ItemStack fuel
    ) {
        // Places the burner block and returns its block entity cast to the burner type.
        SolidFuelBurnerBlockEntity burner = place(helper, pos, ModBlocks.solidFuelBurner(chassis).get(),
                SolidFuelBurnerBlockEntity.class);
        // Gear layout: slot 0 holds the Heat Core, slot 2 the fuel part and slot 1 an empty Iron
        // battery cell. Every burner built here gets the same kind of cell, so tests that compare
        // burners differ only in the parts passed in.
        burner.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(core).get()));
        burner.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.fuelBox(box).get()));
        burner.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));
        // The fuel goes into fuel slot 0 after the box is fitted; passing ItemStack.EMPTY leaves
        // the burner unfuelled.
        burner.getFuelInventory().setStackInSlot(0, fuel);
        return burner;
    }
}
