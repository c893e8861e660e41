package com.cyvazo.content.item;

import com.cyvazo.rpg.MachinePartType;

import net.minecraft.world.item.ItemStack;

/** Checks what kind of gear part a stack is, for gear-slot filters. */
public final class GearParts {
    private GearParts() {
    }

    /** True for a part item of that type. */
    public static boolean is(ItemStack stack, MachinePartType type) {
        return !stack.isEmpty() && stack.getItem() instanceof MachinePartItem part && part.partType() == type;
    }
}
