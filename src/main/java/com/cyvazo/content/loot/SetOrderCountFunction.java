/*
 * Replaces a stack's count with one of five configured counts, picked by the order tier of the
 * challenge context in the loot parameters. The codec requires exactly five counts, each from 1 to
 * 99, alongside the shared condition fields. run leaves the stack untouched when the context is
 * absent or its tier is zero or negative.
 */
package com.cyvazo.content.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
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

/** Sets a stack's count from the challenge context's order tier (one count per tier 1..5). */
public final class SetOrderCountFunction extends LootItemConditionalFunction {

    public static final MapCodec<SetOrderCountFunction> CODEC =
            RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
                    .and(Codec.intRange(1, 99).listOf(5, 5).fieldOf("counts")
                            .forGetter(function -> function.counts))
                    .apply(instance, SetOrderCountFunction::new));

    private final List<Integer> counts;

    private SetOrderCountFunction(List<LootItemCondition> conditions, List<Integer> counts) {
        super(conditions);
        // Stored as an unmodifiable copy, so later changes to the decoded list do not affect the
        // counts.
        this.counts = List.copyOf(counts);
    }

    @Override
    public LootItemFunctionType<SetOrderCountFunction> getType() {
        return ModLoot.SET_ORDER_COUNT.get();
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
        // Tiers above 5 clamp to 5, so tier 7 reads index 4, the fifth count, while tier 2 reads
        // index 1.
        int rank = Mth.clamp(challenge.orderTier(), 1, 5);
        // copyWithCount returns a new stack with the chosen count instead of changing the input
        // stack.
        return stack.copyWithCount(counts.get(rank - 1));
    }
}
