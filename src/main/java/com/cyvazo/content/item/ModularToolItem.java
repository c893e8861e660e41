package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.tool.FieldToolAssembly;
import com.cyvazo.content.tool.ToolHeadFamily;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A field tool built at the Tool Bench from a head, a rod and optionally a battery cell. The parts
 * stay whole in the FIELD_TOOL_ASSEMBLY component, so their traits travel with the tool.
 */
public class ModularToolItem extends Item {
    private final ToolHeadFamily family;

    public ModularToolItem(ToolHeadFamily family, Item.Properties properties) {
        super(properties);
        this.family = family;
    }

    public ToolHeadFamily family() {
        return family;
    }

    /** The tool's parts; EMPTY for a stack that holds none. */
    public static FieldToolAssembly assembly(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.FIELD_TOOL_ASSEMBLY.get(), FieldToolAssembly.EMPTY);
    }
}
