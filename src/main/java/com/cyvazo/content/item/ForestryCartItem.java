package com.cyvazo.content.item;

import com.cyvazo.content.entity.ForestryCartEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;

/** Places a Forestry Cart: on a clicked rail, or against the clicked face of any other block. */
public class ForestryCartItem extends Item {

    public ForestryCartItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        BlockPos at = level.getBlockState(clicked).getBlock() instanceof BaseRailBlock
                ? clicked : clicked.relative(context.getClickedFace());
        if (!level.isClientSide()) {
            level.addFreshEntity(new ForestryCartEntity(level, at.getX() + 0.5D, at.getY(), at.getZ() + 0.5D));
            Player player = context.getPlayer();
            // Automated placement (no player) and survival players use the item up; creative keeps it.
            if (player == null || !player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
