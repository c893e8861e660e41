package com.cyvazo.content.itemfilter;

import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.item.MachineBlockItem;
import com.cyvazo.content.item.MachinePartItem;

import java.util.OptionalInt;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** What item filters (the Affix Sorter's stage bounds, the Identifier's pricing) read off a stack. */
public final class ItemFilterMatcher {
    private ItemFilterMatcher() {
    }

    /**
     * The stage of a machine component: a battery cell's, a part's or a machine's. Anything else has
     * no component stage, so a stage filter never matches it and the Identifier prices it as top stage.
     */
    public static OptionalInt componentStage(ItemStack stack) {
        Item item = stack.getItem();
        if (stack.isEmpty()
                || !(item instanceof BatteryCellItem || item instanceof MachinePartItem || item instanceof MachineBlockItem)) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(CraftedTraitOutputs.componentStage(stack));
    }
}
