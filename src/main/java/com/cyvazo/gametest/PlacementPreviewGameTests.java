/*
 * Checks that the placement preview an item reports for a click matches what using the item
 * actually places, for cables and universal connectors. One test builds a small layout of stone
 * and one cable. It then drives a mock survival player through a chain of clicks, and each step
 * relies on blocks that earlier steps left behind. Expected placements go through use, which takes
 * the preview first, performs the use with the same context, and compares position and block
 * state. Expected refusals go through useFails, and both build their click with context.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.CableBlock;
import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.item.PlacementPreview;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class PlacementPreviewGameTests {
    /**
     * Positions are relative to the test structure: NEW_CABLE sits on CABLE_FLOOR one block west
     * of CABLE, CABLE_TARGET is east of CABLE and BESIDE_CABLE south of it, and PLATE is east of
     * PLATE_BASE with PLATE_TOP above it.
     */
    private static final BlockPos CABLE_FLOOR = new BlockPos(1, 1, 1);
    private static final BlockPos CABLE = new BlockPos(2, 2, 1);
    private static final BlockPos NEW_CABLE = new BlockPos(1, 2, 1);
    private static final BlockPos CABLE_TARGET = new BlockPos(3, 2, 1);
    private static final BlockPos BESIDE_CABLE = new BlockPos(2, 2, 2);
    private static final BlockPos PLATE_BASE = new BlockPos(1, 1, 3);
    private static final BlockPos PLATE = new BlockPos(2, 1, 3);
    private static final BlockPos PLATE_TOP = new BlockPos(2, 2, 3);

    private PlacementPreviewGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void previewMatchesTheBlockTheUsePlaces(final GameTestHelper helper) {
        helper.setBlock(CABLE_FLOOR, Blocks.STONE);
        helper.setBlock(CABLE, ModBlocks.CABLE.get());
        helper.setBlock(CABLE_TARGET, Blocks.STONE);
        helper.setBlock(PLATE_BASE, Blocks.STONE);
        helper.setBlock(PLATE_TOP, Blocks.STONE);

        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        final ItemStack cable = new ItemStack(ModItems.CABLE.get(), 64);
        final ItemStack connector = new ItemStack(ModItems.UNIVERSAL_CONNECTOR.get(), 64);

        // A cable placed beside an existing cable links to it.
        final BlockState placedCable = use(helper, player, cable, CABLE_FLOOR, Direction.UP, NEW_CABLE,
                "Cable on the floor");
        // EAST, because CABLE lies one block east of NEW_CABLE.
        MachineTestSupport.check(CableBlock.hasCableConnection(placedCable, Direction.EAST),
                "The new cable did not link to its neighbour");

        // The cable's open faces take a connector...
        final BlockState fitted =
                use(helper, player, connector, CABLE_TARGET, Direction.WEST, CABLE, "Connector from the machine");
        // Clicking the west face of the stone at CABLE_TARGET previews at CABLE itself, so the
        // connector goes onto the cable's east face, the one touching that stone.
        MachineTestSupport.check(CableBlock.hasConnector(fitted, Direction.EAST),
                "The connector did not mount on the cable's machine face");

        // ...a face already wearing one refuses it...
        useFails(helper, player, connector, CABLE, Direction.EAST, "Connector on a used cable face");

        // ...an open one takes it...
        final BlockState openFace =
                use(helper, player, connector, CABLE, Direction.UP, CABLE, "Connector on an open cable face");
        MachineTestSupport.check(CableBlock.hasConnector(openFace, Direction.UP),
                "The connector did not mount on the open cable face");

        // ...and sneaking places a plate beside the cable instead.
        player.setShiftKeyDown(true);
        // Shift is held for this one click only; BESIDE_CABLE is the block next to CABLE on the
        // clicked SOUTH face.
        final BlockState sneakPlate =
                use(helper, player, connector, CABLE, Direction.SOUTH, BESIDE_CABLE, "Sneaking on an open cable face");
        MachineTestSupport.check(sneakPlate.getBlock() instanceof UniversalConnectorBlock,
                "Sneaking on an open cable face did not place a plate");
        player.setShiftKeyDown(false);

        // The plate faces the clicked block...
        final BlockState plate = use(helper, player, connector, PLATE_BASE, Direction.EAST, PLATE,
                "Standalone plate");
        // PLATE_BASE lies west of PLATE, so clicking its east face must give FACING WEST.
        MachineTestSupport.check(plate.getValue(UniversalConnectorBlock.FACING) == Direction.WEST,
                "The plate does not face the block it was used on");

        // ...takes a second face, refuses a used one, and a cable placed into it keeps both faces.
        use(helper, player, connector, PLATE_TOP, Direction.DOWN, PLATE, "Second plate face");
        useFails(helper, player, connector, PLATE_TOP, Direction.DOWN, "Plate face that is already used");
        final BlockState merged =
                use(helper, player, cable, PLATE, Direction.NORTH, PLATE, "Cable into the plate");
        // WEST comes from the first plate face and UP from the second, and the cable placed at the
        // plate's own position must keep both.
        MachineTestSupport.check(CableBlock.hasConnector(merged, Direction.WEST)
                        && CableBlock.hasConnector(merged, Direction.UP),
                "The cable did not keep both plate faces as connectors");

        helper.succeed();
    }

    /**
     * Runs one expected placement. The preview is taken before the use changes the world, so it
     * describes what the click would do; it must exist and sit at expectedPos in world
     * coordinates. The use must then consume the action, and the state found at the previewed
     * position is compared by identity, which holds because block states are shared instances, one
     * per property combination.
     */
    private static BlockState use(
            final GameTestHelper helper,
            final Player player,
            final ItemStack stack,
            final BlockPos clicked,
            final Direction face,
            final BlockPos expectedPos,
            final String scenario
    ) {
        final UseOnContext context = context(helper, player, stack, clicked, face);
        // Every item passed in must implement PlacementPreview.Source, or this cast throws
        // ClassCastException.
        final PlacementPreview preview = ((PlacementPreview.Source) stack.getItem()).placementPreview(context);
        MachineTestSupport.check(preview != null, scenario + ": no preview");
        MachineTestSupport.check(preview.pos().equals(helper.absolutePos(expectedPos)),
                scenario + ": preview at " + preview.pos());

        final InteractionResult result = stack.getItem().useOn(context);
        MachineTestSupport.check(result.consumesAction(), scenario + ": the use returned " + result);
        // The placed state must be the very state the preview showed.
        final BlockState placed = helper.getLevel().getBlockState(preview.pos());
        MachineTestSupport.check(placed == preview.state(), scenario + ": previewed " + preview.state()
                + " but placed " + placed);
        return placed;
    }

    /**
     * For a click that must be refused: no preview at all, and a use whose result does not consume
     * the action.
     */
    private static void useFails(
            final GameTestHelper helper,
            final Player player,
            final ItemStack stack,
            final BlockPos clicked,
            final Direction face,
            final String scenario
    ) {
        final UseOnContext context = context(helper, player, stack, clicked, face);
        final PlacementPreview preview = ((PlacementPreview.Source) stack.getItem()).placementPreview(context);
        // The conditional only keeps the message from dereferencing a null preview.
        MachineTestSupport.check(preview == null, scenario + ": previewed " + (preview == null ? null : preview.state()));
        final InteractionResult result = stack.getItem().useOn(context);
        MachineTestSupport.check(!result.consumesAction(), scenario + ": the use returned " + result);
    }

    /**
     * Builds a click on the given face: the hit point is the block centre moved half a block
     * toward that face, so it lies on the face itself, for example a centre at y + 0.5 clicked on
     * UP hits at y + 1. The stack goes into the main hand first because this UseOnContext
     * constructor reads the item from that hand.
     */
    private static UseOnContext context(
            final GameTestHelper helper,
            final Player player,
            final ItemStack stack,
            final BlockPos clicked,
            final Direction face
    ) {
        final BlockPos pos = helper.absolutePos(clicked);
        final Vec3 hit = Vec3.atCenterOf(pos).relative(face, 0.5D);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }
}
