/*
 * Checks that a Universal Connector mounted on a cable face and a standalone Universal Connector
 * block report the same link statuses for the same kind of target. Each connector faces east at
 * its own chest and gets a Copper energy module and a Copper item module in slot 0. After two
 * ticks the test compares item, energy and fluid statuses between the two. It then checks that the
 * wrench overlay snapshot built from the standalone connector carries its item and energy statuses
 * unchanged.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.CableBlock;
import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.CableBlockEntity;
import com.cyvazo.content.blockentity.UniversalConnectorBlockEntity;
import com.cyvazo.content.cable.EnergyConnectorTier;
import com.cyvazo.content.cable.ItemConnectorTier;
import com.cyvazo.content.menu.UniversalConnectorAccess;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.content.wrench.ConnectorOverlaySnapshot;
import com.cyvazo.content.wrench.LinkStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class ConnectorLinkStatusGameTests {
    /**
     * Two separate rows, z = 1 and z = 3, each with its connector one block west of its chest
     * target, so the two setups do not touch.
     */
    private static final BlockPos CABLE = new BlockPos(1, 1, 1);
    private static final BlockPos CABLE_TARGET = new BlockPos(2, 1, 1);
    private static final BlockPos STANDALONE = new BlockPos(1, 1, 3);
    private static final BlockPos STANDALONE_TARGET = new BlockPos(2, 1, 3);

    private ConnectorLinkStatusGameTests() {
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 40)
    public static void standaloneConnectorReportsTheSameLinkStatusAsACableConnector(GameTestHelper helper) {
        helper.setBlock(CABLE_TARGET, Blocks.CHEST);
        helper.setBlock(STANDALONE_TARGET, Blocks.CHEST);
        helper.setBlock(CABLE, ModBlocks.CABLE.get());

        BlockPos absoluteCable = helper.absolutePos(CABLE);
        // Fails at once if the cable has no block entity or refuses the east connector; the bound
        // variable cable is used below.
        if (!(helper.getLevel().getBlockEntity(absoluteCable) instanceof CableBlockEntity cable)
                || !cable.installUniversalConnector(Direction.EAST)) {
            throw new IllegalStateException("Could not install a Universal Connector on the cable");
        }
        // The state is re-read after installing, so only the east connector property changes and
        // the rest of the cable's state is kept.
        BlockState installedState = helper.getLevel().getBlockState(absoluteCable);
        // UPDATE_ALL both notifies neighbours and sends the change to clients. This is needed so the
        // cable's block state shows the connector on its east face.
        helper.getLevel().setBlock(absoluteCable,
                installedState.setValue(CableBlock.connectorProperty(Direction.EAST), true),
                Block.UPDATE_ALL);
        // Taken after the block state update, so this access refers to the connector now on the
        // east face.
        UniversalConnectorAccess mountedConnector = cable.universalConnectorAccess(Direction.EAST);

        // Install the modules once both connectors are placed, then wait two ticks before comparing.
        helper.setBlock(STANDALONE, ModBlocks.UNIVERSAL_CONNECTOR.get().defaultBlockState()
                .setValue(UniversalConnectorBlock.FACING, Direction.EAST));
        if (!(helper.getBlockEntity(STANDALONE) instanceof UniversalConnectorBlockEntity standaloneConnector)) {
            throw new IllegalStateException("The standalone Universal Connector has no block entity");
        }
        // Modules go in only after both connectors exist, so both see the same setup from the
        // start.
        install(mountedConnector);
        install(standaloneConnector);

        // The two idle ticks let both connectors evaluate their links before any status is
        // compared.
        helper.startSequence()
                .thenIdle(2)
                .thenExecute(() -> {
                    // The cable connector is checked against NO_PARTNER first, so the equality
                    // check below cannot pass with both sides wrong in the same way.
                    MachineTestSupport.check(mountedConnector.itemLinkStatus(0) == LinkStatus.NO_PARTNER,
                            "The cable connector's item module reported " + mountedConnector.itemLinkStatus(0));
                    MachineTestSupport.check(standaloneConnector.itemLinkStatus(0)
                                    == mountedConnector.itemLinkStatus(0),
                            "The standalone connector's item module reported "
                                    + standaloneConnector.itemLinkStatus(0));
                    MachineTestSupport.check(standaloneConnector.energyLinkStatus()
                                    == mountedConnector.energyLinkStatus(),
                            "The standalone connector's energy status was "
                                    + standaloneConnector.energyLinkStatus()
                                    + ", the cable connector's "
                                    + mountedConnector.energyLinkStatus());
                    // A chest target must register as an energy problem, so the energy comparison
                    // above cannot pass on two matching non-problem statuses.
                    MachineTestSupport.check(standaloneConnector.energyLinkStatus().isProblem(),
                            "A chest target reported no energy problem");
                    // No fluid module is installed, so this compares what each connector reports
                    // for an empty fluid slot 0.
                    MachineTestSupport.check(standaloneConnector.fluidLinkStatus(0)
                                    == mountedConnector.fluidLinkStatus(0),
                            "The fluid module statuses differ");

                    // Built for the east face, the face the standalone connector points at its
                    // chest.
                    ConnectorOverlaySnapshot snapshot = ConnectorOverlaySnapshot.from(
                            standaloneConnector, false, Direction.EAST);
                    MachineTestSupport.check(snapshot.itemModules().get(0).linkStatus()
                                    == LinkStatus.NO_PARTNER,
                            "The wrench snapshot dropped the standalone item status");
                    MachineTestSupport.check(snapshot.energyLinkStatus()
                                    == standaloneConnector.energyLinkStatus(),
                            "The wrench snapshot dropped the standalone energy status");
                })
                .thenSucceed();
    }

    /**
     * Only the first energy slot and first item slot are filled, both with Copper modules; every
     * other module slot keeps whatever the new connector holds.
     */
    private static void install(UniversalConnectorAccess connector) {
        connector.getInventory().setStackInSlot(
                UniversalConnectorBlockEntity.energyConnectorSlot(0),
                new ItemStack(ModItems.energyConnector(EnergyConnectorTier.COPPER).get()));
        connector.getInventory().setStackInSlot(
                UniversalConnectorBlockEntity.itemConnectorSlot(0),
                new ItemStack(ModItems.itemConnector(ItemConnectorTier.COPPER).get()));
    }
}
