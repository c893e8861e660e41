package com.cyvazo.content.loot;

import com.cyvazo.content.registry.ModLoot;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Set;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/**
 * Passes when the finished job was done by one of {@code families} (work-order families such as
 * "crusher"), so that a reward can favour the machines it fits. Outside a challenge roll it fails.
 */
public record MachineFamilyCondition(List<String> families) implements LootItemCondition {
    public static final MapCodec<MachineFamilyCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.listOf().fieldOf("families").forGetter(MachineFamilyCondition::families)
    ).apply(instance, MachineFamilyCondition::new));

    @Override
    public LootItemConditionType getType() {
        return ModLoot.MACHINE_FAMILY.get();
    }

    @Override
    public Set<LootContextParam<?>> getReferencedContextParams() {
        return Set.of(ChallengeLoot.CONTEXT);
    }

    @Override
    public boolean test(LootContext context) {
        ChallengeContext challenge = context.getParamOrNull(ChallengeLoot.CONTEXT);
        return challenge != null && families.contains(challenge.family());
    }
}
