/*
 * Loot condition that reads the ChallengeContext from a roll's parameters and compares its
 * Prestige with a min and an optional max read by CODEC; getType ties it to its registered
 * condition type.
 */
package com.cyvazo.content.loot;

import com.cyvazo.content.registry.ModLoot;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/**
 * Passes when the finished job's Prestige lies in {@code min..max} (no max: no upper bound), which
 * makes the Prestige bands of the work-order table. Outside a challenge roll it fails.
 */
public record PrestigeCondition(int min, Optional<Integer> max) implements LootItemCondition {
    /**
     * min defaults to 0 when absent, and an absent max leaves the band open above.
     */
    public static final MapCodec<PrestigeCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.optionalFieldOf("min", 0).forGetter(PrestigeCondition::min),
            Codec.INT.optionalFieldOf("max").forGetter(PrestigeCondition::max)
    ).apply(instance, PrestigeCondition::new));

    @Override
    public LootItemConditionType getType() {
        return ModLoot.PRESTIGE.get();
    }

    @Override
    public Set<LootContextParam<?>> getReferencedContextParams() {
        return Set.of(ChallengeLoot.CONTEXT);
    }

    @Override
    public boolean test(LootContext context) {
        ChallengeContext challenge = context.getParamOrNull(ChallengeLoot.CONTEXT);
        // Both bounds are inclusive: with min 10 and max 19, Prestige 10 and 19 pass and 20 fails.
        // A missing ChallengeContext fails before either bound is checked.
        return challenge != null && challenge.prestige() >= min
                && max.map(limit -> challenge.prestige() <= limit).orElse(true);
    }
}
