package com.cyvazo.content.itemfilter;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.BatteryCellItem;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.item.MachineBlockItem;
import com.cyvazo.content.item.MachinePartItem;
import com.cyvazo.content.material.MaterialCatalog;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModItems;

import java.util.OptionalInt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * What item filters (the Affix Sorter's stage bounds, the Identifier's pricing, a connector row's
 * filter) read off a stack.
 */
public final class ItemFilterMatcher {
    private ItemFilterMatcher() {
    }

    /** Machine components: battery cells, parts and machines, the gear that carries traits. */
    public static boolean isComponent(Item item) {
        return item instanceof BatteryCellItem || item instanceof MachinePartItem || item instanceof MachineBlockItem;
    }

    /**
     * The stage of a machine component (a battery cell's, a part's or a machine's) or of one of the
     * mod's material items (a Tin Ingot is Stage 3, as tin is). Anything else has no component
     * stage, so a stage filter never matches it and the Identifier prices it as top stage.
     */
    public static OptionalInt componentStage(ItemStack stack) {
        Item item = stack.getItem();
        if (stack.isEmpty()) {
            return OptionalInt.empty();
        }
        if (isComponent(item)) {
            return OptionalInt.of(CraftedTraitOutputs.componentStage(stack));
        }
        // Material items are plain items named by their form (tin_ingot, iron_plate); ores and other
        // blocks are staged by their own kind.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        int stage = item instanceof BlockItem || !CyvaZo.MODID.equals(key.getNamespace()) ? -1
                : MaterialCatalog.materialStage(key.getPath());
        return stage < 0 ? OptionalInt.empty() : OptionalInt.of(stage);
    }

    /**
     * Whether a connector row's filter sample lets a stack through: no sample passes everything,
     * an Advanced Item Filter passes what its settings match, any other sample passes its own item.
     */
    public static boolean passes(ItemStack filter, ItemStack stack) {
        if (filter.isEmpty()) {
            return true;
        }
        if (filter.is(ModItems.ADVANCED_ITEM_FILTER.get())) {
            return filter.getOrDefault(ModDataComponents.ADVANCED_ITEM_FILTER.get(), AdvancedItemFilterSettings.EMPTY)
                    .matches(stack);
        }
        return ItemStack.isSameItem(filter, stack);
    }
}
