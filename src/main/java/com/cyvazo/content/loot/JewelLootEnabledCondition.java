/*
 * Lets a loot-table entry pass only while jewel drops are enabled in the mod config, optionally
 * for the single jewel colour named in the "colour" field. The codec builds the record from table
 * data, and test hands that colour, or null when it is absent, to the config check.
 */
package com.cyvazo.content.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.CyvaZoConfig;
import com.cyvazo.content.registry.ModLoot;
import com.cyvazo.rpg.jewel.JewelColour;

import java.util.Optional;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/** Loot-table condition for the global and per-colour jewel-drop enable flags. */
public record JewelLootEnabledCondition(Optional<JewelColour> colour) implements LootItemCondition {

    /**
     * Decodes from an object whose only field, "colour", may be omitted; leaving it out gives an
     * empty colour.
     */
    public static final MapCodec<JewelLootEnabledCondition> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    JewelColour.CODEC.optionalFieldOf("colour").forGetter(JewelLootEnabledCondition::colour)
            ).apply(instance, JewelLootEnabledCondition::new));

    @Override
    public LootItemConditionType getType() {
        return ModLoot.JEWEL_LOOT_ENABLED.get();
    }

    @Override
    public boolean test(LootContext context) {
        return CyvaZoConfig.jewelLootEnabled(colour.orElse(null));
    }
}
