package com.cyvazo.rpg.refinement;

import com.cyvazo.content.registry.ModDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Per-item phase-array strain, persisted on the item as a data component.
 * A strain of zero or less removes the component.
 */
public final class PhaseStrain {
    private PhaseStrain() {
    }

    /** The stack's strain, 0 when none is stored. */
    public static int get(ItemStack stack) {
        // An absent component reads as 0.
        Integer strain = stack.get(ModDataComponents.STRAIN.get());
        return strain == null ? 0 : strain;
    }

    public static void set(ItemStack stack, int strain) {
        // Zero and negative values clear the component, so a stored strain is always positive;
        // add(stack, -5) at strain 3 removes it.
        if (strain <= 0) {
            stack.remove(ModDataComponents.STRAIN.get());
        } else {
            stack.set(ModDataComponents.STRAIN.get(), strain);
        }
    }

    public static void add(ItemStack stack, int points) {
        set(stack, get(stack) + points);
    }
}
