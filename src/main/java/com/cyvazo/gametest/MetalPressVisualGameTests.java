/*
 * Game tests that put a Metal Press at MACHINE, set its gear slots, process inventory, progression
 * or tank directly, and then read the press's currentVisualState snapshot to assert what the
 * renderer is given. Tests that need live behaviour use succeedWhen, which the GameTest framework
 * re-runs every tick until all checks pass or the timeout expires. Failures print the snapshot's
 * key() string. The first two tests also round-trip the snapshot through save and load and compare
 * keys, so the synced form must match the server-side one.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.MetalPressBlockEntity;
import com.cyvazo.content.blockentity.MetalPressVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.HeatCoreMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModFluids;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.progression.MachineProgressionState;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class MetalPressVisualGameTests {
    /**
     * Position relative to the test structure, shared by every test in the class.
     */
    private static final BlockPos MACHINE = new BlockPos(2, 1, 2);

    private MetalPressVisualGameTests() {}

    /** A working Steel press shows its real parts; the selected Mold sits on the bed. */
    @GameTest(template = "gametest_empty", timeoutTicks = 1200)
    public static void steelPressShowsItsDieRackGearAndPresses(GameTestHelper helper) {
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE, ModBlocks.METAL_PRESS.get(), MetalPressBlockEntity.class);
        // The gear slots filled here are 0, 1, 2, 4, 6 and 7, leaving 3 and 5 empty. The
        // assertions expect the Plate Mold from slot 2 to be the die, the Gear and Circuit Molds
        // at rack positions 2 and 4, and rack position 0 to be empty.
        press.getGearInventory().setStackInSlot(0, new ItemStack(ModItems.heatCore(HeatCoreMaterial.TITANIUM).get()));
        press.getGearInventory().setStackInSlot(1, new ItemStack(ModItems.STEEL_SERVO.get()));
        press.getGearInventory().setStackInSlot(2, new ItemStack(ModItems.PLATE_MOLD.get()));
        press.getGearInventory().setStackInSlot(4, new ItemStack(ModItems.GEAR_MOLD.get()));
        press.getGearInventory().setStackInSlot(6, new ItemStack(ModItems.CIRCUIT_MOLD.get()));
        press.getGearInventory().setStackInSlot(7, new ItemStack(ModItems.batteryCell(BatteryCellMaterial.IRON).get()));
        // Iron ingots in process slot 0 are what the input check later expects the die to show.
        press.getProcessInventory().setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 16));
        // Energy is pushed into the storage returned for a null side on every tick of the test, so
        // the press is not starved while the checks wait.
        MachineTestSupport.powerEachTick(helper, press.getEnergyStorage(null));

        // All checks in this lambda must hold on the same poll, so the test only passes on a tick
        // when the press is above 400 heat and has already produced plates into the tray. It has
        // up to 1200 ticks to reach that.
        helper.succeedWhen(() -> {
            MetalPressVisualState state = press.currentVisualState();
            // The selected Plate Mold sits on the bed
            MachineTestSupport.check(state.die().equals("plate"),
                "The Plate Mold should be on the bed: " + state.key());
            // The rack holds the stored Molds, empty slots staying empty
            MachineTestSupport.check(state.rack(0).isEmpty()
                    && state.rack(2).equals("gear") && state.rack(4).equals("circuit"),
                "The rack should hold the stored Molds but not the selected one: " + state.key());
            // Part names come back as lower-case material strings: the titanium core, steel servo
            // and iron cell placed in slots 0, 1 and 7.
            MachineTestSupport.check(state.heatCore().equals("titanium")
                    && state.servo().equals("steel")
                    && state.cell().equals("iron"),
                "Wrong parts shown: " + state.key());
            // A cell lights the charge meter; a negative charge means no meter
            MachineTestSupport.check(state.charge() >= 0F,
                "A cell should light the charge meter: " + state.key());
            // The input names the die: ingots under the plate mold
            MachineTestSupport.check(state.input() == Items.IRON_INGOT,
                "The die should show the ingot: " + state.key());
            // A press in progress shows real heat against the real ceiling
            MachineTestSupport.check(state.target() > 0 && state.maxHeat() >= state.target() && state.heat() > 400,
                "The bar should show a warm press under the core's limit: " + state.key());
            // The Steel press has a strain meter
            MachineTestSupport.check(state.strain() >= 0F,
                "The Steel press should show its strain meter: " + state.key());
            // No fluid is added in this test, so the gas reading must be exactly zero and neither
            // the hydrogen flag nor the atmosphere flag may be set.
            MachineTestSupport.check(state.gas() == 0F && !state.hydrogen() && !state.atmosphere(),
                "An empty tank should show empty and unlit: " + state.key());
            // output() is compared by identity with the registry entry. This works because each
            // registered Item is a single instance.
            MachineTestSupport.check(state.presses() > 0
                    && state.output() == item("iron_plate")
                    && state.outputFill() > 0F,
                "Pressed plates should count as presses and lie in the tray: " + state.key());
            // The visual state survives a save and load round trip
            MachineTestSupport.check(MetalPressVisualState.load(state.save()).key().equals(state.key()),
                "The visual state should survive syncing: " + state.key());
        });
    }

    /** A bare press shows no parts and stays cold. */
    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void bareCrudePressShowsNoGear(GameTestHelper helper) {
        // Nothing is configured on this Crude press: no gear, no input and no power. With a
        // 20-tick timeout, the checks are expected to pass almost at once.
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE, ModBlocks.CRUDE_METAL_PRESS.get(), MetalPressBlockEntity.class);
        helper.succeedWhen(() -> {
            MetalPressVisualState state = press.currentVisualState();
            MachineTestSupport.check(state.die().isEmpty() && state.heatCore().isEmpty()
                    && state.servo().isEmpty() && state.cell().isEmpty(),
                "A bare press should show no Gear: " + state.key());
            // A bare Crude press has neither meter
            MachineTestSupport.check(state.charge() < 0F && state.strain() < 0F,
                "A bare Crude press has no charge or strain to show: " + state.key());
            // With no core, die, input or power, both heat limits must read zero and the press
            // must report that it is not working.
            MachineTestSupport.check(state.maxHeat() == 0 && state.target() == 0 && !state.working(),
                "A bare press should be cold: " + state.key());
            // The empty snapshot is round-tripped as well, so empty part strings and negative
            // meters must produce the same key after save and load.
            MachineTestSupport.check(MetalPressVisualState.load(state.save()).key().equals(state.key()),
                "The visual state should survive syncing: " + state.key());
        });
    }

    /** The Steel press's live Gas tank reaches the cylinder: Hydrogen, half a tank. */
    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void annealingPressShowsItsHydrogen(GameTestHelper helper) {
        MetalPressBlockEntity press = MachineTestSupport.place(helper, MACHINE, ModBlocks.METAL_PRESS.get(), MetalPressBlockEntity.class);
        // Machine Level 100 with the Hydrogen Quench line unlocked
        press.setMachineProgression(new MachineProgressionState(MachineProgressionState.xpForLevel(100),
            0, 100, List.of(), "", List.of(), false, "drop_forge",
            List.of("drop_hammer", "quench_line", "hydrogen_quench"), 2));
        // The fill goes through the north side's handler with EXECUTE, so the fluid is stored
        // rather than simulated. fill returns the amount in millibuckets that the tank accepted.
        int filled = press.getFluidHandler(Direction.NORTH).fill(
            new FluidStack(ModFluids.HYDROGEN_SOURCE.get(), 2000), IFluidHandler.FluidAction.EXECUTE);
        // This check runs once, at setup, outside succeedWhen, so a press that refuses Hydrogen
        // fails here instead of being polled each tick.
        MachineTestSupport.check(filled > 0, "A Hydrogen Quench press should take Hydrogen");

        helper.succeedWhen(() -> {
            MetalPressVisualState state = press.currentVisualState();
            // The visual state must read the tank live. The range 0.4 to 0.6 accepts a float
            // reading near one half of the tank rather than an exact value.
            MachineTestSupport.check(state.hydrogen() && state.gas() > 0.4F && state.gas() < 0.6F,
                "The cylinder should show half a tank of Hydrogen: " + state.key());
        });
    }

    /**
     * Resolves an item by path in the cyvazo namespace, for items that have no static field here.
     */
    private static Item item(String path) {
        // For an unregistered path the defaulted item registry returns its default entry, not
        // null, so the identity comparison in the caller fails instead of throwing.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cyvazo", path));
    }
}
