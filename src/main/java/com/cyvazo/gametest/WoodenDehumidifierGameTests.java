/*
 * Game tests for the Wooden Dehumidifier multiblock that build frame shapes around CENTER and ask
 * the controller whether they formed. cube() places a hollow 3x3x3 shell of frames. controller()
 * then puts the controller on one face of that shell, replacing a frame, which leaves 25 frames.
 * Positive tests use succeedWhen, which rechecks until the controller reports a formed structure
 * or TIMEOUT runs out. Negative tests wait 90 ticks, long enough for the controller to have
 * scanned, and then check that it still has not formed and how many frames it counted.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.WoodenDehumidifierBlock;
import com.cyvazo.content.blockentity.WoodenDehumidifierBlockEntity;
import com.cyvazo.content.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Wooden Dehumidifier multiblock tests: which frame shapes form a structure and which do not.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class WoodenDehumidifierGameTests {
    /**
     * Middle of the 3x3x3 cube. It must stay empty for the structure to form.
     */
    private static final BlockPos CENTER = new BlockPos(2, 2, 2);
    /**
     * Ticks each test may run. The 90-tick wait in the negative tests has to fit inside it.
     */
    private static final int TIMEOUT = 100;

    private WoodenDehumidifierGameTests() {
    }

    /**
     * A full hollow cube with the controller on one face forms.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void fullCubeForms(GameTestHelper helper) {
        cube(helper);
        // The controller sits on the north face centre, replacing the frame there. The shell's 26
        // blocks then hold 25 frames.
        WoodenDehumidifierBlockEntity controller = controller(helper, Direction.NORTH, Direction.NORTH);

        helper.succeedWhen(() -> {
            MachineTestSupport.check(controller.isStructureValid(), "A full cube should form, found " + controller.frameCount() + " frames");
            MachineTestSupport.check(controller.frameCount() == 25, "A full cube has 25 frames, counted " + controller.frameCount());
            // absolutePos turns the template-relative corner into a world position, which
            // ownsFrame needs.
            MachineTestSupport.check(controller.ownsFrame(helper.absolutePos(CENTER.offset(1, 1, 1))), "Cube frames should be formed");
        });
    }

    /**
     * The cube forms whichever way the controller faces.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void cubeOnAnySideForms(GameTestHelper helper) {
        cube(helper);
        // The controller is on the north face but faces south, into the cube, so its facing is not
        // tied to where the cube is.
        WoodenDehumidifierBlockEntity controller = controller(helper, Direction.NORTH, Direction.SOUTH);
        helper.succeedWhen(() -> MachineTestSupport.check(controller.isStructureValid(), "The cube behind the controller's back should form"));
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void missingFrameDoesNotForm(GameTestHelper helper) {
        // Removing one corner leaves 24 frames. The structure must not form, and the count shows
        // that the scan still ran.
        cube(helper);
        helper.setBlock(CENTER.offset(1, 1, 1), Blocks.AIR);
        assertNeverForms(helper, controller(helper, Direction.NORTH, Direction.NORTH), 24);
    }

    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void filledCentreDoesNotForm(GameTestHelper helper) {
        cube(helper);
        // Every frame is still present (25 counted), but a solid block in the centre alone keeps
        // it from forming.
        helper.setBlock(CENTER, Blocks.STONE);
        assertNeverForms(helper, controller(helper, Direction.NORTH, Direction.NORTH), 25);
    }

    /**
     * A flat 5x1x5 layer of frames under the controller is not a cube and does not form.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = TIMEOUT)
    public static void otherShapesDoNotForm(GameTestHelper helper) {
        // A flat 5x5 frame layer at y = 1 with the controller at y = 2 above its centre, so no
        // frames surround the controller on the sides or top.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(0, 1, 0), new BlockPos(4, 1, 4))) {
            helper.setBlock(pos, ModBlocks.WOODEN_DEHUMIDIFIER_FRAME.get());
        }
        helper.setBlock(new BlockPos(2, 2, 2), ModBlocks.WOODEN_DEHUMIDIFIER.get().defaultBlockState());
        WoodenDehumidifierBlockEntity controller = (WoodenDehumidifierBlockEntity)helper.getBlockEntity(new BlockPos(2, 2, 2));

        // The test waits 90 ticks before asserting the negative, so a scan that runs after
        // placement has had time to happen.
        helper.runAfterDelay(90, () -> {
            MachineTestSupport.check(!controller.isStructureValid(), "A flat layer of frames should not form");
            helper.succeed();
        });
    }

    /**
     * Places frames on every block of a 3x3x3 cube around {@link #CENTER}, leaving the centre empty.
     */
    private static void cube(GameTestHelper helper) {
        // betweenClosed covers all 27 positions from corner to corner. Skipping CENTER leaves 26
        // frames.
        for (BlockPos pos : BlockPos.betweenClosed(CENTER.offset(-1, -1, -1), CENTER.offset(1, 1, 1))) {
            if (!pos.equals(CENTER)) {
                helper.setBlock(pos, ModBlocks.WOODEN_DEHUMIDIFIER_FRAME.get());
            }
        }
    }

    /**
     * Puts the controller on the face of the cube in direction side, overwriting the frame there,
     * with the given facing. It returns the block entity at that spot for the checks.
     */
    private static WoodenDehumidifierBlockEntity controller(GameTestHelper helper, Direction side, Direction facing) {
        BlockPos pos = CENTER.relative(side);
        helper.setBlock(pos, ModBlocks.WOODEN_DEHUMIDIFIER.get().defaultBlockState().setValue(BaseMachineBlock.FACING, facing));
        return (WoodenDehumidifierBlockEntity)helper.getBlockEntity(pos);
    }

    /**
     * After 90 ticks, checks that the controller is still not formed, that it counted the expected
     * number of frames, and that the corner frame at (-1, -1, -1) from CENTER is not owned by it.
     */
    private static void assertNeverForms(GameTestHelper helper, WoodenDehumidifierBlockEntity controller, int frames) {
        helper.runAfterDelay(90, () -> {
            MachineTestSupport.check(!controller.isStructureValid(), "An incomplete cube should not form");
            MachineTestSupport.check(controller.frameCount() == frames, "Expected " + frames + " frames counted, found " + controller.frameCount());
            MachineTestSupport.check(!controller.ownsFrame(helper.absolutePos(CENTER.offset(-1, -1, -1))), "Frames should stay unformed");
            helper.succeed();
        });
    }
}
