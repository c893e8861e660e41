// Stand-in for Minecraft's net.minecraft.core.dispenser.OptionalDispenseItemBehavior (the game is not available here).
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

/** A behaviour that may fail; the success flag picks the dispense or the failure sound (silent here). */
public class OptionalDispenseItemBehavior implements DispenseItemBehavior {
    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public final ItemStack dispense(BlockSource source, ItemStack stack) {
        return execute(source, stack);
    }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        return stack;
    }
}
