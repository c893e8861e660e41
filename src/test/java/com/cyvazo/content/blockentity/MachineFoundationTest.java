/*
 * Two tests share one booted level and a work-order machine that exists only here. boot() builds
 * the level, the test block and its item, and a block-entity type tied to that block. It also
 * registers the machine's Buffer as its block energy capability, which is what lets the Debug
 * Battery find it as a neighbour. The first test checks that the battery feeds its neighbour each
 * tick and that a lamp change leaves its cached lookups alone. The second sets traits and an
 * active order, rolls a drop, applies it to a second machine, and checks what came across and when
 * the lamp lights.
 */
package com.cyvazo.content.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.block.BaseMachineBlock;
import com.cyvazo.content.block.WorkOrderMachineBlock;
import com.cyvazo.content.registry.ModBlocks;
import com.cyvazo.rpg.MachineModifier;
import com.cyvazo.rpg.MachineStat;
import com.cyvazo.rpg.MachineStatAccumulator;
import com.cyvazo.rpg.MachineTraits;
import com.cyvazo.rpg.MachineType;
import com.cyvazo.rpg.ModifierOperation;
import com.cyvazo.rpg.ModifierSlot;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.workorder.LoadedWorkOrder;
import com.cyvazo.rpg.workorder.MachineWorkOrders;
import com.cyvazo.rpg.workorder.WorkFilter;
import com.cyvazo.rpg.workorder.WorkObjective;
import com.cyvazo.rpg.workorder.WorkObjectiveType;
import com.cyvazo.rpg.workorder.WorkOrder;
import com.cyvazo.rpg.workorder.WorkPart;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The machine foundation through the mod as the launcher joins it: the Debug Battery powers a
 * machine beside it, and a machine's traits and orders ride its dropped item.
 */
class MachineFoundationTest {
    /**
     * Set once in boot() and used by both tests. The tests build at (0,1,0) to (1,1,0) and at
     * (10,1,0) and (12,1,0), so their blocks never overlap.
     */
    private static ServerLevel level;
    private static TestMachineBlock block;
    /**
     * The TestMachine constructor reads this directly, so it must be assigned before any
     * TestMachine is placed. boot() assigns it before either test runs.
     */
    private static BlockEntityType<TestMachine> type;

    @BeforeAll
    static void boot() throws Exception {
        // The game boots once for the whole class, and both tests reuse its overworld.
        level = StandInLauncher.boot(false).server().overworld();
        block = new TestMachineBlock();
        new BlockItem(block, new Item.Properties());
        // The type is valid only for this block, so the level builds a TestMachine wherever the
        // test block is set.
        type = new BlockEntityType<>(TestMachine::new, Set.of(block));
        // Any side asks for the same Buffer, because the side argument is ignored. Without this
        // registration the battery would find no energy storage to its east.
        new RegisterCapabilitiesEvent().registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type,
                (machine, side) -> machine.energy);
    }

    @Test
    void debugBatteryPowersItsNeighbourAndKeepsItsLookups() {
        // The battery sits at (0,1,0) and the machine one block east at (1,1,0).
        BlockPos battery = new BlockPos(0, 1, 0);
        level.setBlock(battery, ModBlocks.DEBUG_BATTERY.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(battery.relative(Direction.EAST), block.defaultBlockState(), Block.UPDATE_ALL);
        TestMachine machine = (TestMachine) level.getBlockEntity(battery.relative(Direction.EAST));
        DebugBatteryBlockEntity source = (DebugBatteryBlockEntity) level.getBlockEntity(battery);
        // The Buffer accepts whatever it is offered, so after one tick its total equals exactly
        // what the battery pushed.
        level.tick();
        assertEquals(DebugBatteryBlockEntity.DEFAULT_OUTPUT_RATE, machine.energy.getEnergyStored());
        // The count is taken before the state change so the next tick can be compared with it.
        int lookups = source.exportTargetLookups();
        // A lamp switching is no change of neighbour, so the cached lookups stand.
        BaseMachineBlock.setActive(level, battery.relative(Direction.EAST), level.getBlockState(battery.relative(Direction.EAST)), true);
        level.tick();
        // An unchanged count shows the battery reused its cached target instead of looking it up
        // again.
        assertEquals(lookups, source.exportTargetLookups());
        // The second tick adds another DEFAULT_OUTPUT_RATE, giving 2 × rate in total, so the
        // cached target still receives.
        assertEquals(2 * DebugBatteryBlockEntity.DEFAULT_OUTPUT_RATE, machine.energy.getEnergyStored());
    }

    @Test
    void traitsAndOrdersRideTheDropAndTheLampWaitsForATick() {
        // A copy of this machine is later placed two blocks east, at (12,1,0).
        BlockPos pos = new BlockPos(10, 1, 0);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        TestMachine machine = (TestMachine) level.getBlockEntity(pos);
        // These traits have rarity MAGIC and one prefix that lowers machine noise by 65 percent.
        MachineTraits quiet = new MachineTraits(Rarity.MAGIC, 0, List.of(new MachineModifier(ModifierSlot.PREFIX,
                MachineStat.MACHINE_NOISE, ModifierOperation.DECREASED_PERCENT, 65.0D)));
        WorkOrder order = new WorkOrder("crusher", 1, new WorkObjective(CyvaZo.id("any"),
                new WorkPart(WorkObjectiveType.CRUSH, WorkFilter.ANY, 0, "", 100)), 0, 0, 100, 0);
        // withLoaded adds the order at index 0, the only index present, and withActive(0) then
        // makes it the running order.
        MachineWorkOrders orders = MachineWorkOrders.EMPTY.withLoaded(new LoadedWorkOrder(order, MachineTraits.EMPTY))
                .withActive(0);
        machine.setMachineTraits(quiet);
        machine.setWorkOrders(orders);
        // A 65 percent decrease leaves 1 − 0.65 = 0.35. The small tolerance absorbs float
        // rounding.
        assertEquals(0.35F, machine.noiseFactor(), 1.0E-6F);
        // On a machine already in the world, setting an active order lights the WORK_ORDER lamp at
        // once, with no tick.
        assertTrue(level.getBlockState(pos).getValue(WorkOrderMachineBlock.WORK_ORDER), "Activating did not light");

        // A machine drops by its block's loot table. The test block is not registered and has none,
        // so the Identifier's table, which copies what every machine keeps, rolls on this machine.
        List<ItemStack> drops = Block.getDrops(ModBlocks.IDENTIFIER.get().defaultBlockState(), level, pos, machine);
        BlockPos placedPos = pos.relative(Direction.EAST, 2);
        level.setBlock(placedPos, block.defaultBlockState(), Block.UPDATE_ALL);
        TestMachine placed = (TestMachine) level.getBlockEntity(placedPos);
        // getFirst() expects at least one drop and throws NoSuchElementException on an empty list.
        // The first stack is taken as the machine's item.
        placed.applyComponentsFromItemStack(drops.getFirst());
        // Both the traits and the orders must come through the item unchanged.
        assertEquals(quiet, placed.machineTraits());
        assertEquals(orders, placed.workOrders());
        // Applying components right after placement leaves the block state unlit.
        assertFalse(level.getBlockState(placedPos).getValue(WorkOrderMachineBlock.WORK_ORDER), "Placing lit the lamp");
        level.tick();
        // The ticker's tickWorkOrders is the step that lights the lamp, one tick after placement.
        assertTrue(level.getBlockState(placedPos).getValue(WorkOrderMachineBlock.WORK_ORDER), "A tick did not light");
    }

    /** A work-order machine whose ticker only runs the base's order tick. */
    private static final class TestMachineBlock extends WorkOrderMachineBlock {
        TestMachineBlock() {
            // The type supplier is read lazily, so the block can be built before type is assigned.
            // The ticker does nothing but call the base's tickWorkOrders.
            super(BlockBehaviour.Properties.of(), () -> type, (lvl, pos, st, machine) -> machine.tickWorkOrders(lvl));
        }
    }

    /** An FE buffer that takes all it is given. */
    private static final class Buffer implements IEnergyStorage {
        /**
         * The running total, which only non-simulated receives raise.
         */
        private int stored;

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            if (!simulate) {
                stored += toReceive;
            }
            return toReceive;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // Nothing can be drawn out, which matches canExtract() returning false.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return stored;
        }

        @Override
        public int getMaxEnergyStored() {
            // The maximum is Integer.MAX_VALUE, so the buffer never reports itself full.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    /** The smallest machine: base stats, its traits, and an FE buffer. */
    private static final class TestMachine extends BaseMachineBlockEntity {
        /**
         * This is the storage that the registered capability hands to the battery and that the
         * first test's asserts read.
         */
        private final Buffer energy = new Buffer();

        TestMachine(BlockPos pos, BlockState state) {
            super(type, pos, state, MachineType.CRUSHER, 0, 0, 1);
        }

        @Override
        protected MachineStatAccumulator buildStats() {
            MachineStatAccumulator stats = new MachineStatAccumulator();
            stats.apply(effectiveTraits());
            return stats;
        }

        @Override
        protected ItemStackHandler getMachineInventory() {
            // A new zero-slot handler is returned on each call, so this machine holds no items.
            return new ItemStackHandler(0);
        }
    }
}
