package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.UniversalConnectorBlockEntity;
import com.cyvazo.content.menu.UniversalConnectorMenu;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A standalone Universal Connector plate. {@link #FACING} is the side it attaches to (the block it
 * faces); a plate can take further faces, one flag each. A cable placed into it keeps every face
 * as a connector.
 */
public class UniversalConnectorBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    private static final BooleanProperty[] EXTRA_FACES = new BooleanProperty[Direction.values().length];

    static {
        for (Direction side : Direction.values()) {
            EXTRA_FACES[side.ordinal()] = BooleanProperty.create(side.getSerializedName());
        }
    }

    public UniversalConnectorBlock(Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any().setValue(FACING, Direction.NORTH);
        for (Direction side : Direction.values()) {
            state = state.setValue(EXTRA_FACES[side.ordinal()], false);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING).add(EXTRA_FACES);
    }

    /** Whether the state is a plate with a connector on that face. */
    public static boolean hasFace(BlockState state, Direction side) {
        return state.getBlock() instanceof UniversalConnectorBlock
                && (state.getValue(FACING) == side || state.getValue(EXTRA_FACES[side.ordinal()]));
    }

    /** The plate with one more connector face. */
    public static BlockState withFace(BlockState state, Direction side) {
        return state.getValue(FACING) == side ? state : state.setValue(EXTRA_FACES[side.ordinal()], true);
    }

    /**
     * Whether a connector sits beside {@code pos} on {@code side} and faces it: a plate face or a
     * cable's connector frame pointing back at pos. Machines draw a port there.
     */
    public static boolean connectorFaces(Level level, BlockPos pos, Direction side) {
        BlockState neighbour = level.getBlockState(pos.relative(side));
        return hasFace(neighbour, side.getOpposite()) || CableBlock.hasConnector(neighbour, side.getOpposite());
    }

    /** A new plate faces the block it was used on. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    /** Opens the connector on the clicked face, or on the facing side when that face has none. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            UniversalConnectorMenu.open(player, pos, hit.getDirection());
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A cable placed into the plate takes its connectors over, modules included.
        if (!newState.is(this) && !(newState.getBlock() instanceof CableBlock)
                && level.getBlockEntity(pos) instanceof UniversalConnectorBlockEntity plate) {
            plate.dropModules();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new UniversalConnectorBlockEntity(pos, state);
    }

    /** Rows move on the server only. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != ModBlockEntities.UNIVERSAL_CONNECTOR.get()) {
            return null;
        }
        return (BlockEntityTicker<T>) (BlockEntityTicker<UniversalConnectorBlockEntity>)
                UniversalConnectorBlockEntity::serverTick;
    }
}
