/*
 * Game tests for the Universal Connector's FE rows, checking that each row transfers independently
 * and that a single-row save loads into the first row. The first test puts a debug battery and a
 * Battery Chassis on either side of a cable. It installs a connector on each facing cable face
 * through `install`, fills and sets the rows, idles five ticks, then reads the sink's menu data.
 * The second test loads a hand-built legacy tag into a standalone connector block and checks that
 * only row 0 picked up the saved values. `install` must run before any row is configured, because
 * the rows are set through the access object it returns.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.CableBlock;
import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.blockentity.CableBlockEntity;
import com.cyvazo.content.blockentity.DebugBatteryBlockEntity;
import com.cyvazo.content.blockentity.UniversalConnectorBlockEntity;
import com.cyvazo.content.cable.CableConnectorMode;
import com.cyvazo.content.cable.EnergyConnectorTier;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.energy.BatteryChassisMaterial;
import com.cyvazo.content.menu.UniversalConnectorAccess;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Universal Connector - FE rows transfer independently, up to their own Energy Connector cap.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class UniversalConnectorEnergyRowGameTests {
    private UniversalConnectorEnergyRowGameTests() {}

    /**
     * The three positions sit in a line along x, so the cable's WEST face looks at SOURCE and its
     * EAST face looks at SINK.
     */
    private static final BlockPos SOURCE = new BlockPos(0, 1, 1);
    private static final BlockPos CABLE = new BlockPos(1, 1, 1);
    private static final BlockPos SINK = new BlockPos(2, 1, 1);

    @GameTest(template = "gametest_empty", timeoutTicks = 60)
    public static void energyRowsDeliverUpToTheirOwnCaps(GameTestHelper helper) {
        DebugBatteryBlockEntity battery =
                MachineTestSupport.place(helper, SOURCE, ModBlocks.DEBUG_BATTERY.get(), DebugBatteryBlockEntity.class);
        // The check further down needs the two sink rows together to move more than one Basic cap
        // per tick, so the battery must offer more than that to the source row.
        battery.setOutputRate(10_000);

        BatteryChassisBlockEntity chassis = MachineTestSupport.place(helper, SINK,
                ModBlocks.batteryChassis(BatteryChassisMaterial.SPARKSTEEL).get(), BatteryChassisBlockEntity.class);
        // Two cells in the first two slots give the chassis FE storage; if it exposes none, the
        // first check after idling fails with the "no FE" message.
        chassis.getInventory().setStackInSlot(0,
                new ItemStack(ModItems.batteryCell(BatteryCellMaterial.COPPER).get()));
        chassis.getInventory().setStackInSlot(1,
                new ItemStack(ModItems.batteryCell(BatteryCellMaterial.COPPER).get()));

        CableBlockEntity cable = MachineTestSupport.place(helper, CABLE, ModBlocks.CABLE.get(), CableBlockEntity.class);
        // WEST faces the battery and EAST faces the chassis, matching the positions above.
        UniversalConnectorAccess source = install(helper, cable, Direction.WEST);
        UniversalConnectorAccess sink = install(helper, cable, Direction.EAST);

        // The source gets a single Copper connector in row 0, set to INPUT. For the sum check to
        // pass, this one row must carry more than one Basic cap.
        source.getInventory().setStackInSlot(UniversalConnectorBlockEntity.energyConnectorSlot(0),
                new ItemStack(ModItems.energyConnector(EnergyConnectorTier.COPPER).get()));
        source.setEnergyMode(0, CableConnectorMode.INPUT);

        // Only rows 0 and 1 get Basic connectors in OUTPUT mode; row 2 is left empty on purpose,
        // for the last check.
        for (int row = 0; row < 2; row++) {
            sink.getInventory().setStackInSlot(UniversalConnectorBlockEntity.energyConnectorSlot(row),
                    new ItemStack(ModItems.energyConnector(EnergyConnectorTier.BASIC).get()));
            sink.setEnergyMode(row, CableConnectorMode.OUTPUT);
        }

        int basicCap = EnergyConnectorTier.BASIC.transferRate();
        // Five idle ticks let transfers run before the last-output values are read once.
        helper.startSequence()
                .thenIdle(5)
                .thenExecute(() -> {
                    ContainerData data = sink.menuData();
                    // A non-zero target-access value for row 0 shows the sink found FE on the
                    // chassis side it attaches to.
                    MachineTestSupport.check(data.get(UniversalConnectorBlockEntity.dataEnergyTargetAccessIndex(0)) != 0,
                            "The Battery Chassis has no FE on the sink rows' Attach side");
                    int firstRow = data.get(UniversalConnectorBlockEntity.dataEnergyLastOutputIndex(0));
                    int secondRow = data.get(UniversalConnectorBlockEntity.dataEnergyLastOutputIndex(1));
                    int emptyRow = data.get(UniversalConnectorBlockEntity.dataEnergyLastOutputIndex(2));
                    ContainerData sourceData = source.menuData();
                    // The failure message also dumps the source row's cap, input, access and mode,
                    // so a stall on the source side can be told apart from one on the sink side.
                    MachineTestSupport.check(firstRow > 0 && secondRow > 0,
                            "Both Out rows should deliver, got " + firstRow + " and " + secondRow
                                    + "; sink caps "
                                    + data.get(UniversalConnectorBlockEntity.dataEnergyTransferRateIndex(0)) + "/"
                                    + data.get(UniversalConnectorBlockEntity.dataEnergyTransferRateIndex(1))
                                    + ", source cap "
                                    + sourceData.get(UniversalConnectorBlockEntity.dataEnergyTransferRateIndex(0))
                                    + ", source in "
                                    + sourceData.get(UniversalConnectorBlockEntity.dataEnergyLastInputIndex(0))
                                    + ", source access "
                                    + sourceData.get(UniversalConnectorBlockEntity.dataEnergyTargetAccessIndex(0))
                                    + ", source mode "
                                    + sourceData.get(UniversalConnectorBlockEntity.dataEnergyModeIndex(0)));
                    // Together with the next check, this shows each row keeps its own cap. Say the
                    // Basic cap were 100: rows of 80 and 80 pass both checks, 120 and 40 fails
                    // this one, and 50 and 50 fails the next.
                    MachineTestSupport.check(firstRow <= basicCap && secondRow <= basicCap,
                            "A row delivered past its " + basicCap + " FE/t cap: " + firstRow + " and " + secondRow);
                    MachineTestSupport.check(firstRow + secondRow > basicCap,
                            "Two rows delivered no more than one row's cap: " + (firstRow + secondRow));
                    // Row 2 has no connector, so any FE reported here would mean it shares another
                    // row's transfer.
                    MachineTestSupport.check(emptyRow == 0, "The empty third row delivered " + emptyRow + " FE");
                })
                .thenSucceed();
    }

    @GameTest(template = "gametest_empty", timeoutTicks = 20)
    public static void singleConnectorSaveLoadsIntoTheFirstEnergyRow(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 3);
        helper.setBlock(pos, ModBlocks.UNIVERSAL_CONNECTOR.get().defaultBlockState()
                .setValue(UniversalConnectorBlock.FACING, Direction.EAST));

        // The pattern match turns a missing or wrong-typed block entity into null, which is then
        // turned into an exception.
        UniversalConnectorBlockEntity standalone =
                helper.getBlockEntity(pos) instanceof UniversalConnectorBlockEntity found ? found : null;
        if (standalone == null) {
            throw new IllegalStateException("The standalone Universal Connector has no block entity");
        }

        // The shape a pre-row world saved: an 8-slot inventory with one Energy Connector.
        ItemStackHandler legacyInventory = new ItemStackHandler(8);
        // Slot 0 holds the one connector in the old layout; the other seven slots stay empty.
        legacyInventory.setStackInSlot(0, new ItemStack(ModItems.energyConnector(EnergyConnectorTier.COPPER).get()));

        CompoundTag legacy = new CompoundTag();
        // The tag holds one value each for inventory, channel, attach side and mode, with no
        // per-row keys.
        legacy.put("Inventory", legacyInventory.serializeNBT(helper.getLevel().registryAccess()));
        legacy.putInt("Channel", 5);
        legacy.putString("AttachAs", Direction.UP.getSerializedName());
        legacy.putString("Mode", CableConnectorMode.OUTPUT.getSerializedName());
        // The EAST connector is loaded because the block was placed facing EAST.
        standalone.universalConnector(Direction.EAST).load(legacy, helper.getLevel().registryAccess());

        ContainerData data = standalone.menuData();
        MachineTestSupport.check(data.get(UniversalConnectorBlockEntity.dataEnergyChannelIndex(0)) == 5,
                "Row 1 lost the saved channel");
        // Attach side and mode are read back as enum ordinals through the menu data.
        MachineTestSupport.check(data.get(UniversalConnectorBlockEntity.dataEnergyAttachAsIndex(0)) == Direction.UP.ordinal(),
                "Row 1 lost the saved Attach side");
        MachineTestSupport.check(data.get(UniversalConnectorBlockEntity.dataEnergyModeIndex(0)) == CableConnectorMode.OUTPUT.ordinal(),
                "Row 1 lost the saved mode");
        // Row 0 reporting Copper's transfer rate shows the legacy slot-0 connector was moved into
        // row 0's energy slot.
        MachineTestSupport.check(data.get(UniversalConnectorBlockEntity.dataEnergyTransferRateIndex(0)) == EnergyConnectorTier.COPPER.transferRate(),
                "Row 1 lost the saved Energy Connector");
        // Rows 1 and 2 must stay at zero rate and zero channel, so the old single values were not
        // copied to every row.
        for (int row = 1; row < 3; row++) {
            MachineTestSupport.check(data.get(UniversalConnectorBlockEntity.dataEnergyTransferRateIndex(row)) == 0,
                    "Row " + (row + 1) + " gained a connector from the old save");
            MachineTestSupport.check(data.get(UniversalConnectorBlockEntity.dataEnergyChannelIndex(row)) == 0,
                    "Row " + (row + 1) + " gained the old channel");
        }
        // No ticks are needed; everything is checked right after load.
        helper.succeed();
    }

    private static UniversalConnectorAccess install(GameTestHelper helper, CableBlockEntity cable, Direction face) {
        // A false return means the cable refused the connector on this face, so the test stops at
        // once.
        if (!cable.installUniversalConnector(face)) {
            throw new IllegalStateException("Could not install a Universal Connector on the cable's " + face + " face");
        }
        // The level API takes absolute positions, so the test-relative CABLE position is converted
        // first.
        BlockPos pos = helper.absolutePos(CABLE);
        BlockState state = helper.getLevel().getBlockState(pos);
        // The state is read fresh after each install, so the second call keeps the flag set by the
        // first one. Block.UPDATE_ALL sends the state change to neighbours and clients.
        helper.getLevel().setBlock(pos, state.setValue(CableBlock.connectorProperty(face), true), Block.UPDATE_ALL);
        return cable.universalConnectorAccess(face);
    }
}
