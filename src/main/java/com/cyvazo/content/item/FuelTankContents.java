/*
 * Reads and writes a single fluid in a stack's TankContents component, using only its loose part.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModDataComponents;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Item-tank view of a stack's stored fluid, kept in its {@link TankContents}
 * component.
 */
public final class FuelTankContents {

    private FuelTankContents() {}

    public static FluidStack fluid(ItemStack stack) {
        TankContents contents = stack.get(ModDataComponents.TANK_CONTENTS.get());
        // The result is a copy, so a caller can change it without touching the stored component.
        return contents == null ? FluidStack.EMPTY : contents.loose().copy();
    }

    public static void set(ItemStack stack, FluidStack fluid) {
        // An empty fluid removes the component instead of storing empty contents; fluid() then
        // returns FluidStack.EMPTY.
        if (fluid.isEmpty()) {
            stack.remove(ModDataComponents.TANK_CONTENTS.get());
        } else {
            // Only the loose part is filled; the second part is always stored as FluidStack.EMPTY.
            stack.set(ModDataComponents.TANK_CONTENTS.get(), TankContents.of(fluid, FluidStack.EMPTY));
        }
    }
}
