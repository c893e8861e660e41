/*
 * Game tests, run only when Refined Storage is loaded, for how a crafting grid refills a slot
 * after a craft is taken. Each test builds the Exotic Crush Head recipe in a test grid and puts
 * calibrated Kinetic components of chosen Stability into the grid's storage. It then takes the
 * result through the library's result slot and checks which stored calibration ended up in the
 * centre slot and what left storage.
 */
package com.cyvazo.gametest;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.calibration.CalibrationFamily;
import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class RefinedStorageGridRefillGameTests {
    /**
     * Index of the Kinetic component in the 3x3 matrix, the only slot these tests expect to be
     * refilled.
     */
    private static final int KINETIC_SLOT = 4;

    private RefinedStorageGridRefillGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void gridRefillsWithClosestValidCalibration(final GameTestHelper helper) throws ReflectiveOperationException {
        // Without the optional mod the Refined Storage classes are not there to drive, so the test
        // passes at once instead of failing.
        if (!ModList.get().isLoaded("refinedstorage")) {
            helper.succeed();
            return;
        }

        final RefinedStorageGridRefillSupport grid = exoticCrushHeadGrid();
        // One component each at Stability 80, 90 and 99, so every stored count afterwards is
        // either 1 or 0.
        grid.store(kinetic(80));
        grid.store(kinetic(90));
        grid.store(kinetic(99));

        grid.craft(player(helper), crushHead());

        // The matrix started at 94, and 80 is rejected by the recipe (see the next test), so 90 (4
        // away) must win over 99 (5 away).
        MachineTestSupport.check(
            stability(grid.matrix(KINETIC_SLOT)) == 90,
            "The grid did not refill with the closest valid calibration"
        );
        MachineTestSupport.check(grid.stored(kinetic(90)) == 0, "The refill did not take the component from storage");
        MachineTestSupport.check(
            grid.stored(kinetic(80)) == 1 && grid.stored(kinetic(99)) == 1,
            "The refill took other calibrations"
        );
        helper.succeed();
    }

    @GameTest(template = "gametest_empty")
    public static void gridSkipsCalibrationTheRecipeRejects(final GameTestHelper helper) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("refinedstorage")) {
            helper.succeed();
            return;
        }

        final RefinedStorageGridRefillSupport grid = exoticCrushHeadGrid();
        // Only a calibration the recipe rejects is available, so the slot must stay empty rather
        // than take it.
        grid.store(kinetic(80));

        grid.craft(player(helper), crushHead());

        MachineTestSupport.check(grid.matrix(KINETIC_SLOT).isEmpty(), "The grid refilled with a calibration below the recipe's Stability");
        MachineTestSupport.check(grid.stored(kinetic(80)) == 1, "The grid took a calibration the recipe rejects");
        helper.succeed();
    }

    private static RefinedStorageGridRefillSupport exoticCrushHeadGrid() {
        final RefinedStorageGridRefillSupport grid = new RefinedStorageGridRefillSupport();
        // Slots 0-2 hold Naquadah Plates, 3 and 5 Tungstensteel Plates, 4 the Kinetic component at
        // Stability 94, 7 the Ascension Matrix, and 6 and 8 are empty.
        for (int slot = 0; slot < 3; slot++) {
            grid.setMatrix(slot, item("naquadah_plate", 2));
        }
        grid.setMatrix(3, item("tungstensteel_plate", 2));
        grid.setMatrix(KINETIC_SLOT, kinetic(94));
        grid.setMatrix(5, item("tungstensteel_plate", 2));
        grid.setMatrix(7, new ItemStack(ModItems.ASCENSION_MATRIX.get(), 2));
        return grid;
    }

    private static ItemStack kinetic(final int stability) {
        final ItemStack component = new ItemStack(ModItems.CALIBRATED_COMPONENTS.get(CalibrationFamily.KINETIC).get());
        // Only the Stability varies between components; family and the other two values are fixed,
        // so stacks differ only by Stability when storage compares them.
        component.set(ModDataComponents.CALIBRATION_STATE.get(), new CalibrationState(CalibrationFamily.KINETIC, 7, stability, 0));
        return component;
    }

    private static int stability(final ItemStack stack) {
        final CalibrationState state = stack.get(ModDataComponents.CALIBRATION_STATE.get());
        // -1 marks a stack with no calibration state, such as an empty slot, so a Stability check
        // fails instead of throwing.
        return state == null ? -1 : state.stability();
    }

    private static ItemStack item(final String path, final int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(CyvaZo.id(path)), count);
    }

    private static ItemStack crushHead() {
        return item("exotic_crush_head", 1);
    }

    private static Player player(final GameTestHelper helper) {
        // A mock survival player is enough for the result slot to take the craft.
        return helper.makeMockPlayer(GameType.SURVIVAL);
    }
}
