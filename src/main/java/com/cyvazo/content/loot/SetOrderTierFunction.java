/*
 * Writes a glyph tier onto a glyph stack, taken from the challenge context's order tier plus a
 * configured offset and kept within 1 to 5. A stack that is not a glyph passes through unchanged.
 * So does any stack when the roll has no challenge context or its tier is zero or less.
 */
package com.cyvazo.content.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.content.registry.ModLoot;

import java.util.List;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Sets a glyph stack's tier from the challenge context's order tier plus an optional offset. */
public final class SetOrderTierFunction extends LootItemConditionalFunction {

    /**
     * The offset may be left out of the table data, in which case it defaults to 0; negative
     * values are accepted.
     */
    public static final MapCodec<SetOrderTierFunction> CODEC =
            RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
                    .and(Codec.INT.optionalFieldOf("offset", 0)
                            .forGetter(function -> function.offset))
                    .apply(instance, SetOrderTierFunction::new));

    private final int offset;

    private SetOrderTierFunction(List<LootItemCondition> conditions, int offset) {
        super(conditions);
        this.offset = offset;
    }

    @Override
    public LootItemFunctionType<SetOrderTierFunction> getType() {
        return ModLoot.SET_ORDER_TIER.get();
    }

    @Override
    public Set<LootContextParam<?>> getReferencedContextParams() {
        return Set.of(ChallengeLoot.CONTEXT);
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        ChallengeContext challenge = context.getParamOrNull(ChallengeLoot.CONTEXT);
        if (challenge == null || challenge.orderTier() <= 0) {
            return stack;
        }
        // The offset is added before clamping: order tier 4 with offset 2 gives 6, clamped to 5,
        // and tier 1 with offset -3 gives -2, clamped to 1.
        int tier = Mth.clamp(challenge.orderTier() + offset, 1, 5);
        if (GlyphItem.isGlyph(stack)) {
            // The tier component is set on the given stack in place, and that same stack is
            // returned.
            stack.set(ModDataComponents.GLYPH_TIER.get(), tier);
        }
        return stack;
    }
}
