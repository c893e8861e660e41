package com.cyvazo.content.item;

import com.cyvazo.rpg.refinement.RefinementAction;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;

/**
 * A consumable used in a refinement slot (catalysts, crystals). Its operation is what it does to
 * the target; a consumable with none only modifies another refinement (a focus or an upgrade).
 */
public class RefinementConsumableItem extends Item {
    @Nullable
    private final RefinementAction operation;

    public RefinementConsumableItem(@Nullable RefinementAction operation, Item.Properties properties) {
        super(properties);
        this.operation = operation;
    }

    @Nullable
    public RefinementAction operation() {
        return operation;
    }
}
