package com.cyvazo.gametest;

import com.cyvazo.content.blockentity.MachineInfoProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** What every game test uses: assertions, placing a machine, powering it, and describing it. */
public final class MachineTestSupport {
    private MachineTestSupport() {
    }

    /** Fails the test with the message unless the condition holds. */
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    /** Places the block's default state and answers its block entity, which must be of the type. */
    public static <T extends BlockEntity> T place(GameTestHelper helper, BlockPos pos, Block block, Class<T> type) {
        helper.setBlock(pos, block);
        BlockEntity placed = helper.getLevel().getBlockEntity(helper.absolutePos(pos));
        check(type.isInstance(placed), "Expected a " + type.getSimpleName() + " at " + pos + ", found " + placed);
        return type.cast(placed);
    }

    /** Tops the storage up every tick with as much FE as it takes. */
    public static void powerEachTick(GameTestHelper helper, IEnergyStorage storage) {
        check(storage != null, "The machine has no energy storage to power");
        helper.onEachTick(() -> storage.receiveEnergy(Integer.MAX_VALUE, false));
    }

    /** A machine's info snapshot for a failure message, or the object itself if it has none. */
    public static String describe(Object machine) {
        return machine instanceof MachineInfoProvider provider ? provider.machineInfo().toString() : String.valueOf(machine);
    }
}
