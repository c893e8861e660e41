package com.cyvazo.content.menu;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * A machine-inventory slot with an opt-in item filter, an optional lock that
 * blocks placement and pickup, an optional single-item cap, and a visibility
 * predicate so only the active menu tab's slots are shown.
 */
public final class MachineSlot extends SlotItemHandler {
    /**
     * Shared supplier for slots visible on every tab.
     */
    private static final BooleanSupplier ALWAYS = () -> true;
    private final BooleanSupplier active;
    private Predicate<ItemStack> filter;
    private boolean locked;
    /**
     * Zero means no cap is set, and getMaxStackSize then defers to the parent.
     */
    private int maxStackSize;

    public MachineSlot(IItemHandler itemHandler, int slot, int x, int y) {
        this(itemHandler, slot, x, y, ALWAYS);
    }

    public MachineSlot(IItemHandler itemHandler, int slot, int x, int y, BooleanSupplier active) {
        super(itemHandler, slot, x, y);
        this.active = active;
    }

    /** Restricts what may be placed here; shift-click routing respects it too. */
    public MachineSlot accepting(Predicate<ItemStack> filter) {
        this.filter = filter;
        return this;
    }

    /** Makes the slot read-only — nothing can be placed or taken. */
    public MachineSlot locked() {
        this.locked = true;
        return this;
    }

    /** Caps the slot at a single item. */
    public MachineSlot singleItem() {
        this.maxStackSize = 1;
        return this;
    }

    @Override
    public boolean isActive() {
        return active.getAsBoolean();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // A lock wins over any filter.
        if (locked) {
            return false;
        }
        // Without a filter, the handler's own validity check decides.
        return filter == null ? super.mayPlace(stack) : filter.test(stack);
    }

    @Override
    public boolean mayPickup(Player player) {
        return !locked && super.mayPickup(player);
    }

    @Override
    public int getMaxStackSize() {
        // Only a positive cap overrides. singleItem() is the only setter, and it gives 1.
        return maxStackSize > 0 ? maxStackSize : super.getMaxStackSize();
    }

    /** The cap holds for a shift-click too, which asks with the stack it moves. */
    @Override
    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize > 0 ? Math.min(maxStackSize, super.getMaxStackSize(stack)) : super.getMaxStackSize(stack);
    }
}
