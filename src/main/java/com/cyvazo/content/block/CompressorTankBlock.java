package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.CompressorTankBlockEntity;
import com.cyvazo.content.machine.CompressorTankMaterial;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A fluid tank of one material. With servos and a charged cell a Compressor Tank presses its
 * loose fluid into a compressed store; the Iron Fluid Tank only holds fluid. The fluid travels
 * on the dropped item; the gear drops apart.
 */
public class CompressorTankBlock extends BaseMachineBlock {
    private final CompressorTankMaterial material;

    public CompressorTankBlock(CompressorTankMaterial material, Properties properties) {
        super(properties, ModBlockEntities.COMPRESSOR_TANK, CompressorTankBlockEntity::serverTick);
        this.material = material;
    }

    public CompressorTankMaterial material() {
        return material;
    }

    /** The gear and refinement slots drop apart; the fluid goes with the tank's own item. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CompressorTankBlockEntity tank) {
            tank.dropGear(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
