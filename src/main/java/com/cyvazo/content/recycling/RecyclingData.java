package com.cyvazo.content.recycling;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.MachineTraits;

import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

/**
 * What recycling reads and leaves on items: whether a stack still carries rolled value to recycle,
 * and the stripped residue that is left once that value is taken.
 */
public final class RecyclingData {
    private RecyclingData() {
    }

    /** Whether the stack carries rolled traits that were not recycled away yet. */
    public static boolean hasRecyclableRpgValue(ItemStack stack) {
        if (stack.isEmpty() || isStripped(stack)) {
            return false;
        }
        MachineTraits traits = stack.get(ModDataComponents.MACHINE_TRAITS.get());
        return traits != null && !traits.isEmpty();
    }

    public static boolean isStripped(ItemStack stack) {
        return !stack.isEmpty() && stack.get(ModDataComponents.RECYCLING_STRIPPED.get()) != null;
    }

    /** One of the item with its traits taken and the stripped mark set, so it never recycles twice. */
    public static ItemStack strip(ItemStack stack) {
        ItemStack stripped = stack.copyWithCount(1);
        stripped.remove(ModDataComponents.MACHINE_TRAITS.get());
        stripped.set(ModDataComponents.RECYCLING_STRIPPED.get(), Unit.INSTANCE);
        return stripped;
    }
}
