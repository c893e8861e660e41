package com.cyvazo.content.blockentity;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Tells which material a gear part is, for gear that comes as one item per material. */
final class GearMaterials {
    private GearMaterials() {
    }

    /**
     * The material whose part the stack is, or null for anything else (an empty stack included).
     *
     * @param materials every material of the part, in the order they are tried
     * @param part      the part's item for a material
     */
    static <M> M of(ItemStack stack, M[] materials, Function<M, ? extends Supplier<? extends Item>> part) {
        for (M material : materials) {
            if (!stack.isEmpty() && stack.is(part.apply(material).get())) {
                return material;
            }
        }
        return null;
    }
}
