package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.BaseMachineBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The block of an RPG machine: it faces a horizontal direction, shows a working lamp (ACTIVE)
 * and can give light (GLOW) when a Glow trait is charged.
 */
public abstract class BaseMachineBlock extends Block implements EntityBlock {
    /** The machine's front, one of the four horizontal directions. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The working lamp: on while the machine works. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * The Glow trait's light: 0 dark, else the light level minus {@value #GLOW_OFFSET}, since Glow
     * rolls light levels 8 to 15. A charged Glow 10 machine reads 3.
     */
    public static final IntegerProperty GLOW = IntegerProperty.create("glow", 0, 15 - BaseMachineBlock.GLOW_OFFSET);
    private static final int GLOW_OFFSET = 7;

    /** The machine's block entity type and server ticker; null for a subclass that makes its own block entity. */
    private final BlockEntityKind<?> blockEntity;

    /** A machine that makes its own block entity in {@link #newBlockEntity} and has no server ticker here. */
    protected BaseMachineBlock(Properties properties) {
        this(properties, (BlockEntityKind<?>) null);
    }

    /** A machine whose block entity is of {@code type} and works through {@code serverTick} on the server only. */
    protected <E extends BlockEntity> BaseMachineBlock(Properties properties, Supplier<BlockEntityType<E>> type,
            BlockEntityTicker<E> serverTick) {
        this(properties, new BlockEntityKind<>(type, serverTick));
    }

    private BaseMachineBlock(Properties properties, BlockEntityKind<?> blockEntity) {
        super(properties.lightLevel(BaseMachineBlock::lightLevel));
        this.blockEntity = blockEntity;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(ACTIVE, false)
                .setValue(GLOW, 0));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity.type().get().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return blockEntity == null ? null : blockEntity.ticker(level, type);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE, GLOW);
    }

    /** A placed machine turns its front to the player who placed it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    private static int lightLevel(BlockState state) {
        int glow = state.hasProperty(GLOW) ? state.getValue(GLOW) : 0;
        return glow == 0 ? 0 : glow + GLOW_OFFSET;
    }

    /** A broken machine drops what its block entity holds; a lamp, glow or facing change keeps it. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BaseMachineBlockEntity machine) {
            machine.dropInventory(level);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Machines answer comparators through their telemetry traits. */
    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof BaseMachineBlockEntity machine ? machine.comparatorSignal() : 0;
    }

    /**
     * A machine with a panel opens it on a player's use, and the panel sends the client what it
     * needs (the position, the machine's traits); a machine without one lets the use pass.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof MenuProvider panel)) {
            return super.useWithoutItem(state, level, pos, player, hit);
        }
        if (!level.isClientSide()) {
            player.openMenu(panel);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * The ticker of a block whose block entity works on the server only: {@code ticker} for
     * {@code expected}, none on clients or for another type.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends BlockEntity, E extends BlockEntity> BlockEntityTicker<T> serverTicker(Level level,
            BlockEntityType<T> type, BlockEntityType<E> expected, BlockEntityTicker<E> ticker) {
        return level.isClientSide() || type != expected ? null : (BlockEntityTicker<T>) ticker;
    }

    /**
     * Shows a light level through GLOW: 0 dark; levels below Glow's lowest roll show as that
     * lowest level, since GLOW cannot hold them. Like the lamp, only clients are told.
     */
    public static void setGlow(Level level, BlockPos pos, int lightLevel) {
        int glow = lightLevel <= 0 ? 0 : Math.clamp(lightLevel - GLOW_OFFSET, 1, 15 - GLOW_OFFSET);
        BlockState current = level.getBlockState(pos);
        if (current.hasProperty(GLOW) && current.getValue(GLOW) != glow) {
            level.setBlock(pos, current.setValue(GLOW, glow), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Turns the working lamp on or off. The state is read from the level again, so a state read
     * earlier in the tick cannot put back other properties (a job-chip lamp since switched off).
     * Only clients are told: a lamp is no change to the neighbours or to any network.
     */
    public static void setActive(Level level, BlockPos pos, BlockState state, boolean active) {
        BlockState current = level.getBlockState(pos);
        if (current.hasProperty(ACTIVE) && current.getValue(ACTIVE) != active) {
            level.setBlock(pos, current.setValue(ACTIVE, active), Block.UPDATE_CLIENTS);
        }
    }

    /** A block entity type with the ticker that works it on the server. */
    private record BlockEntityKind<E extends BlockEntity>(Supplier<BlockEntityType<E>> type,
            BlockEntityTicker<E> serverTick) {
        <T extends BlockEntity> BlockEntityTicker<T> ticker(Level level, BlockEntityType<T> candidate) {
            return serverTicker(level, candidate, type.get(), serverTick);
        }
    }
}
