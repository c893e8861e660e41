/*
 * Checks that urea grows wheat like bone meal, both when a player uses it on the crop and when a
 * dispenser fires it. Each path starts from a stack of two and should end with one, showing that
 * one item is spent per growth and none when the dispenser faces air.
 */
package com.cyvazo.content.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvazo.content.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** Urea grows crops like bone meal, by hand and from a dispenser, using one item each time. */
class UreaFertiliserTest {
    @Test
    void ureaGrowsCropsByHandAndFromADispenser() throws Exception {
        ServerLevel level = StandInLauncher.boot(false).server().overworld();
        BlockPos crop = new BlockPos(0, 64, 0);
        // Fresh wheat starts at age 0, so any age above 0 afterwards proves the urea grew it.
        level.setBlock(crop, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = new ServerPlayer(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.UREA.get(), 2));
        // Calls useOn straight on the item, with a hit on the top face at the crop's centre.
        player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(crop), Direction.UP, crop, false)));
        assertTrue(level.getBlockState(crop).getValue(CropBlock.AGE) > 0);
        assertEquals(1, player.getMainHandItem().getCount());

        // Layout along the x axis: first crop at 0, dispenser at 1 and second crop at 2, so a
        // dispenser facing east points at the second crop.
        BlockPos dispenser = crop.east(1);
        BlockPos second = dispenser.east(1);
        level.setBlock(second, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack stack = new ItemStack(ModItems.UREA.get(), 2);
        // Fires the same stack twice, first facing up into air and then east onto the crop, so the
        // final count covers both shots.
        for (Direction facing : new Direction[] {Direction.UP, Direction.EAST}) {
            BlockState state = Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, facing);
            level.setBlock(dispenser, state, Block.UPDATE_ALL);
            // Looks up the dispense behaviour registered for urea and runs it with no block entity
            // in the source.
            DispenserBlock.DISPENSER_REGISTRY.get(ModItems.UREA.get()).dispense(new BlockSource(level, dispenser, state, null), stack);
        }
        // Facing air uses nothing; facing the crop grows it and uses one.
        assertTrue(level.getBlockState(second).getValue(CropBlock.AGE) > 0);
        // Two items minus one spent on the crop and none on the air leaves one.
        assertEquals(1, stack.getCount());
    }
}
