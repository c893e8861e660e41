/*
 * Hooks Refined Storage's crafting grid result slot just before useIngredient decrements a matrix
 * slot. When that slot holds exactly one item, RefinedStorageGridRefill may refill it. If the
 * refill succeeds, the rest of the method is skipped.
 */
package com.cyvazo.mixin.refinedstorage;

import com.refinedmods.refinedstorage.common.grid.CraftingGrid;
import com.refinedmods.refinedstorage.common.grid.ExtractTransaction;
import com.cyvazo.compat.refinedstorage.RefinedStorageGridRefill;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.refinedmods.refinedstorage.common.grid.CraftingGridResultSlot", remap = false)
public abstract class CraftingGridResultSlotMixin {
    /**
     * Shadowed grid of the target slot, handed to the refill helper along with the player, slot
     * index and stack.
     */
    @Shadow @Final private CraftingGrid craftingGrid;

    /**
     * Injects immediately before the decrementMatrixSlot call; the handler's parameters mirror
     * useIngredient's arguments in order, followed by the CallbackInfo.
     */
    @Inject(
            method = "useIngredient",
            at = @At(value = "INVOKE", target = "Lcom/refinedmods/refinedstorage/common/grid/CraftingGridResultSlot;decrementMatrixSlot(I)Lnet/minecraft/world/item/ItemStack;"),
            cancellable = true
    )
    private void cyvazo$refillCalibrated(Player player, ExtractTransaction transaction,
                                          int slotIndex, ItemStack stack, CallbackInfo ci) {
        // Only a stack of count 1 is offered for refill. A true result cancels useIngredient at
        // this point, so decrementMatrixSlot and everything after it do not run.
        if (stack.getCount() == 1 && RefinedStorageGridRefill.refillCalibrated(craftingGrid, player, slotIndex, stack)) {
            ci.cancel();
        }
    }
}
