/*
 * Carries a tool head's family and material, both set once in the constructor and returned
 * unchanged by the accessors.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.tool.ToolHeadFamily;
import com.cyvazo.content.tool.ToolHeadMaterial;

import net.minecraft.world.item.Item;

/** A Modular Tool's head; its family decides which tool the Tool Bench builds. */
public class ToolHeadItem extends Item {
    private final ToolHeadFamily family;
    /**
     * The head's material; ModularToolItem.tool switches on a ToolHeadMaterial (FLINT or IRON) to
     * pick pickaxe rules.
     */
    private final ToolHeadMaterial material;

    public ToolHeadItem(ToolHeadFamily family, ToolHeadMaterial material, Item.Properties properties) {
        super(properties);
        this.family = family;
        this.material = material;
    }

    public ToolHeadFamily family() {
        return family;
    }

    public ToolHeadMaterial material() {
        return material;
    }
}
