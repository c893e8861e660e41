package com.cyvazo.content.item;

import com.cyvazo.content.tool.ToolHeadMaterial;

import net.minecraft.world.item.Item;

/**
 * The Forestry Cart's tool: the cart cuts logs and crops only while a pair sits in its tool slot.
 * The material's stage is the stage the shears belong to.
 */
public class PruningShearsItem extends Item {
    private final ToolHeadMaterial material;

    public PruningShearsItem(ToolHeadMaterial material, Properties properties) {
        super(properties);
        this.material = material;
    }

    public ToolHeadMaterial material() {
        return material;
    }
}
