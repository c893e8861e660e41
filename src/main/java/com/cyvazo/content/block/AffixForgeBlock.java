package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.AffixForgeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Affix Forge: a station that spends a currency on the item on its plate, opened by a player's
 * use. Its installed upgrades (Lens Array, Modifier Socket, Resonance Matrix) show on the
 * blockstate, so the model and renderer draw them without reading the inventory.
 */
public class AffixForgeBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty HAS_LENS_ARRAY = BooleanProperty.create("has_lens_array");
    public static final BooleanProperty HAS_MODIFIER_SOCKET = BooleanProperty.create("has_modifier_socket");
    public static final BooleanProperty HAS_RESONANCE_MATRIX = BooleanProperty.create("has_resonance_matrix");

    public AffixForgeBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HAS_LENS_ARRAY, false)
                .setValue(HAS_MODIFIER_SOCKET, false)
                .setValue(HAS_RESONANCE_MATRIX, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HAS_LENS_ARRAY, HAS_MODIFIER_SOCKET, HAS_RESONANCE_MATRIX);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AffixForgeBlockEntity(pos, state);
    }

    /** A player opens the forge's panel. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof AffixForgeBlockEntity forge) {
            player.openMenu(forge, buffer -> buffer.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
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
