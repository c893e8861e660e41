package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.PhaseEmitterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The emitter at the end of a Phase Array line: FORMED while its line stands, and the Cradle's
 * charge in quarters (0 to 4) on its CHARGE gauge.
 */
public class PhaseEmitterBlock extends PhaseLinePartBlock {
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, 4);

    public PhaseEmitterBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected IntegerProperty gauge() {
        return CHARGE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhaseEmitterBlockEntity(pos, state);
    }
}
