package com.cyvazo.content.gear;

import com.cyvazo.CyvaZo;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * One gear slot of a machine: where it sits, what it is called and which parts it takes. The
 * test is the same predicate the machine's gear inventory uses, so the list of valid parts never
 * drifts from what the slot really accepts.
 *
 * @param area    the part of the machine the slot belongs to
 * @param label   the slot's name, for hints over an empty slot
 * @param accepts whether a stack fits the slot
 */
public record GearSlotSpec(GearSlotArea area, Component label, Predicate<ItemStack> accepts) {
    /** Every item of this mod, as a plain stack, that the slot takes. */
    public List<ItemStack> validStacks() {
        return BuiltInRegistries.ITEM.stream()
                .filter(item -> CyvaZo.MODID.equals(BuiltInRegistries.ITEM.getKey(item).getNamespace()))
                .map(ItemStack::new)
                .filter(accepts)
                .toList();
    }
}
