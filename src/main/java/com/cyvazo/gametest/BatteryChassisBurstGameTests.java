/*
 * Game tests for the battery chassis, each placing a chassis block at a fixed spot in an empty
 * template and loading it with a charged battery cell through shared helpers. One test gives the
 * chassis percentage modifiers, then compares the cell rates the menu reports and the storage
 * capacity against formulas scaled by a strength of 13. The other drives a gold chassis tick by
 * tick with a test sequence, pulling energy through its storage. It reads the burst window from a
 * menu that shares the chassis's menu data, across bursting, draining and refilling.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;

import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.BatteryChassisMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.menu.BatteryChassisMenu;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Chassis modifiers scale the cells by modifier strength, and a gold chassis bursts above its
 * rating, loses part of the burst to stability, drains its burst window, then refills it.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class BatteryChassisBurstGameTests {

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private BatteryChassisBurstGameTests() {
    }

    /** Percentage modifiers on the chassis apply to its cells, scaled by modifier strength. */
    @GameTest(template = "gametest_empty")
    public static void chassisAffixesScaleCellsByModifierStrength(GameTestHelper helper) {
        BatteryChassisBlockEntity chassis =
                chassis(helper, BatteryChassisMaterial.IRON, new BlockPos(1, 1, 1));
        // Both modifiers are percentage increases: 50 on energy transfer and 20 on energy
        // capacity, which the expectations below read as 0.50 and 0.20.
        chassis.setMachineTraits(new MachineTraits(Rarity.MAGIC, 0, List.of(
                new MachineModifier(ModifierSlot.SUFFIX, MachineStat.ENERGY_TRANSFER,
                        ModifierOperation.INCREASED_PERCENT, 50),
                new MachineModifier(ModifierSlot.PREFIX, MachineStat.ENERGY_CAPACITY,
                        ModifierOperation.INCREASED_PERCENT, 20))));
        // Exactly one cell goes in slot 0, so each menu sum and the capacity equal a single iron
        // cell's scaled value.
        chassis.getInventory().setStackInSlot(0, charged(BatteryCellMaterial.IRON, 0.5));

        BatteryChassisMenu menu = menu(helper, chassis);
        // Each modifier's percentage is multiplied by strength / 10 before use. With 50% that
        // gives 1 + 0.50 * 13 / 10 = 1.65 times the base rate, and with 20% it gives 1.26 times
        // the base capacity.
        int strength = 13;
        // Rounded to the nearest whole FE, so the menu must round the same way to pass the exact
        // equality checks.
        int expectedOutput = (int) Math.round(
                BatteryCellMaterial.IRON.outputRate() * (1 + 0.50 * strength / 10.0));
        int expectedInput = (int) Math.round(
                BatteryCellMaterial.IRON.inputRate() * (1 + 0.50 * strength / 10.0));
        int expectedCapacity = (int) Math.round(
                BatteryCellMaterial.IRON.capacity() * (1 + 0.20 * strength / 10.0));

        check(menu.cellOutputSum() == expectedOutput,
                "cell output was " + menu.cellOutputSum() + ", expected " + expectedOutput);
        check(menu.cellInputSum() == expectedInput,
                "cell input was " + menu.cellInputSum() + ", expected " + expectedInput);
        // Capacity is read from the chassis's own storage, not the menu, so the capacity modifier
        // must reach the storage itself.
        int capacity = chassis.getEnergyStorage(null).getMaxEnergyStored();
        check(capacity == expectedCapacity,
                "capacity was " + capacity + ", expected " + expectedCapacity);
        helper.succeed();
    }

    /**
     * A full gold chassis delivers above its rating while the burst window lasts, loses part of
     * the burst to stability, empties the window when bursting every tick, then falls back to
     * the rating and refills the window.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void goldChassisBurstsThenFallsBackToRatedOutput(GameTestHelper helper) {
        BatteryChassisMaterial gold = BatteryChassisMaterial.GOLD;
        BatteryChassisBlockEntity chassis =
                chassis(helper, gold, new BlockPos(1, 1, 1));
        chassis.getInventory().setStackInSlot(0, charged(BatteryCellMaterial.IRON, 1.0));
        IEnergyStorage storage = chassis.getEnergyStorage(null);
        BatteryChassisMenu menu = menu(helper, chassis);

        int rated = BatteryCellMaterial.IRON.outputRate();
        // The most one unboosted tick may deliver is the cell's output after efficiency losses,
        // rounded down.
        int ratedDelivery = (int) Math.floor(rated * gold.efficiency());
        // The most a single burst tick may pull from the cells is the rated output scaled by the
        // gold burst transfer, rounded to nearest.
        int burstDraw = (int) Math.round(rated * gold.burstTransfer());

        // A one-element array lets the lambdas share the first window reading, since captured
        // locals must be effectively final.
        int[] firstWindow = new int[1];
        helper.startSequence()
                .thenExecute(() -> {
                    firstWindow[0] = menu.burstWindow();
                    // A full, untouched chassis must start with the whole burst duration in its
                    // window.
                    check(firstWindow[0] == gold.burstDuration(),
                            "burst window started at " + firstWindow[0]);

                    int before = storage.getEnergyStored();
                    // Asking for Integer.MAX_VALUE in a real extraction lets the chassis cap the
                    // amount at whatever it allows this tick.
                    int delivered = storage.extractEnergy(Integer.MAX_VALUE, false);
                    // The drop in stored energy is what left the cells, which can exceed what was
                    // delivered.
                    int drawn = before - storage.getEnergyStored();
                    check(delivered > ratedDelivery, "burst delivered " + delivered
                            + ", no more than rated " + ratedDelivery);
                    check(drawn <= burstDraw, "burst drew " + drawn
                            + " from the cell, above " + burstDraw);
                    // Delivering less than the efficiency-adjusted draw shows that some energy was
                    // lost to stability during the burst.
                    check(delivered < Math.floor(drawn * gold.efficiency()),
                            "burst FE " + delivered + " of " + drawn
                                    + " lost nothing to stability");
                })
                .thenExecuteAfter(1, () ->
                        check(menu.burstWindow() == firstWindow[0] - 1,
                                "a bursting tick left the window at " + menu.burstWindow()))
                .thenExecuteFor(gold.burstDuration() + 5,
                        () -> storage.extractEnergy(Integer.MAX_VALUE, false))
                .thenExecute(() -> {
                    // The sequence extracts every tick for the burst duration plus 5 spare ticks,
                    // which must be enough to exhaust the window.
                    check(menu.burstWindow() == 0,
                            "the window was " + menu.burstWindow() + " after bursting every tick");
                    int delivered = storage.extractEnergy(Integer.MAX_VALUE, false);
                    // With the window empty, output must be back at or below the rated delivery.
                    check(delivered <= ratedDelivery, "an empty window still delivered " + delivered);
                })
                .thenExecuteAfter(2, () ->
                        check(menu.burstWindow() > 0,
                                "the window did not refill without a burst"))
                .thenSucceed();
    }

    /**
     * Places the chassis block for the given material at a position relative to the test structure
     * and returns its block entity.
     */
    private static BatteryChassisBlockEntity chassis(
            GameTestHelper helper, BatteryChassisMaterial material, BlockPos relative) {
        return MachineTestSupport.place(helper, relative,
                ModBlocks.batteryChassis(material).get(), BatteryChassisBlockEntity.class);
    }

    /**
     * Builds the menu directly from a mock survival player's inventory with container id 0, bound
     * to the chassis's menu data so the menu reads live values.
     */
    private static BatteryChassisMenu menu(
            GameTestHelper helper, BatteryChassisBlockEntity chassis) {
        Inventory inventory = helper.makeMockPlayer(GameType.SURVIVAL).getInventory();
        return new BatteryChassisMenu(0, inventory, chassis, chassis.getMenuData());
    }

    /**
     * The stored amount is truncated toward zero, so a fraction of 0.5 on an odd capacity stores
     * one FE less than half.
     */
    private static ItemStack charged(BatteryCellMaterial material, double fraction) {
        ItemStack cell = new ItemStack(ModItems.batteryCell(material).get());
        int capacity = BatteryCellItem.energyCapacity(cell);
        BatteryCellItem.setEnergy(cell, (int) (capacity * fraction), capacity);
        return cell;
    }
}
