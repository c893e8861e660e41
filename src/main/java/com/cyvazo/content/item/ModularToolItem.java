package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.tool.FieldToolAssembly;
import com.cyvazo.content.tool.ToolHeadFamily;
import com.cyvazo.content.tool.ToolHeadMaterial;

import java.util.List;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;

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

    /**
     * The tool rules a built tool carries: it mines and harvests what a pickaxe does at its head's
     * vanilla tier (flint as stone, iron as iron), the tier {@code OreHardness} reads its ore reach from.
     */
    public static Tool tool(ToolHeadMaterial head) {
        return switch (head) {
            case FLINT -> new Tool(List.of(Tool.Rule.deniesDrops(BlockTags.INCORRECT_FOR_STONE_TOOL),
                    Tool.Rule.minesAndDrops(BlockTags.MINEABLE_WITH_PICKAXE, 4.0F)), 1.0F, 1);
            case IRON -> new Tool(List.of(Tool.Rule.deniesDrops(BlockTags.INCORRECT_FOR_IRON_TOOL),
                    Tool.Rule.minesAndDrops(BlockTags.MINEABLE_WITH_PICKAXE, 6.0F)), 1.0F, 1);
        };
    }

    /** The tool's parts; EMPTY for a stack that holds none. */
    public static FieldToolAssembly assembly(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.FIELD_TOOL_ASSEMBLY.get(), FieldToolAssembly.EMPTY);
    }
}
