package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AffixForgeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The Affix Forge: a station that spends a currency on the item on its plate, opened by a player's
 * use. Its installed upgrades (Lens Array, Modifier Socket, Resonance Matrix) show on the
 * blockstate, so the model and renderer draw them without reading the inventory.
 */
public class AffixForgeBlock extends WorkstationBlock {
    public static final BooleanProperty HAS_LENS_ARRAY = BooleanProperty.create("has_lens_array");
    public static final BooleanProperty HAS_MODIFIER_SOCKET = BooleanProperty.create("has_modifier_socket");
    public static final BooleanProperty HAS_RESONANCE_MATRIX = BooleanProperty.create("has_resonance_matrix");

    public AffixForgeBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(HAS_LENS_ARRAY, false)
                .setValue(HAS_MODIFIER_SOCKET, false)
                .setValue(HAS_RESONANCE_MATRIX, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(HAS_LENS_ARRAY, HAS_MODIFIER_SOCKET, HAS_RESONANCE_MATRIX);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AffixForgeBlockEntity(pos, state);
    }

    /** A broken forge drops its target, currencies and upgrades. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // An upgrade flag or facing change is a change of state only; the forge stays.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof AffixForgeBlockEntity forge) {
            forge.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
