package com.cyvazo.rpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One stat change: a modifier's own line, an extra line it carries, or a passive node's line.
 */
public record MachineModifierEffect(MachineStat stat, ModifierOperation operation, double value) {
    public static final Codec<MachineModifierEffect> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            MachineStat.CODEC.fieldOf("stat").forGetter(MachineModifierEffect::stat),
            ModifierOperation.CODEC.fieldOf("operation").forGetter(MachineModifierEffect::operation),
            Codec.DOUBLE.fieldOf("value").forGetter(MachineModifierEffect::value))
            .apply(instance, MachineModifierEffect::new));
}
