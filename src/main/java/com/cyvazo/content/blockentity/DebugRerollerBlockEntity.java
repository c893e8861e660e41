package com.cyvazo.content.blockentity;

import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.registry.ModBlockEntities;
import com.cyvazo.content.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A debugging fixture that rolls an item's traits anew: a rolled item inserted into its one
 * slot comes out with fresh traits. A Mirrored copy is refused, as every refinement refuses it.
 */
public class DebugRerollerBlockEntity extends BlockEntity {
    private final ItemStackHandler inventory = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return canReroll(stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        /** The reroll happens on a real insert only, so a simulated one changes nothing. */
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!canReroll(stack)) {
                return stack;
            }
            ItemStack rest = super.insertItem(slot, stack, simulate);
            if (!simulate && rest.getCount() < stack.getCount()) {
                setStackInSlot(slot, reroll(getStackInSlot(slot)));
            }
            return rest;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public DebugRerollerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DEBUG_REROLLER.get(), pos, state);
    }

    /** Only rolled items can be rerolled, and never a Mirrored copy. */
    public static boolean canReroll(ItemStack stack) {
        return !stack.isEmpty()
                && stack.has(ModDataComponents.MACHINE_TRAITS.get())
                && !stack.has(ModDataComponents.MIRRORED.get());
    }

    /** Strips the traits and rolls them again; an item that can't roll keeps its old traits. */
    private ItemStack reroll(ItemStack stack) {
        if (level == null) {
            return stack;
        }
        ItemStack stripped = stack.copy();
        stripped.remove(ModDataComponents.MACHINE_TRAITS.get());
        ItemStack rolled = CraftedTraitOutputs.rollIfMissing(stripped, level.random);
        return CraftedTraitOutputs.isUnidentified(rolled) ? stack : rolled;
    }

    public IItemHandler getInventory() {
        return inventory;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Inventory", inventory.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
    }
}
