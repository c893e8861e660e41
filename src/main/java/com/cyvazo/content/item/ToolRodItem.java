/*
 * Carries a rod's material, set once in the constructor and returned unchanged by material(); it
 * adds no behaviour to Item.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.tool.ToolRodMaterial;

import net.minecraft.world.item.Item;

/** A Modular Tool's rod (handle). */
public class ToolRodItem extends Item {
    private final ToolRodMaterial material;

    public ToolRodItem(ToolRodMaterial material, Item.Properties properties) {
        super(properties);
        this.material = material;
    }

    public ToolRodMaterial material() {
        return material;
    }
}
