package com.cyvazo.rpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The corruption stamped on traits: its outcome and the extra modifiers it brought. Extras are
 * rolled from prefix and suffix definitions and re-slotted here as CORRUPTION lines, which is how
 * tooltips and rewards tell them from the item's own modifiers.
 *
 * @param retired modifiers the corruption took off the item, kept for display
 */
public record MachineCorruption(CorruptionOutcome outcome, List<MachineModifier> modifiers,
                                List<MachineModifier> retired) {
    public static final Codec<MachineCorruption> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            CorruptionOutcome.CODEC.fieldOf("outcome").forGetter(MachineCorruption::outcome),
            MachineModifier.CODEC.listOf().optionalFieldOf("modifiers", List.of()).forGetter(MachineCorruption::modifiers),
            MachineModifier.CODEC.listOf().optionalFieldOf("retired", List.of()).forGetter(MachineCorruption::retired))
            .apply(instance, MachineCorruption::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineCorruption> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(id -> CorruptionOutcome.values()[id], CorruptionOutcome::ordinal),
            MachineCorruption::outcome,
            MachineModifier.STREAM_CODEC.apply(ByteBufCodecs.list()), MachineCorruption::modifiers,
            MachineModifier.STREAM_CODEC.apply(ByteBufCodecs.list()), MachineCorruption::retired,
            MachineCorruption::new);

    public MachineCorruption {
        List<MachineModifier> slotted = new ArrayList<>(modifiers.size());
        modifiers.forEach(modifier -> slotted.add(modifier.withSlot(ModifierSlot.CORRUPTION)));
        modifiers = List.copyOf(slotted);
        retired = List.copyOf(retired);
    }

    /** An outcome that brought no extras. */
    public static MachineCorruption of(CorruptionOutcome outcome) {
        return new MachineCorruption(outcome, List.of(), List.of());
    }
}
