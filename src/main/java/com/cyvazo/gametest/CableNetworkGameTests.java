/*
 * Game tests for networks built from the mod's cables and Universal Connectors. One test builds
 * two separate networks, each a connector cable facing east toward a target, and reads their
 * version numbers. It checks that replacing or removing a connector's target changes only its own
 * network's version and that toggling a machine's ACTIVE state changes neither. It also checks
 * that a StallBackoff parked on the other network stays waiting. The other test dyes two adjacent
 * cables different colours, washes one with a Water Bottle used by a mock player, and checks the
 * colour, the returned bottle and the new link.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.CableBlock;
import com.cyvazo.content.blockentity.CableBlockEntity;
import com.cyvazo.content.cable.StallBackoff;
import com.cyvazo.content.machine.AlloyFurnaceChassisMaterial;
import com.cyvazo.content.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class CableNetworkGameTests {
    /**
     * The two cable/target pairs at z = 1 and z = 3 leave a row between them, so the cables do not
     * touch; each target sits east of its cable, where the connector faces.
     */
    private static final BlockPos CABLE_A = new BlockPos(1, 1, 1);
    private static final BlockPos MACHINE_A = new BlockPos(2, 1, 1);
    private static final BlockPos CABLE_B = new BlockPos(1, 1, 3);
    private static final BlockPos TARGET_B = new BlockPos(2, 1, 3);

    /**
     * Static test holder, never instantiated.
     */
    private CableNetworkGameTests() {}

    /**
     * One target block's change must rebuild only its own cable's network,
     * and a row stalled on one network must not wake for another's churn.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 40)
    public static void onlyTargetBlockChangesRebuildTheirOwnNetwork(GameTestHelper helper) {
        // A bronze Alloy Furnace chassis is the machine target whose ACTIVE state gets toggled.
        helper.setBlock(MACHINE_A, ModBlocks.alloyFurnaceChassis(AlloyFurnaceChassisMaterial.BRONZE).get());
        helper.setBlock(TARGET_B, Blocks.CHEST);
        connectorCable(helper, CABLE_A);
        connectorCable(helper, CABLE_B);

        // Slot 0 holds network A's version and slot 1 network B's, captured once the networks
        // exist.
        long[] before = new long[2];

        StallBackoff stalledOnB = new StallBackoff();

        helper.startSequence()
                // Give the cables a moment to build their networks.
                .thenIdle(2)
                .thenExecute(() -> {
                    before[0] = version(helper, CABLE_A);
                    before[1] = version(helper, CABLE_B);
                    // The test treats version 0 as no network read.
                    MachineTestSupport.check(before[0] != 0L && before[1] != 0L, "A cable read no network");
                    MachineTestSupport.check(before[0] != before[1], "Separate networks share a snapshot");

                    // Stall a row on B's current snapshot.
                    stalledOnB.start(before[1], 20);
                    // Toggling a machine's ACTIVE state must not count as a network change.
                    toggleActive(helper, MACHINE_A);
                    // The second toggle returns the machine to its original state; the version
                    // must not change after either toggle.
                    toggleActive(helper, MACHINE_A);
                    MachineTestSupport.check(version(helper, CABLE_A) == before[0],
                            "A machine switching its working state rebuilt its cable's network");
                    MachineTestSupport.check(version(helper, CABLE_B) == before[1],
                            "A machine switching its working state rebuilt another network");

                    // Every change runs inside one thenExecute, so the new version must already be
                    // visible on the same tick the block is set.
                    helper.setBlock(MACHINE_A, Blocks.CHEST);
                    long replaced = version(helper, CABLE_A);
                    MachineTestSupport.check(replaced != before[0],
                            "Replacing a connector's target kept the old network snapshot");
                    // Removing the target must give yet another version, different from the
                    // replacement's.
                    helper.setBlock(MACHINE_A, Blocks.AIR);
                    MachineTestSupport.check(version(helper, CABLE_A) != replaced,
                            "Removing a connector's target kept the old network snapshot");
                    MachineTestSupport.check(version(helper, CABLE_B) == before[1],
                            "A change on one network rebuilt another");
                    // B's version is unchanged, so the row stalled on B's snapshot must still
                    // report waiting.
                    MachineTestSupport.check(stalledOnB.waiting(version(helper, CABLE_B)),
                            "A change on one network woke a row stalled on another");
                })
                .thenSucceed();
    }

    /**
     * A Water Bottle washes a dyed cable, hands back a Glass Bottle, and
     * resets the related links.
     */
    @GameTest(template = "gametest_empty")
    public static void waterBottleWashesDyedCable(GameTestHelper helper) {
        BlockPos red = new BlockPos(1, 1, 1);
        // Blue sits directly east of red, so a link between them shows up as red's EAST cable
        // property.
        BlockPos blue = red.east();
        dyedCable(helper, red, DyeColor.RED);
        dyedCable(helper, blue, DyeColor.BLUE);

        // Different colours do NOT connect.
        MachineTestSupport.check(!helper.getBlockState(red).getValue(CableBlock.cableProperty(Direction.EAST)),
                "Red and blue cables should not link");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The main hand holds a water potion, which is the Water Bottle item.
        player.setItemInHand(InteractionHand.MAIN_HAND, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        BlockPos absolute = helper.absolutePos(blue);
        // The hit aims at the center of the blue cable with the UP face, in world coordinates as
        // useItemOn needs.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(absolute), Direction.UP, absolute, false);
        MachineTestSupport.check(helper.getBlockState(blue)
                .useItemOn(player.getMainHandItem(), helper.getLevel(), player, InteractionHand.MAIN_HAND, hit)
                .consumesAction(), "A Water Bottle should wash a blue cable");

        MachineTestSupport.check(helper.getBlockEntity(blue) instanceof CableBlockEntity cable && cable.color() == null,
                "The cable should be undyed");
        MachineTestSupport.check(player.getMainHandItem().is(Items.GLASS_BOTTLE),
                "Washing should leave a Glass Bottle: " + player.getMainHandItem());
        // The undyed cable now links to the red one.
        MachineTestSupport.check(helper.getBlockState(red).getValue(CableBlock.cableProperty(Direction.EAST)),
                "The washed cable should link to the red one");
        // Every step runs synchronously, so the test succeeds on its first tick.
        helper.succeed();
    }

    /**
     * Places a plain cable, dyes its block entity, and refreshes the links at the world position
     * so connections reflect the new colour; throws if no cable block entity is found.
     */
    private static void dyedCable(GameTestHelper helper, BlockPos pos, DyeColor color) {
        helper.setBlock(pos, ModBlocks.CABLE.get());
        if (helper.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            cable.setColor(color);
            CableBlock.refreshCableLinks(helper.getLevel(), helper.absolutePos(pos));
        } else {
            throw new IllegalStateException("No cable at " + pos);
        }
    }

    /**
     * Places a cable and installs a Universal Connector on its east face, toward the target;
     * throws IllegalStateException if no cable block entity is found or the install returns false.
     */
    private static void connectorCable(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, ModBlocks.CABLE.get());
        BlockPos absolute = helper.absolutePos(pos);
        if (helper.getLevel().getBlockEntity(absolute) instanceof CableBlockEntity cable
                && cable.installUniversalConnector(Direction.EAST)) {
            // Show the installed connector in the block state as well.
            BlockState state = helper.getLevel().getBlockState(absolute);
            // UPDATE_ALL notifies neighbours and clients of the changed state.
            helper.getLevel().setBlock(absolute,
                    state.setValue(CableBlock.connectorProperty(Direction.EAST), true), Block.UPDATE_ALL);
            return;
        }
        throw new IllegalStateException("Could not install a Universal Connector at " + pos);
    }

    /** Flips the machine's ACTIVE state. */
    private static void toggleActive(GameTestHelper helper, BlockPos pos) {
        // Reads the current ACTIVE value and passes its negation to BaseMachineBlock.setActive, so
        // each call flips it.
        BlockPos absolute = helper.absolutePos(pos);
        BlockState state = helper.getLevel().getBlockState(absolute);
        BaseMachineBlock.setActive(helper.getLevel(), absolute, state, !state.getValue(BaseMachineBlock.ACTIVE));
    }

    private static long version(GameTestHelper helper, BlockPos pos) {
        // Reads the network version of the cable at the world position; the tests only compare
        // these values across changes.
        return CableBlockEntity.networkVersion(helper.getLevel(), helper.absolutePos(pos));
    }

}
