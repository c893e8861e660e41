package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.DormantMachineBlockEntity;
import com.cyvazo.content.dormant.DormantCore;
import com.cyvazo.content.dormant.DormantPhase;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Dormant Machine found at dormant sites. Its block entity holds the soul and the wake
 * charge; the block state carries the phase, so a woken or spent machine shows it.
 */
public class DormantMachineBlock extends Block implements EntityBlock {
    /** The machine's front, one of the four horizontal directions. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Asleep until charged, awake until its soul is taken, then a spent husk. */
    public static final EnumProperty<DormantPhase> PHASE = EnumProperty.create("phase", DormantPhase.class);

    public DormantMachineBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PHASE, DormantPhase.ASLEEP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PHASE);
    }

    /** A placed machine turns its front to the player who placed it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DormantMachineBlockEntity(pos, state);
    }

    /** The core charges and wakes on the server only; clients get no ticker. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return BaseMachineBlock.serverTicker(level, type, ModBlockEntities.DORMANT_MACHINE.get(),
                DormantMachineBlockEntity::serverTick);
    }

    /** A broken machine drops the cells it holds, as a broken Derelict Cart does. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A change of phase or facing is a change of state only; the machine stays.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DormantMachineBlockEntity machine) {
            for (int slot = 0; slot < DormantCore.CELL_SLOTS; slot++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), machine.core().cells().getStackInSlot(slot));
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Opens the cell panel, as the Derelict Cart does. A spent husk has nothing left to show. The
     * menu is told it belongs to a block, and where.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (state.getValue(PHASE) == DormantPhase.SPENT) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DormantMachineBlockEntity machine) {
            player.openMenu(machine, buffer -> {
                buffer.writeBoolean(false);
                buffer.writeBlockPos(pos);
            });
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
