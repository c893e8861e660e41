package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModItems;

import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.OptionalDispenseItemBehavior;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;

/** Bone meal variant used as fertilizer. */
public class UreaItem extends BoneMealItem {

    public static final int FERTILIZER_UNITS = 4;

    public UreaItem(Properties properties) {
        super(properties);
    }

    /** Dispensers apply urea like bone meal on the block in front, without the underwater growth. */
    public static void registerDispenserBehavior() {
        // OptionalDispenseItemBehavior uses the success flag to pick between the dispense sound
        // and the failure sound.
        DispenserBlock.registerBehavior(ModItems.UREA.get(), new OptionalDispenseItemBehavior() {
            protected ItemStack execute(BlockSource source, ItemStack stack) {
                // The target is the block directly in front of the dispenser's face.
                var pos = source.pos().relative(source.state().getValue(DispenserBlock.FACING));
                // growCrop takes one item from the stack on success. Water plants are not tried,
                // so a target in water just fails.
                setSuccess(BoneMealItem.growCrop(stack, source.level(), pos));
                if (isSuccess()) {
                    // Growth particles and sound
                    source.level().levelEvent(1505, pos, 15);
                }
                return stack;
            }
        });
    }
}
