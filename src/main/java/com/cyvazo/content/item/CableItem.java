package com.cyvazo.content.item;

import com.cyvazo.content.block.CableBlock;
import com.cyvazo.content.block.UniversalConnectorBlock;
import com.cyvazo.content.blockentity.CableBlockEntity;
import com.cyvazo.content.blockentity.UniversalConnectorBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The cable item. It places like any block, linking to matching neighbours; used on a connector
 * plate it takes the plate's place and keeps every plate face, modules included, as a connector.
 */
public class CableItem extends BlockItem implements PlacementPreview.Source {
    public CableItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public @Nullable PlacementPreview placementPreview(UseOnContext context) {
        return PlacementPreview.placed(this, new CablePlaceContext(context), getBlock()::getStateForPlacement);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new CablePlaceContext(context));
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        CompoundTag carried = level.getBlockEntity(pos) instanceof UniversalConnectorBlockEntity plate
                ? plate.saveConnectors(level.registryAccess()) : null;
        if (!super.placeBlock(context, state)) {
            return false;
        }
        if (level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            if (carried != null) {
                cable.loadConnectors(carried, level.registryAccess());
            }
            // The links were first worked out before the cable had its colour.
            cable.setColor(context.getItemInHand().get(DataComponents.BASE_COLOR));
            CableBlock.refreshCableLinks(level, pos);
        }
        return true;
    }

    /** A placement that goes into a clicked connector plate instead of beside it. */
    private static final class CablePlaceContext extends BlockPlaceContext {
        CablePlaceContext(UseOnContext context) {
            super(context);
            if (context.getLevel().getBlockState(getHitResult().getBlockPos()).getBlock() instanceof UniversalConnectorBlock) {
                replaceClicked = true;
            }
        }
    }
}
