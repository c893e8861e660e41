/*
 * Hands each looted stack to CraftedTraitOutputs.seedIfMissing, which seeds crafted traits using
 * the loot context's random source. Apart from the shared condition fields, the function takes no
 * settings.
 */
package com.cyvazo.content.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.content.item.CraftedTraitOutputs;
import com.cyvazo.content.registry.ModLoot;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Seeds crafted traits on a looted stack if it has none yet. */
public final class UnidentifiedFunction extends LootItemConditionalFunction {

    /**
     * The codec reads only the common condition fields, so the function accepts no extra fields in
     * the table data.
     */
    public static final MapCodec<UnidentifiedFunction> CODEC =
            RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
                    .apply(instance, UnidentifiedFunction::new));

    private UnidentifiedFunction(List<LootItemCondition> conditions) {
        super(conditions);
    }

    @Override
    public LootItemFunctionType<UnidentifiedFunction> getType() {
        return ModLoot.UNIDENTIFIED.get();
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        // The stack that seedIfMissing returns takes the place of the looted stack.
        return CraftedTraitOutputs.seedIfMissing(stack, context.getRandom());
    }
}
