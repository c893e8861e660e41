package com.cyvazo.content.gear;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The gear a machine kind takes, slot by slot, as the JEI gear search lists it.
 *
 * @param id           the machine kind's id; its last path segment names kinds that are no machine block
 * @param displayStack the item that stands for the machine
 * @param slots        the machine's gear slots, in menu order
 */
public record GearMachineSpec(ResourceLocation id, ItemStack displayStack, List<GearSlotSpec> slots) {
    public GearMachineSpec {
        slots = List.copyOf(slots);
    }
}
