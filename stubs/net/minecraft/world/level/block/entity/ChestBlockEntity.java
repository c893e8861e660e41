// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity (the game is not available here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A chest's 27 slots. Not saved: nothing in the stand-in host reloads a chest. */
public class ChestBlockEntity extends SlottedContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state, 27);
    }
}
