package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.CableBlockEntity;
import com.cyvazo.content.menu.UniversalConnectorMenu;
import com.cyvazo.content.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A cable: an arm toward each neighbouring cable it links with, and a Universal Connector frame
 * on each face that wears one. Dyed cables link only with the same colour or with undyed ones.
 */
public class CableBlock extends Block implements EntityBlock {
    private static final Direction[] DIRECTIONS = Direction.values();
    private static final BooleanProperty[] CABLES = new BooleanProperty[DIRECTIONS.length];
    private static final BooleanProperty[] CONNECTORS = new BooleanProperty[DIRECTIONS.length];

    static {
        for (Direction side : DIRECTIONS) {
            CABLES[side.ordinal()] = BooleanProperty.create(side.getSerializedName());
            CONNECTORS[side.ordinal()] = BooleanProperty.create(side.getSerializedName() + "_connector");
        }
    }

    public CableBlock(Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        for (Direction side : DIRECTIONS) {
            state = state.setValue(cableProperty(side), false).setValue(connectorProperty(side), false);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CABLES).add(CONNECTORS);
    }

    /** The arm toward a neighbouring cable on that side. */
    public static BooleanProperty cableProperty(Direction side) {
        return CABLES[side.ordinal()];
    }

    /** The connector frame on that face. */
    public static BooleanProperty connectorProperty(Direction side) {
        return CONNECTORS[side.ordinal()];
    }

    /** Whether the state is a cable with an arm on that side; any other block has none. */
    public static boolean hasCableConnection(BlockState state, Direction side) {
        return state.getBlock() instanceof CableBlock && state.getValue(cableProperty(side));
    }

    /** Whether the state is a cable wearing a connector on that face. */
    public static boolean hasConnector(BlockState state, Direction side) {
        return state.getBlock() instanceof CableBlock && state.getValue(connectorProperty(side));
    }

    /** A block a connector may face: anything solid that is not itself cable or connector. */
    public static boolean isValidConnectorTarget(BlockState state) {
        return !state.isAir() && !(state.getBlock() instanceof CableBlock)
                && !(state.getBlock() instanceof UniversalConnectorBlock);
    }

    /**
     * The face a click meant: the face whose centre lies nearest the hit point. With
     * {@code installedOnly}, null unless a connector is installed there.
     */
    public static @Nullable Direction resolveInstalledConnectorDirection(BlockState state, BlockHitResult hit,
            boolean installedOnly) {
        Vec3 centre = Vec3.atCenterOf(hit.getBlockPos());
        Vec3 location = hit.getLocation();
        Direction best = hit.getDirection();
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction side : DIRECTIONS) {
            double dot = (location.x - centre.x) * side.getStepX() + (location.y - centre.y) * side.getStepY()
                    + (location.z - centre.z) * side.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = side;
            }
        }
        return !installedOnly || hasConnector(state, best) ? best : null;
    }

    /** Recomputes this cable's arms and its neighbours' arms toward it, after a colour or face change. */
    public static void refreshCableLinks(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CableBlock)) {
            return;
        }
        DyeColor color = level.getBlockEntity(pos) instanceof CableBlockEntity cable ? cable.color() : null;
        BlockState linked = withLinks(level, pos, state, color);
        level.setBlock(pos, linked, UPDATE_ALL);
        for (Direction side : DIRECTIONS) {
            BlockPos neighbourPos = pos.relative(side);
            BlockState neighbour = level.getBlockState(neighbourPos);
            if (neighbour.getBlock() instanceof CableBlock) {
                level.setBlock(neighbourPos,
                        neighbour.setValue(cableProperty(side.getOpposite()), linked.getValue(cableProperty(side))),
                        UPDATE_ALL);
            }
        }
    }

    /** The state with an arm toward every neighbouring cable that links with a cable of this colour. */
    public static BlockState withLinks(Level level, BlockPos pos, BlockState state, @Nullable DyeColor color) {
        for (Direction side : DIRECTIONS) {
            state = state.setValue(cableProperty(side), !state.getValue(connectorProperty(side))
                    && links(level, pos.relative(side), side.getOpposite(), color));
        }
        return state;
    }

    private static boolean links(Level level, BlockPos neighbourPos, Direction towardUs, @Nullable DyeColor color) {
        BlockState neighbour = level.getBlockState(neighbourPos);
        if (!(neighbour.getBlock() instanceof CableBlock) || neighbour.getValue(connectorProperty(towardUs))) {
            return false;
        }
        DyeColor other = level.getBlockEntity(neighbourPos) instanceof CableBlockEntity cable ? cable.color() : null;
        return color == null || other == null || color == other;
    }

    /** Placed with links for the held stack's colour; placed into a connector plate it keeps the plate's faces. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState();
        BlockState existing = level.getBlockState(pos);
        for (Direction side : DIRECTIONS) {
            if (UniversalConnectorBlock.hasFace(existing, side)) {
                state = state.setValue(connectorProperty(side), true);
            }
        }
        return withLinks(level, pos, state, context.getItemInHand().get(DataComponents.BASE_COLOR));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!oldState.is(this)) {
            refreshCableLinks(level, pos);
        } else if (level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            // A face gained or lost a frame or arm: the network's shape changed.
            cable.clearConnectorNetworkCache();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (newState.is(this)) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            cable.dropModules();
        }
        for (Direction side : DIRECTIONS) {
            BlockPos neighbourPos = pos.relative(side);
            BlockState neighbour = level.getBlockState(neighbourPos);
            if (neighbour.getBlock() instanceof CableBlock) {
                level.setBlock(neighbourPos, neighbour.setValue(cableProperty(side.getOpposite()), false), UPDATE_ALL);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** A Water Bottle washes a dyed cable; a dye colours it. Either relinks the cable. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CableBlockEntity cable)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        boolean water = stack.is(Items.POTION) && potion != null && potion.is(Potions.WATER);
        DyeColor dye = stack.getItem() instanceof DyeItem dyeItem ? dyeItem.getDyeColor() : null;
        if (water ? cable.color() == null : dye == null || dye == cable.color()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide()) {
            cable.setColor(dye);
            refreshCableLinks(level, pos);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
                if (water) {
                    ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
                    if (stack.isEmpty()) {
                        player.setItemInHand(hand, bottle);
                    } else if (!player.getInventory().add(bottle)) {
                        player.drop(bottle, false);
                    }
                }
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    /** A click on a face that wears a Universal Connector opens that connector. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CableBlockEntity cable) || !cable.hasAnyConnector(hit.getDirection())) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            UniversalConnectorMenu.open(player, pos, hit.getDirection());
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CableBlockEntity(pos, state);
    }

    /** Rows move on the server only. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return BaseMachineBlock.serverTicker(level, type, ModBlockEntities.CABLE.get(), CableBlockEntity::serverTick);
    }
}
