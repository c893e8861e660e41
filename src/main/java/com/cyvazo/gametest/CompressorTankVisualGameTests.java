/*
 * Places Compressor Tanks and checks the CompressorTankVisualState each one reports after fluid,
 * Gear or neighbouring connectors are set up. One test half-fills an Iron tank with water and
 * expects a half-full reading with no compressed store, no Gear and no ports. Another fits a Steel
 * tank with a charged cell and two Steel Servos, then expects the compressed store to start
 * filling. The last surrounds a Copper tank with Universal Connectors and expects a port only
 * where a connector faces back at it.
 */
package com.cyvazo.gametest;

import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.CompressorTankBlockEntity;
import com.cyvazo.content.blockentity.CompressorTankVisualState;
import com.cyvazo.content.energy.BatteryCellMaterial;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.machine.CompressorTankMaterial;
import com.cyvazo.content.machine.ServoMaterial;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.content.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * A Compressor Tank as drawn in the world: the stored fluid and how full it reads, the compressed
 * store filling when servos and a charged cell are installed, each Servo in its own slot, and a
 * port only on the sides where a Universal Connector faces the tank. Every reading comes off the
 * real tank, the save-and-load round trip keeps it, and the picture is tested with the state it
 * is drawn from, not with a renderer.
 */
@GameTestHolder("cyvazo")
@PrefixGameTestTemplate(false)
public final class CompressorTankVisualGameTests {
    private CompressorTankVisualGameTests() {
    }

    @GameTest(template = "gametest_empty")
    public static void fluidTankShowsItsFluid(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        CompressorTankBlockEntity tank = tank(helper, pos, CompressorTankMaterial.IRON);
        // In millibuckets; with an assumed six loose buckets this is 6 * 1000 / 2 = 3000, and
        // because the bucket count is multiplied by 1000 first, the halving is always exact.
        int half = CompressorTankMaterial.IRON.looseBuckets() * 1000 / 2;
        // EXECUTE commits the fill, so the tank's real contents change before the state is read.
        tank.getFluidHandler(null).fill(new FluidStack(Fluids.WATER, half),
                IFluidHandler.FluidAction.EXECUTE);

        helper.runAfterDelay(2L, () -> {
            CompressorTankVisualState state = tank.currentVisualState();
            MachineTestSupport.check(state.fluid().equals("minecraft:water"),
                    "The tank should show water: " + state);
            // A tolerance of 0.01 absorbs float rounding in the fill fraction.
            MachineTestSupport.check(Math.abs(state.loose() - 0.5F) < 0.01F,
                    "The tank should read half full: " + state);
            MachineTestSupport.check(!state.hasCompressedStore(),
                    "A Fluid Tank has no compressed store: " + state);
            MachineTestSupport.check(state.servos().stream().allMatch(String::isEmpty) && state.cell().isEmpty(),
                    "A Fluid Tank shows no Gear: " + state);
            MachineTestSupport.check(state.connectors() == 0,
                    "A lone tank has no ports: " + state);

            // Unlike the recycler state, this round trip needs no registry lookup and compares the
            // whole record with equals.
            MachineTestSupport.check(CompressorTankVisualState.load(state.save()).equals(state),
                    "The visual state should survive syncing: " + state);
            helper.succeed();
        });
    }

    /**
     * The 60-tick timeout covers the 20-tick wait below with room to spare.
     */
    @GameTest(template = "gametest_empty", timeoutTicks = 60)
    public static void compressorTankShowsGearAndCompressedFill(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        CompressorTankBlockEntity tank = tank(helper, pos, CompressorTankMaterial.STEEL);
        // Gear slot 0 takes the cell and slots 1 onward take servos, so servo slot N appears at
        // index N-1 of servos(): slot 1 becomes index 0 and slot 3 becomes index 2.
        tank.getGearInventory().setStackInSlot(0, chargedCell(BatteryCellMaterial.IRON));
        // Steel Servos in the first and third servo slots; the visual state should show each in
        // its own place and leave the empty slots blank.
        tank.getGearInventory().setStackInSlot(1,
                new ItemStack(ModItems.servo(ServoMaterial.STEEL).get()));
        tank.getGearInventory().setStackInSlot(3,
                new ItemStack(ModItems.servo(ServoMaterial.STEEL).get()));
        // 8,000 mB (eight buckets) of loose water for the servos to compress.
        tank.getFluidHandler(null).fill(new FluidStack(Fluids.WATER, 8_000),
                IFluidHandler.FluidAction.EXECUTE);

        // Twenty ticks let compression run long enough for the compressed fraction to rise above
        // zero.
        helper.runAfterDelay(20L, () -> {
            CompressorTankVisualState state = tank.currentVisualState();
            MachineTestSupport.check(state.fluid().equals("minecraft:water"),
                    "The tank should show water: " + state);
            MachineTestSupport.check(state.hasCompressedStore() && state.compressed() > 0.0F,
                    "Compression should fill the compressed store: " + state);
            // Empty servo slots must appear as empty strings, keeping all four positions so that
            // each Servo stays at its slot's index.
            MachineTestSupport.check(state.servos().equals(List.of("steel", "", "steel", "")),
                    "Each Servo shows in its own slot: " + state);
            MachineTestSupport.check(state.cell().equals("iron"),
                    "The Iron cell should show: " + state);

            MachineTestSupport.check(CompressorTankVisualState.load(state.save()).equals(state),
                    "The visual state should survive syncing: " + state);
            helper.succeed();
        });
    }

    @GameTest(template = "gametest_empty")
    public static void connectorsGetPorts(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        CompressorTankBlockEntity tank = tank(helper, pos, CompressorTankMaterial.COPPER);
        // Facing DOWN points from above the tank back toward it, so a top port is expected.
        helper.setBlock(pos.above(), ModBlocks.UNIVERSAL_CONNECTOR.get().defaultBlockState()
                .setValue(UniversalConnectorBlock.FACING, Direction.DOWN));
        // Facing WEST points from the east side back toward the tank.
        helper.setBlock(pos.east(), ModBlocks.UNIVERSAL_CONNECTOR.get().defaultBlockState()
                .setValue(UniversalConnectorBlock.FACING, Direction.WEST));
        // Facing SOUTH points away from the tank, so this connector sits next to the tank but
        // gives no port.
        helper.setBlock(pos.south(), ModBlocks.UNIVERSAL_CONNECTOR.get().defaultBlockState()
                .setValue(UniversalConnectorBlock.FACING, Direction.SOUTH));

        helper.runAfterDelay(2L, () -> {
            CompressorTankVisualState state = tank.currentVisualState();
            MachineTestSupport.check(state.connector(Direction.UP),
                    "A connector above should give a top port: " + state);
            MachineTestSupport.check(state.connector(Direction.EAST),
                    "A connector to the east should give a port: " + state);
            MachineTestSupport.check(!state.connector(Direction.SOUTH),
                    "A connector facing away gives no port: " + state);
            // Nothing was placed below or to the north, so those sides have no port.
            MachineTestSupport.check(!state.connector(Direction.DOWN) && !state.connector(Direction.NORTH),
                    "Open sides give no port: " + state);
            helper.succeed();
        });
    }

    private static CompressorTankBlockEntity tank(GameTestHelper helper, BlockPos pos,
            CompressorTankMaterial material) {
        return MachineTestSupport.place(helper, pos, ModBlocks.compressorTank(material).get(),
                CompressorTankBlockEntity.class);
    }

    /**
     * Same charging as in the recycler tests: stored energy set to the capacity read off the
     * stack.
     */
    private static ItemStack chargedCell(BatteryCellMaterial material) {
        ItemStack cell = new ItemStack(ModItems.batteryCell(material).get());
        int capacity = BatteryCellItem.energyCapacity(cell);
        BatteryCellItem.setEnergy(cell, capacity, capacity);
        return cell;
    }
}
