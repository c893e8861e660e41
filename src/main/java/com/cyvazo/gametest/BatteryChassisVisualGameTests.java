/*
 * Game tests that check what a battery chassis shows and how dye sets its colour. Each test places
 * chassis through the chassis helper and fills their slots with cells from cell(). Flow and plate
 * tests then wait a number of ticks, or run a tick sequence, so the block entities can tick before
 * currentVisualState() is read and asserted with check. Dye and wash tests call useHeldItem, which
 * runs the block's item interaction right away with a mock player, so their results are checked at
 * once without waiting.
 */
package com.cyvazo.gametest;

import static com.cyvazo.gametest.MachineTestSupport.check;

import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.blockentity.BatteryChassisVisualState;
import com.cyvazo.content.blockentity.CrusherBlockEntity;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.BatteryChassisMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.machine.CrushHeadMaterial;
import com.cyvazo.content.machine.CrusherChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix turned off, "gametest_empty" is looked up as given, in the cyvazo namespace,
 * rather than prefixed with the class name.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class BatteryChassisVisualGameTests {

    /**
     * Ticks allowed for energy to start moving before flow is read; the tests' timeouts add 40
     * ticks on top so the delayed check runs before the test times out, and the two-phase colour
     * test doubles it for its two waits.
     */
    private static final int FLOW_TICKS = 30;

    private BatteryChassisVisualGameTests() {
    }

    // The chassis shows what is inside: its slots with the installed cells and their charge, empty slots
    // as empty, the meter totalling the energy, and nothing that is not there -- no plate on a lone
    // chassis, no flow.
    @GameTest(template = "gametest_empty")
    public static void chassisShowsItsCellsAndCharge(GameTestHelper helper) {
        // Positions are relative to the test structure; the placement helper turns them into world
        // positions.
        BatteryChassisBlockEntity chassis = chassis(helper, new BlockPos(2, 1, 2),
                BatteryChassisMaterial.STEEL);
        // Slots 0 and 2 get cells and slots 1 and 3 stay empty, so the state must report gaps
        // between filled slots and not only a packed list.
        chassis.getInventory().setStackInSlot(0, cell(BatteryCellMaterial.IRON, 0.5D));
        chassis.getInventory().setStackInSlot(2, cell(BatteryCellMaterial.COPPER, 1.0D));

        // Five ticks give the block entity time to tick and build its visual state from the
        // inventory set above.
        helper.runAfterDelay(5L, () -> {
            BatteryChassisVisualState state = chassis.currentVisualState();
            check(state.slots() == BatteryChassisMaterial.STEEL.slots(),
                    "A Steel chassis shows its four slots: " + state);
            check(state.cells().get(0).kind().equals("iron")
                            && state.cells().get(2).kind().equals("copper"),
                    "Wrong cells shown: " + state);
            check(state.cells().get(1).empty() && state.cells().get(3).empty(),
                    "Empty slots should show as empty: " + state);
            // The tolerance covers rounding in cell(), which turns the fill fraction into a whole
            // energy amount.
            check(Math.abs(state.cells().get(0).charge() - 0.5F) < 0.02F,
                    "The Iron cell should read half full: " + state);
            check(state.cells().get(2).charge() > 0.98F,
                    "The Copper cell should read full: " + state);
            // The total must lie strictly between the Iron cell's half charge and 1, so the check
            // holds only if the meter combines both cells rather than copying either one alone.
            check(state.charge() > state.cells().get(0).charge() && state.charge() < 1.0F,
                    "The meter should read the total: " + state);
            check(state.flow() == BatteryChassisVisualState.Flow.IDLE,
                    "A lone chassis is idle: " + state);
            check(state.connectors() == 0 && state.contacts() == 0,
                    "A lone chassis has no plates: " + state);
            // Saving and loading must give an equal state, so every field the client needs has to
            // go through save() and load().
            check(BatteryChassisVisualState.load(state.save()).equals(state),
                    "The visual state should survive syncing: " + state);
            helper.succeed();
        });
    }

    // Two chassis sharing a face: the fuller one shows DISCHARGING, the emptier one CHARGING, and both
    // show a contact plate on the shared side only.
    @GameTest(template = "gametest_empty", timeoutTicks = FLOW_TICKS + 40)
    public static void adjacentChassisShowFlowAndPorts(GameTestHelper helper) {
        // The two chassis differ only in x, so the full one's EAST face touches the empty one's
        // WEST face, and those are the faces the plate checks read.
        BatteryChassisBlockEntity full = chassis(helper, new BlockPos(1, 1, 2), BatteryChassisMaterial.IRON);
        BatteryChassisBlockEntity empty = chassis(helper, new BlockPos(2, 1, 2), BatteryChassisMaterial.IRON);
        full.getInventory().setStackInSlot(0, cell(BatteryCellMaterial.IRON, 1.0D));
        // A zero fill gives an empty cell, so the only way it can gain charge is from its
        // neighbour.
        empty.getInventory().setStackInSlot(0, cell(BatteryCellMaterial.IRON, 0.0D));
        helper.runAfterDelay(FLOW_TICKS, () -> {
            BatteryChassisVisualState source = full.currentVisualState();
            BatteryChassisVisualState sink = empty.currentVisualState();
            check(source.flow() == BatteryChassisVisualState.Flow.DISCHARGING,
                    "The full chassis should discharge: " + source);
            check(sink.flow() == BatteryChassisVisualState.Flow.CHARGING,
                    "The empty chassis should charge: " + sink);
            check(source.plate(Direction.EAST) == BatteryChassisVisualState.Plate.CONTACT
                            && sink.plate(Direction.WEST) == BatteryChassisVisualState.Plate.CONTACT,
                    "Both should show a contact plate: " + source + ", " + sink);
            // NORTH and UP are sampled as faces with no neighbour, so a plate on every face would
            // fail here.
            check(source.plate(Direction.NORTH) == BatteryChassisVisualState.Plate.NONE
                            && source.plate(Direction.UP) == BatteryChassisVisualState.Plate.NONE,
                    "Only the shared side has a plate: " + source);
            helper.succeed();
        });
    }

    // A loaded chassis feeding a machine shows DISCHARGING and the contact plate on that side.
    @GameTest(template = "gametest_empty", timeoutTicks = FLOW_TICKS + 40)
    public static void chassisFeedingAMachineDischarges(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        BatteryChassisBlockEntity chassis = chassis(helper, pos, BatteryChassisMaterial.COPPER);
        chassis.getInventory().setStackInSlot(0, cell(BatteryCellMaterial.IRON, 1.0D));
        // The Crusher sits south of the chassis, which is why the contact plate is expected on
        // SOUTH.
        CrusherBlockEntity crusher = MachineTestSupport.place(helper, pos.south(),
                ModBlocks.crusherChassis(CrusherChassisMaterial.COPPER).get(),
                CrusherBlockEntity.class);
        // A crush head in slot 2 and raw iron in slot 0 give the Crusher work to do, so it keeps
        // drawing energy from the chassis during the wait.
        crusher.getInventory().setStackInSlot(2,
                new ItemStack(ModItems.crushHead(CrushHeadMaterial.IRON).get()));
        crusher.getInventory().setStackInSlot(0, new ItemStack(Items.RAW_IRON, 64));
        helper.runAfterDelay(FLOW_TICKS, () -> {
            BatteryChassisVisualState state = chassis.currentVisualState();
            check(state.flow() == BatteryChassisVisualState.Flow.DISCHARGING,
                    "A chassis feeding a Crusher should discharge: " + state);
            check(state.plate(Direction.SOUTH) == BatteryChassisVisualState.Plate.CONTACT,
                    "The chassis should show a contact plate toward the Crusher: " + state);
            // One to eight segments means the meter is neither empty nor beyond its range after
            // the Crusher has drawn for a while.
            check(state.meterSegments() > 0 && state.meterSegments() <= 8,
                    "The meter should read charge: " + state);
            helper.succeed();
        });
    }

    // A chassis whose only cell leaks stays IDLE, though the cell's charge still drops.
    @GameTest(template = "gametest_empty", timeoutTicks = FLOW_TICKS + 40)
    public static void leakingChassisStaysIdle(GameTestHelper helper) {
        // A Wooden chassis holding only a Potato cell has no neighbour, so any drop in charge can
        // come only from the cell itself.
        BatteryChassisBlockEntity chassis = chassis(helper, new BlockPos(2, 1, 2), BatteryChassisMaterial.WOODEN);
        chassis.getInventory().setStackInSlot(0, cell(BatteryCellMaterial.POTATO, 1.0D));
        // A one-element array lets the lambda store the starting charge for the later step to
        // read.
        float[] start = new float[1];
        // After two ticks the starting charge is recorded, IDLE is then checked on every tick for
        // FLOW_TICKS ticks, and at the end the charge must be below the recorded start.
        helper.startSequence()
                .thenExecuteAfter(2, () -> start[0] = chassis.currentVisualState().cells().get(0).charge())
                .thenExecuteFor(FLOW_TICKS, () -> {
                    BatteryChassisVisualState state = chassis.currentVisualState();
                    check(state.flow() == BatteryChassisVisualState.Flow.IDLE,
                            "Leakage alone should leave the chassis idle: " + state);
                })
                .thenExecute(() -> check(chassis.currentVisualState().cells().get(0).charge() < start[0],
                        "The Potato cell should leak"))
                .thenSucceed();
    }

    // A connector attached to the chassis gives a connector plate on that face.
    @GameTest(template = "gametest_empty")
    public static void connectorsGetConnectorPorts(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        BatteryChassisBlockEntity chassis = chassis(helper, pos, BatteryChassisMaterial.IRON);
        // A connector above that faces DOWN points at the chassis, as does the north one facing
        // SOUTH; both should give connector plates.
        helper.setBlock(pos.above(), ModBlocks.UNIVERSAL_CONNECTOR.get()
                .defaultBlockState().setValue(UniversalConnectorBlock.FACING, Direction.DOWN));
        helper.setBlock(pos.north(), ModBlocks.UNIVERSAL_CONNECTOR.get()
                .defaultBlockState().setValue(UniversalConnectorBlock.FACING, Direction.SOUTH));
        // a connector facing the other way attaches elsewhere: no port on this side
        helper.setBlock(pos.west(), ModBlocks.UNIVERSAL_CONNECTOR.get()
                .defaultBlockState().setValue(UniversalConnectorBlock.FACING, Direction.WEST));
        // Two ticks are enough here because no energy has to move; only the neighbouring blocks
        // are read.
        helper.runAfterDelay(2L, () -> {
            BatteryChassisVisualState state = chassis.currentVisualState();
            check(state.plate(Direction.UP) == BatteryChassisVisualState.Plate.CONNECTOR,
                    "A connector above should give a top port: " + state);
            check(state.plate(Direction.NORTH) == BatteryChassisVisualState.Plate.CONNECTOR,
                    "A connector to the north should give a port: " + state);
            check(state.plate(Direction.WEST) == BatteryChassisVisualState.Plate.NONE,
                    "A connector facing away gives no plate: " + state);
            // DOWN has no connector at all and must still read NONE, separate from the west case
            // where a connector is present but faces away.
            check(state.plate(Direction.DOWN) == BatteryChassisVisualState.Plate.NONE,
                    "Nothing below gives no plate: " + state);
            helper.succeed();
        });
    }

    // Dyeing colours the band, the colour survives breaking into the item and placing again, and a
    // second use of the same dye passes and spends nothing.
    @GameTest(template = "gametest_empty")
    public static void dyeColoursTheBandAndSurvivesBreaking(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        BatteryChassisBlockEntity chassis = chassis(helper, pos, BatteryChassisMaterial.IRON);
        // A survival player is used so the dye is actually used up and its count can be checked.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Two dyes are held so that one is left after the first use, ready for the repeated use
        // that must spend nothing.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE, 2));

        // useHeldItem runs at once, so the colour and the dye count can be checked on the next
        // lines without waiting.
        check(useHeldItem(helper, pos, player).consumesAction(), "Red dye should colour an Iron chassis");
        check(chassis.color() == DyeColor.RED, "The chassis should be red: " + chassis.color());
        check(player.getMainHandItem().getCount() == 1, "Dyeing should spend one dye");

        // Dyeing with the colour already set must pass to the default block interaction and leave
        // the count at one.
        check(useHeldItem(helper, pos, player) == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                        && player.getMainHandItem().getCount() == 1,
                "The same colour again should pass and spend nothing");

        // The update tag carries the colour as its lowercase name under "Color", which is how the
        // client learns it.
        check("red".equals(chassis.getUpdateTag(helper.getLevel().registryAccess()).getString("Color")),
                "The colour should reach the client");

        // Passing the block entity lets the drop carry its data, here the base colour component.
        List<ItemStack> drops = Block.getDrops(helper.getBlockState(pos), helper.getLevel(),
                helper.absolutePos(pos), chassis);
        check(drops.size() == 1 && drops.getFirst().get(DataComponents.BASE_COLOR) == DyeColor.RED,
                "The drop should stay red: " + drops);
        // A second chassis east of the first stands in for placing the dropped item; applying its
        // components must bring back red.
        BatteryChassisBlockEntity placed = chassis(helper, pos.east(), BatteryChassisMaterial.IRON);
        placed.applyComponentsFromItemStack(drops.getFirst());
        check(placed.color() == DyeColor.RED, "Placing the red chassis should keep the colour: " + placed.color());
        helper.succeed();
    }

    // A Water Bottle washes the dye out: a Glass Bottle is left for it, and the chassis is undyed again.
    @GameTest(template = "gametest_empty")
    public static void waterBottleWashesTheBandOff(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        BatteryChassisBlockEntity chassis = chassis(helper, pos, BatteryChassisMaterial.IRON);
        // The colour is set directly so this test only covers washing, not dyeing.
        chassis.setColor(DyeColor.RED);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A potion item holding water contents is the Water Bottle that washing expects.
        player.setItemInHand(InteractionHand.MAIN_HAND,
                PotionContents.createItemStack(Items.POTION, Potions.WATER));

        check(useHeldItem(helper, pos, player).consumesAction(), "A Water Bottle should wash a red chassis");
        check(chassis.color() == null, "The chassis should be undyed: " + chassis.color());
        check(player.getMainHandItem().is(Items.GLASS_BOTTLE),
                "Washing should leave a Glass Bottle: " + player.getMainHandItem());

        // An undyed chassis has nothing to wash off.
        player.setItemInHand(InteractionHand.MAIN_HAND,
                PotionContents.createItemStack(Items.POTION, Potions.WATER));
        // With no colour left, the bottle must pass the interaction and stay a potion, not turn
        // into a Glass Bottle.
        check(useHeldItem(helper, pos, player) == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                        && player.getMainHandItem().is(Items.POTION),
                "Washing an undyed chassis should pass and keep the bottle");
        helper.succeed();
    }

    // Differently-coloured chassis do not feel each other: no energy moves and no contact is shown.
    // Once one of them is undyed, it links to the other.
    @GameTest(template = "gametest_empty", timeoutTicks = FLOW_TICKS * 2 + 40)
    public static void differentColoursDoNotShareCharge(GameTestHelper helper) {
        BatteryChassisBlockEntity full = chassis(helper, new BlockPos(1, 1, 2), BatteryChassisMaterial.IRON);
        BatteryChassisBlockEntity empty = chassis(helper, new BlockPos(2, 1, 2), BatteryChassisMaterial.IRON);
        full.getInventory().setStackInSlot(0, cell(BatteryCellMaterial.IRON, 1.0D));
        empty.getInventory().setStackInSlot(0, cell(BatteryCellMaterial.IRON, 0.0D));
        // Red next to blue are different colours, so the two chassis must not link even though
        // they touch.
        full.setColor(DyeColor.RED);
        empty.setColor(DyeColor.BLUE);

        helper.startSequence()
                .thenExecuteAfter(FLOW_TICKS, () -> {
                    BatteryChassisVisualState source = full.currentVisualState();
                    BatteryChassisVisualState sink = empty.currentVisualState();
                    // The empty cell started at zero, so any charge above zero would mean energy
                    // crossed between the two colours.
                    check(sink.charge() <= 0.0F && sink.flow() == BatteryChassisVisualState.Flow.IDLE,
                            "A blue chassis took FE from a red one: " + sink);
                    check(source.plate(Direction.EAST) == BatteryChassisVisualState.Plate.NONE
                                    && sink.plate(Direction.WEST) == BatteryChassisVisualState.Plate.NONE,
                            "Unlinked chassis should not show contact plates: " + source + ", " + sink);
                    // undyed, the blue chassis links to the red one
                    empty.setColor(null);
                })
                .thenExecuteAfter(FLOW_TICKS, () -> {
                    BatteryChassisVisualState sink = empty.currentVisualState();
                    // After undyeing, some charge in the sink and a WEST contact plate show that
                    // an undyed chassis links with a dyed one.
                    check(sink.charge() > 0.0F
                                    && sink.plate(Direction.WEST) == BatteryChassisVisualState.Plate.CONTACT,
                            "An undyed chassis should link to the red one: " + sink);
                })
                .thenSucceed();
    }

    // A Wooden chassis takes no dye.
    @GameTest(template = "gametest_empty")
    public static void woodenChassisTakesNoDye(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        // Wooden is the material here that must refuse dye, unlike the Iron chassis in the dye
        // test.
        BatteryChassisBlockEntity chassis = chassis(helper, pos, BatteryChassisMaterial.WOODEN);
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE));
        // Refusing must pass to the default interaction, so the block's normal handling still
        // runs.
        check(useHeldItem(helper, pos, player) == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION,
                "A Wooden chassis took dye");
        // The single dye must still be in hand, so refusing spends nothing.
        check(chassis.color() == null && player.getMainHandItem().getCount() == 1,
                "A Wooden chassis changed or spent the dye");
        helper.succeed();
    }

    /**
     * Calls the block state's useItemOn with the main-hand stack, as a right click would, and
     * returns its result without waiting for any tick.
     */
    private static ItemInteractionResult useHeldItem(GameTestHelper helper, BlockPos pos, Player player) {
        BlockPos absolute = helper.absolutePos(pos);
        // The hit point is the centre of the block in world coordinates on the NORTH face, so
        // every call in these tests uses the same face.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(absolute), Direction.NORTH, absolute, false);
        return helper.getBlockState(pos).useItemOn(player.getMainHandItem(), helper.getLevel(), player,
                InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Places the chassis block for the given material and returns its block entity as a
     * BatteryChassisBlockEntity.
     */
    private static BatteryChassisBlockEntity chassis(GameTestHelper helper, BlockPos pos,
                                                     BatteryChassisMaterial material) {
        return MachineTestSupport.place(helper, pos, ModBlocks.batteryChassis(material).get(),
                BatteryChassisBlockEntity.class);
    }

    /**
     * Builds a cell item of the given material filled to the given fraction of its own capacity.
     */
    private static ItemStack cell(BatteryCellMaterial material, double fill) {
        ItemStack cell = new ItemStack(ModItems.batteryCell(material).get());
        int capacity = BatteryCellItem.energyCapacity(cell);
        // The energy is the fraction times the capacity, rounded to a whole number: for a capacity
        // of 1000, a fill of 0.5 stores 500, 1.0 stores 1000 and 0.0 stores nothing.
        BatteryCellItem.setEnergy(cell, (int) Math.round(capacity * fill), capacity);
        return cell;
    }
}
