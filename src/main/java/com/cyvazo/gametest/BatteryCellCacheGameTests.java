package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.blockentity.SolarArrayControllerBlockEntity;
import com.cyvazo.content.blockentity.SolidFuelBurnerBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.BatteryChassisMaterial;
import com.cyvazo.content.energy.FuelBoxMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.energy.SolidFuelBurnerChassis;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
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
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Machines that carry a battery cell cache the cell's stats. The {@code steady*} tests check that a
 * working machine whose cell does not change builds those stats only once, however often its menu
 * and machine info are read. The other tests check that refining, emptying or swapping a cell is
 * picked up on the next tick, and {@link #assertMatchesFreshChassis} compares a cached chassis's
 * menu values with those of a freshly placed chassis holding the same cells.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class BatteryCellCacheGameTests {
    /** Long enough for a per-tick rebuild to show, far shorter than the test budget. */
    private static final int STEADY_TICKS = 100;
    /** How many leading chassis menu values are compared against a fresh chassis. */
    private static final int CELL_DERIVED_MENU_VALUES = 16;

    /** A magic refinement that raises the cell's energy capacity by half. */
    private static final MachineTraits MORE_CAPACITY = new MachineTraits(Rarity.MAGIC, 0,
            List.of(new MachineModifier(ModifierSlot.PREFIX, MachineStat.ENERGY_CAPACITY,
                    ModifierOperation.INCREASED_PERCENT, 50D)));

    private BatteryCellCacheGameTests() {
    }

    /**
     * A Battery Chassis with two cells, exporting to a running Crusher, must build its cell stats
     * once per cell and not again while its menu and machine info are read every tick.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void steadyBatteryChassisBuildsNoCellStats(GameTestHelper helper) {
        BlockPos chassisPos = new BlockPos(2, 1, 2);
        BatteryChassisBlockEntity chassis = chassis(helper, chassisPos);
        // Two cells in slots 0 and 1 are why exactly two builds are expected after the idle ticks.
        chassis.getInventory().setStackInSlot(0, chargedCell(BatteryCellMaterial.IRON));
        chassis.getInventory().setStackInSlot(1, chargedCell(BatteryCellMaterial.IRON));
        // The Crusher to the east draws power, so the stored energy must fall while the cache
        // holds. A test with no draw could pass by doing nothing.
        CrusherBlockEntity sink = runningCrusher(helper, chassisPos.east());
        IEnergyStorage storage = chassis.getEnergyStorage(null);

        int[] builds = new int[1];
        int[] energy = new int[1];
        helper.startSequence()
                .thenIdle(5) // the first ticks price the two cells — that much, and no more
                .thenExecute(() -> {
                    // The build count and energy are taken as a baseline only after the idle
                    // ticks, so the first pricing is not counted as a rebuild.
                    builds[0] = chassis.cellStatsBuilds();
                    energy[0] = storage.getEnergyStored();
                    MachineTestSupport.check(builds[0] == 2,
                            "Built cell stats " + builds[0] + " times for two cells");
                })
                .thenExecuteFor(STEADY_TICKS, () -> {
                    // The chassis serves an open menu and exports to the sink: with the cells
                    // settled, neither may rebuild anything.
                    readLikeAnOpenMenu(chassis);
                    // Any build beyond the baseline during the steady phase fails, even though the
                    // menu and machine info are read every tick.
                    MachineTestSupport.check(chassis.cellStatsBuilds() == builds[0],
                            "Rebuilt cell stats at tick " + helper.getTick() + " with no cell changed");
                })
                .thenExecute(() -> {
                    // This proves the chassis kept working while its stats stayed cached, not
                    // merely sat idle.
                    MachineTestSupport.check(storage.getEnergyStored() < energy[0],
                            "The chassis exported nothing to the Crusher");
                    MachineTestSupport.check(sink.machineInfo().energy() > 0,
                            "The Crusher got no power from the chassis");
                })
                .thenSucceed();
    }

    /**
     * A refined or swapped cell must reach the chassis on the very next tick, and the chassis menu
     * must then match that of a fresh chassis holding the same cell.
     */
    @GameTest(template = "gametest_empty")
    public static void refiningOrSwappingACellUpdatesTheChassisNextTick(GameTestHelper helper) {
        // The fresh chassis for comparison go at (3, 1, 1) and (3, 1, 3), clear of this one and of
        // each other, because both stay placed.
        BatteryChassisBlockEntity chassis = chassis(helper, new BlockPos(1, 1, 1));
        chassis.getInventory().setStackInSlot(0, chargedCell(BatteryCellMaterial.IRON));
        IEnergyStorage storage = chassis.getEnergyStorage(null);
        // before[0] holds the capacity and before[1] holds the build count, both taken just before
        // each change.
        int[] before = new int[2];

        helper.startSequence()
                .thenIdle(2) // let the fresh chassis price its cell first
                .thenExecute(() -> {
                    before[0] = storage.getMaxEnergyStored();
                    before[1] = chassis.cellStatsBuilds();
                    // Refine the installed cell in place, on the same stack.
                    chassis.getInventory().getStackInSlot(0)
                            .set(ModDataComponents.MACHINE_TRAITS.get(), MORE_CAPACITY);
                })
                .thenExecuteAfter(1, () -> {
                    MachineTestSupport.check(storage.getMaxEnergyStored() > before[0],
                            "A refined cell kept capacity " + before[0]);
                    // Exactly one more build: a refinement that is missed or rebuilt twice both
                    // fail.
                    MachineTestSupport.check(chassis.cellStatsBuilds() == before[1] + 1,
                            "A refined cell was not rebuilt exactly once");
                    // Compare every cell-derived menu value, not just the capacity.
                    assertMatchesFreshChassis(helper, chassis, new BlockPos(3, 1, 1), "after refining");

                    // The capacity is re-taken after refining, so the swap is compared with the
                    // refined cell, not the original one.
                    before[0] = storage.getMaxEnergyStored();
                    // A second change, to a cell of a different material.
                    chassis.getInventory().setStackInSlot(0, chargedCell(BatteryCellMaterial.LEAD));
                })
                .thenExecuteAfter(1, () -> {
                    // Only a change is required, in either direction, since iron and lead cells
                    // are not assumed to differ one way.
                    MachineTestSupport.check(storage.getMaxEnergyStored() != before[0],
                            "A swapped cell kept capacity " + before[0]);
                    assertMatchesFreshChassis(helper, chassis, new BlockPos(3, 1, 3), "after swapping");
                })
                .thenSucceed();
    }

    /**
     * A Solar Array Controller must build its cell stats once while its menu is read every tick,
     * keep exporting from its cell to the Crusher, and pick up a refined cell on the next tick.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void solarControllerCellStatsFollowTheCell(GameTestHelper helper) {
        BlockPos controllerPos = new BlockPos(2, 1, 2);
        SolarArrayControllerBlockEntity controller = MachineTestSupport.place(
                helper, controllerPos, ModBlocks.SOLAR_ARRAY_CONTROLLER.get(),
                SolarArrayControllerBlockEntity.class);
        ItemStack cell = chargedCell(BatteryCellMaterial.IRON);
        // The cell's capacity is read before it is installed. It is subtracted from the controller
        // total once the cell is refined.
        int cellCapacity = BatteryCellItem.energyCapacity(cell);
        controller.getGearInventory().setStackInSlot(0, cell);
        runningCrusher(helper, controllerPos.east());
        IEnergyStorage storage = controller.getEnergyStorage(null);

        int[] builds = new int[1];
        // values[0] holds the stored energy and values[1] holds the capacity, both after the first
        // pricing.
        int[] values = new int[2]; // energy, capacity
        helper.startSequence()
                .thenIdle(5)
                .thenExecute(() -> {
                    builds[0] = controller.cellStatsBuilds();
                    values[0] = storage.getEnergyStored();
                    values[1] = storage.getMaxEnergyStored();
                    MachineTestSupport.check(builds[0] == 1,
                            "Built cell stats " + builds[0] + " times for one cell");
                })
                .thenExecuteFor(STEADY_TICKS, () -> {
                    // Read every menu value, as an open menu would.
                    for (int index = 0; index < controller.getMenuData().getCount(); index++) {
                        controller.getMenuData().get(index);
                    }
                    MachineTestSupport.check(controller.cellStatsBuilds() == builds[0],
                            "Rebuilt cell stats at tick " + helper.getTick() + " with no cell changed");
                })
                .thenExecute(() -> {
                    // This runs before the refinement, so the drop in energy belongs to the
                    // unrefined, cached cell.
                    MachineTestSupport.check(storage.getEnergyStored() < values[0],
                            "The controller exported nothing from its cell");
                    controller.getGearInventory().getStackInSlot(0)
                            .set(ModDataComponents.MACHINE_TRAITS.get(), MORE_CAPACITY);
                })
                .thenExecuteAfter(1, () -> {
                    ItemStack installed = controller.getGearInventory().getStackInSlot(0);
                    int refinedCapacity = BatteryCellItem.energyCapacity(installed);
                    MachineTestSupport.check(refinedCapacity > cellCapacity,
                            "The refinement did not raise the cell's capacity");
                    // The controller's own capacity is kept and the cell's share is replaced. For
                    // example, 40000 with a 10000 cell becomes 40000 - 10000 + 15000 = 45000 if
                    // the refined cell holds 15000.
                    MachineTestSupport.check(storage.getMaxEnergyStored()
                                    == values[1] - cellCapacity + refinedCapacity,
                            "Controller capacity " + storage.getMaxEnergyStored()
                                    + " missed the refined cell's " + refinedCapacity);
                    MachineTestSupport.check(controller.cellStatsBuilds() == builds[0] + 1,
                            "A refined cell was not rebuilt exactly once");
                })
                .thenSucceed();
    }

    /**
     * A running Crusher drawing from its cell must build the cell's stats once while its menu and
     * machine info are read every tick.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void steadyCrusherBuildsNoCellStats(GameTestHelper helper) {
        CrusherBlockEntity crusher = runningCrusher(helper, new BlockPos(2, 1, 2));
        // Slot 1 holds the cell. runningCrusher has already filled slot 0 with raw iron and slot 2
        // with the head.
        crusher.getInventory().setStackInSlot(1, chargedCell(BatteryCellMaterial.IRON));
        IEnergyStorage storage = crusher.getEnergyStorage(null);

        int[] builds = new int[1];
        int[] energy = new int[1];
        helper.startSequence()
                .thenIdle(5)
                .thenExecute(() -> {
                    builds[0] = crusher.cellStatsBuilds();
                    energy[0] = storage.getEnergyStored();
                    MachineTestSupport.check(builds[0] == 1,
                            "Built cell stats " + builds[0] + " times for one cell");
                })
                .thenExecuteFor(STEADY_TICKS, () -> {
                    // An open menu and the machine info both read the cell stats.
                    readLikeAnOpenMenu(crusher.getMenuData());
                    // The result is ignored. The call matters because it reads the cell stats.
                    crusher.machineInfo();
                    MachineTestSupport.check(crusher.cellStatsBuilds() == builds[0],
                            "Rebuilt cell stats at tick " + helper.getTick() + " with no cell changed");
                })
                .thenExecute(() -> MachineTestSupport.check(storage.getEnergyStored() < energy[0],
                        "The Crusher drew nothing from its cell"))
                .thenSucceed();
    }

    /** The Crusher must follow a refined, emptied and swapped cell on the next tick. */
    @GameTest(template = "gametest_empty")
    public static void crusherFollowsItsCellNextTick(GameTestHelper helper) {
        CrusherBlockEntity crusher = runningCrusher(helper, new BlockPos(1, 1, 1));
        var inventory = crusher.getInventory();
        // The shared routine drives the Crusher's cell slot through these two lambdas, so it never
        // touches the inventory directly.
        followsTheCell(helper, crusher.getEnergyStorage(null), crusher::cellStatsBuilds,
                cell -> inventory.setStackInSlot(1, cell), () -> inventory.getStackInSlot(1));
    }

    /**
     * A burning Solid Fuel Burner with a cell in its gear inventory, powering a Crusher, must build
     * the cell's stats once while its menu and machine info are read every tick.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 200)
    public static void steadySolidFuelBurnerBuildsNoCellStats(GameTestHelper helper) {
        BlockPos burnerPos = new BlockPos(2, 1, 2);
        SolidFuelBurnerBlockEntity burner = burningBurner(helper, burnerPos);
        // Gear slot 1 holds the cell. burningBurner has already filled slot 0 with the heat core
        // and slot 2 with the fuel box.
        burner.getGearInventory().setStackInSlot(1, chargedCell(BatteryCellMaterial.IRON));
        CrusherBlockEntity sink = runningCrusher(helper, burnerPos.east());

        int[] builds = new int[1];
        helper.startSequence()
                .thenIdle(5)
                .thenExecute(() -> {
                    builds[0] = burner.cellStatsBuilds();
                    MachineTestSupport.check(builds[0] == 1,
                            "Built cell stats " + builds[0] + " times for one cell");
                })
                .thenExecuteFor(STEADY_TICKS, () -> {
                    readLikeAnOpenMenu(burner.getMenuData());
                    burner.machineInfo();
                    MachineTestSupport.check(burner.cellStatsBuilds() == builds[0],
                            "Rebuilt cell stats at tick " + helper.getTick() + " with no cell changed");
                })
                .thenExecute(() -> MachineTestSupport.check(sink.machineInfo().energy() > 0,
                        "The Crusher got no power from the burner"))
                .thenSucceed();
    }

    /** The burner must follow a refined, emptied and swapped cell on the next tick. */
    @GameTest(template = "gametest_empty")
    public static void solidFuelBurnerFollowsItsCellNextTick(GameTestHelper helper) {
        SolidFuelBurnerBlockEntity burner = burningBurner(helper, new BlockPos(1, 1, 1));
        var gear = burner.getGearInventory();
        followsTheCell(helper, burner.getEnergyStorage(null), burner::cellStatsBuilds,
                cell -> gear.setStackInSlot(1, cell), () -> gear.getStackInSlot(1));
    }

    private static BatteryChassisBlockEntity chassis(GameTestHelper helper, BlockPos pos) {
        return MachineTestSupport.place(helper, pos,
                ModBlocks.batteryChassis(BatteryChassisMaterial.COPPER).get(),
                BatteryChassisBlockEntity.class);
    }

    /** A cell of the given material, charged to half its capacity. */
    private static ItemStack chargedCell(BatteryCellMaterial material) {
        ItemStack cell = new ItemStack(ModItems.batteryCell(material).get());
        int capacity = BatteryCellItem.energyCapacity(cell);
        // Half charged, so the machine has energy to draw or export. Integer division rounds down,
        // so a capacity of 10001 gives 5000.
        BatteryCellItem.setEnergy(cell, capacity / 2, capacity);
        return cell;
    }

    /** A crusher with a head and a stack of raw iron to crush. */
    private static CrusherBlockEntity runningCrusher(GameTestHelper helper, BlockPos pos) {
        CrusherBlockEntity crusher = MachineTestSupport.place(helper, pos,
                ModBlocks.crusherChassis(CrusherChassisMaterial.COPPER).get(),
                CrusherBlockEntity.class);
        crusher.getInventory().setStackInSlot(2, new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get()));
        // A full stack of 64 keeps the Crusher busy, and drawing power, for the length of a test.
        crusher.getInventory().setStackInSlot(0, new ItemStack(Items.RAW_IRON, 64));
        return crusher;
    }

    /**
     * Installs a charged iron cell, then on consecutive ticks refines it, empties the slot and
     * installs a copper cell. After each change the machine's capacity must be its own plus the
     * installed cell's, and each new cell must be built exactly once.
     */
    private static void followsTheCell(GameTestHelper helper, IEnergyStorage storage, IntSupplier builds,
                                       Consumer<ItemStack> install, Supplier<ItemStack> installed) {
        install.accept(chargedCell(BatteryCellMaterial.IRON));
        // The capacity is read back from the installed stack, so it matches what the machine sees.
        int ironCapacity = BatteryCellItem.energyCapacity(installed.get());
        int[] own = new int[1];
        int[] built = new int[1];
        helper.startSequence()
                .thenIdle(2)
                .thenExecute(() -> {
                    // The machine's own capacity is the total minus the cell's share. For example,
                    // 30000 with a 10000 cell leaves 20000.
                    own[0] = storage.getMaxEnergyStored() - ironCapacity;
                    built[0] = builds.getAsInt();
                    // The cell is refined on the stack in the slot, with no reinstall, so only a
                    // change to the stack itself can reveal it.
                    installed.get().set(ModDataComponents.MACHINE_TRAITS.get(), MORE_CAPACITY);
                })
                .thenExecuteAfter(1, () -> {
                    int refinedCapacity = BatteryCellItem.energyCapacity(installed.get());
                    MachineTestSupport.check(refinedCapacity > ironCapacity,
                            "The refinement did not raise the cell's capacity");
                    MachineTestSupport.check(storage.getMaxEnergyStored() == own[0] + refinedCapacity,
                            "Capacity " + storage.getMaxEnergyStored()
                                    + " missed the refined cell's " + refinedCapacity);
                    MachineTestSupport.check(builds.getAsInt() == built[0] + 1,
                            "A refined cell was not rebuilt exactly once");
                    // Empty the slot: the cell's capacity must be gone a tick later.
                    install.accept(ItemStack.EMPTY);
                })
                .thenExecuteAfter(1, () -> {
                    MachineTestSupport.check(storage.getMaxEnergyStored() == own[0],
                            "An emptied slot kept capacity " + storage.getMaxEnergyStored());
                    install.accept(chargedCell(BatteryCellMaterial.COPPER));
                })
                .thenExecuteAfter(1, () -> {
                    int copperCapacity = BatteryCellItem.energyCapacity(installed.get());
                    MachineTestSupport.check(storage.getMaxEnergyStored() == own[0] + copperCapacity,
                            "Capacity " + storage.getMaxEnergyStored()
                                    + " missed the swapped cell's " + copperCapacity);
                    // Plus two: one build for the refined cell and one for the copper cell.
                    // Emptying the slot must cost no build.
                    MachineTestSupport.check(builds.getAsInt() == built[0] + 2,
                            "The swapped cell was not built exactly once");
                })
                .thenSucceed();
    }

    /** A burner with a heat core, a fuel box and a stack of coal. */
    private static SolidFuelBurnerBlockEntity burningBurner(GameTestHelper helper, BlockPos pos) {
        SolidFuelBurnerBlockEntity burner = MachineTestSupport.place(helper, pos,
                ModBlocks.solidFuelBurner(SolidFuelBurnerChassis.COPPER).get(),
                SolidFuelBurnerBlockEntity.class);
        burner.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.IRON).get()));
        burner.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.fuelBox(FuelBoxMaterial.IRON).get()));
        // 64 coal keeps the burner burning, so it keeps supplying the Crusher, through a 200-tick
        // test.
        burner.getFuelInventory().setStackInSlot(0, new ItemStack(Items.COAL, 64));
        return burner;
    }

    /** Reads every menu value, as an open menu would. */
    private static void readLikeAnOpenMenu(ContainerData data) {
        // Each value is read and thrown away, since only the reads themselves can trigger a
        // rebuild.
        for (int index = 0; index < data.getCount(); index++) {
            data.get(index);
        }
    }

    /** Reads every menu value of the chassis and its machine info. */
    private static void readLikeAnOpenMenu(BatteryChassisBlockEntity chassis) {
        for (int index = 0; index < chassis.getMenuData().getCount(); index++) {
            chassis.getMenuData().get(index);
        }
        // The machine info is read as well.
        chassis.machineInfo();
    }

    /**
     * Places a fresh chassis at {@code freshPos}, copies the cached chassis's inventory into it and
     * checks that the leading menu values of both are equal.
     */
    private static void assertMatchesFreshChassis(GameTestHelper helper, BatteryChassisBlockEntity chassis,
                                                  BlockPos freshPos, String when) {
        // The fresh chassis is placed, filled and read within this one callback, before it has
        // ticked.
        BatteryChassisBlockEntity fresh = chassis(helper, freshPos);
        for (int slot = 0; slot < chassis.getInventory().getSlots(); slot++) {
            // copy() gives the fresh chassis stacks of its own, so neither chassis sees later
            // in-place changes made to the other's stacks.
            fresh.getInventory().setStackInSlot(slot, chassis.getInventory().getStackInSlot(slot).copy());
        }
        // Only the first CELL_DERIVED_MENU_VALUES entries are compared. Any later entries are not
        // checked against the fresh chassis.
        for (int index = 0; index < CELL_DERIVED_MENU_VALUES; index++) {
            int cached = chassis.getMenuData().get(index);
            int built = fresh.getMenuData().get(index);
            MachineTestSupport.check(cached == built,
                    "Menu value " + index + " was " + cached + " but a fresh chassis gives " + built
                            + " " + when);
        }
    }
}
