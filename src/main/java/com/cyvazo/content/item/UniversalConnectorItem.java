/*
 * Works out a single placement preview from the click and then applies it on use. placementPreview
 * picks a target position and a block state; useOn writes that state, installs a connector on the
 * cable's block entity for each face the write newly added, and uses up one item. A null preview
 * means nothing fits, so the use fails.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.block.CableBlock;
import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.CableBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Universal Connector item. On a cable's free face it mounts a connector there; aimed at a
 * cable or plate from a neighbouring block it fits the face pointing back at that block; anywhere
 * else, or sneaking on a cable, it places a plate facing the clicked block.
 */
public class UniversalConnectorItem extends BlockItem implements PlacementPreview.Source {
    public UniversalConnectorItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public @Nullable PlacementPreview placementPreview(UseOnContext context) {
        BlockPos clicked = context.getClickedPos();
        Level level = context.getLevel();
        BlockState clickedState = level.getBlockState(clicked);
        // Sneaking on a cable skips this branch and falls through to the neighbour checks below.
        if (clickedState.getBlock() instanceof CableBlock && !context.isSecondaryUseActive()) {
            return onCableFace(clicked, clickedState, context.getClickedFace());
        }
        BlockPos beside = clicked.relative(context.getClickedFace());
        BlockState besideState = level.getBlockState(beside);
        // back points from the neighbour toward the clicked block: clicking the north face of a
        // stone block checks the block north of it and fits that block's south face.
        Direction back = context.getClickedFace().getOpposite();
        if (besideState.getBlock() instanceof CableBlock) {
            return onCableFace(beside, besideState, back);
        }
        if (besideState.getBlock() instanceof UniversalConnectorBlock) {
            // A plate that already has this face yields no preview; otherwise the face is added to
            // the existing plate in place.
            return UniversalConnectorBlock.hasFace(besideState, back) ? null
                    : new PlacementPreview(beside, UniversalConnectorBlock.withFace(besideState, back));
        }
        return PlacementPreview.placed(this, new BlockPlaceContext(context), getBlock()::getStateForPlacement);
    }

    /** A free face (no connector, no arm) takes a connector frame. */
    private static @Nullable PlacementPreview onCableFace(BlockPos pos, BlockState cable, Direction face) {
        // A face that already holds a connector or an arm to another cable is taken, so there is
        // no preview.
        if (CableBlock.hasConnector(cable, face) || CableBlock.hasCableConnection(cable, face)) {
            return null;
        }
        return new PlacementPreview(pos, cable.setValue(CableBlock.connectorProperty(face), true));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        PlacementPreview preview = placementPreview(context);
        if (preview == null) {
            return InteractionResult.FAIL;
        }
        Level level = context.getLevel();
        // Captured before setBlock so that the loop below can tell which connector faces this use
        // added.
        BlockState before = level.getBlockState(preview.pos());
        if (!level.isClientSide()) {
            level.setBlock(preview.pos(), preview.state(), Block.UPDATE_ALL);
            // Only faces new to this write get installUniversalConnector, so connectors that were
            // already present are not installed again.
            if (level.getBlockEntity(preview.pos()) instanceof CableBlockEntity cable) {
                for (Direction face : Direction.values()) {
                    if (CableBlock.hasConnector(preview.state(), face) && !CableBlock.hasConnector(before, face)) {
                        cable.installUniversalConnector(face);
                    }
                }
            }
            Player player = context.getPlayer();
            // Creative players (instabuild) keep the item; with a null player one item is still
            // used.
            if (player == null || !player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        // The client returns SUCCESS and the server CONSUME; only the server changes the world.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
