package com.cyvazo.content.item;

import com.cyvazo.rpg.refinement.RefinementAction;

import net.minecraft.world.item.Item;

/**
 * A modifier lens: the Affix Forge focus that adds or upgrades the modifier it is cut for. It is
 * shown in the forge's focus slot.
 */
public class RefinementLensItem extends RefinementConsumableItem {
    public RefinementLensItem(Item.Properties properties) {
        super(RefinementAction.TARGETED_ADD_OR_UPGRADE, properties);
    }
}
