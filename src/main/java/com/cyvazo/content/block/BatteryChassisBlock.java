package com.cyvazo.content.block;

import com.cyvazo.content.blockentity.BatteryChassisBlockEntity;
import com.cyvazo.content.energy.BatteryChassisMaterial;
import com.cyvazo.content.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A Battery Chassis of one material: a rack (or, in wood, a crate) of battery cells that stores FE,
 * shares it with touching chassis and feeds the machines beside it.
 */
public class BatteryChassisBlock extends BaseMachineBlock {
    private final BatteryChassisMaterial material;

    public BatteryChassisBlock(BatteryChassisMaterial material, Properties properties) {
        super(properties, ModBlockEntities.BATTERY_CHASSIS, BatteryChassisBlockEntity::serverTick);
        this.material = material;
    }

    public BatteryChassisMaterial material() {
        return material;
    }

    /**
     * A dye colours the band (one dye spent; the colour it already has passes), a Water Bottle
     * washes it off and leaves a Glass Bottle. The Wooden crate has no band.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof BatteryChassisBlockEntity chassis) || !chassis.canBeDyed()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (stack.getItem() instanceof DyeItem dye) {
            if (chassis.color() == dye.getDyeColor()) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            if (!level.isClientSide()) {
                chassis.setColor(dye.getDyeColor());
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        if (stack.is(Items.POTION) && potion != null && potion.is(Potions.WATER)) {
            if (chassis.color() == null) {
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            if (!level.isClientSide()) {
                chassis.setColor(null);
                if (!player.isCreative()) {
                    player.setItemInHand(hand, new ItemStack(Items.GLASS_BOTTLE));
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
