package com.cyvazo.rpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The rolled traits of a machine, part, jewel or work order: rarity, refinement potential,
 * modifiers and behaviours, plus the corruption once one has been applied. Immutable; a stack or
 * block entity without traits reads EMPTY.
 *
 * @param corruption null until the traits are corrupted
 * @param retired    modifiers taken off by refinement, kept for display; they apply nothing
 */
public record MachineTraits(Rarity rarity,
                            int refinementPotential,
                            List<MachineModifier> modifiers,
                            List<MachineBehavior> behaviors,
                            @Nullable MachineCorruption corruption,
                            List<MachineModifier> retired) {
    public static final MachineTraits EMPTY = new MachineTraits(Rarity.NORMAL, 0, List.of());

    /** Every field is optional, so an empty compound decodes as EMPTY. */
    public static final Codec<MachineTraits> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Rarity.CODEC.optionalFieldOf("rarity", Rarity.NORMAL).forGetter(MachineTraits::rarity),
            Codec.INT.optionalFieldOf("refinement_potential", 0).forGetter(MachineTraits::refinementPotential),
            MachineModifier.CODEC.listOf().optionalFieldOf("modifiers", List.of()).forGetter(MachineTraits::modifiers),
            MachineBehavior.CODEC.listOf().optionalFieldOf("behaviors", List.of()).forGetter(MachineTraits::behaviors),
            MachineCorruption.CODEC.optionalFieldOf("corruption")
                    .forGetter(traits -> Optional.ofNullable(traits.corruption())),
            MachineModifier.CODEC.listOf().optionalFieldOf("retired", List.of()).forGetter(MachineTraits::retired))
            .apply(instance, (rarity, potential, modifiers, behaviors, corruption, retired) ->
                    new MachineTraits(rarity, potential, modifiers, behaviors, corruption.orElse(null), retired)));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineTraits> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.idMapper(Rarity::byId, Rarity::ordinal), MachineTraits::rarity,
            ByteBufCodecs.VAR_INT, MachineTraits::refinementPotential,
            MachineModifier.STREAM_CODEC.apply(ByteBufCodecs.list()), MachineTraits::modifiers,
            ByteBufCodecs.idMapper(id -> MachineBehavior.values()[id], MachineBehavior::ordinal)
                    .apply(ByteBufCodecs.list()), MachineTraits::behaviors,
            ByteBufCodecs.optional(MachineCorruption.STREAM_CODEC)
                    .map(corruption -> corruption.orElse(null), Optional::ofNullable), MachineTraits::corruption,
            MachineModifier.STREAM_CODEC.apply(ByteBufCodecs.list()), MachineTraits::retired,
            MachineTraits::new);

    public MachineTraits {
        modifiers = List.copyOf(modifiers);
        behaviors = List.copyOf(behaviors);
        retired = List.copyOf(retired);
    }

    public MachineTraits(Rarity rarity, int refinementPotential, List<MachineModifier> modifiers,
                         List<MachineBehavior> behaviors) {
        this(rarity, refinementPotential, modifiers, behaviors, null, List.of());
    }

    public MachineTraits(Rarity rarity, int refinementPotential, List<MachineModifier> modifiers) {
        this(rarity, refinementPotential, modifiers, List.of());
    }

    /**
     * The modifiers that act on stats: the item's own plus a blight's extras. A blessing's extras
     * only pay out, so they are left out, as are retired modifiers.
     */
    public List<MachineModifier> activeModifiers() {
        if (corruption == null || corruption.outcome() != CorruptionOutcome.BLIGHTED) {
            return modifiers;
        }
        List<MachineModifier> active = new ArrayList<>(modifiers);
        active.addAll(corruption.modifiers());
        return active;
    }

    /** The item's own modifiers, as parts carry them. */
    public ModifierSet modifierSet() {
        return new ModifierSet(modifiers);
    }

    /** Every corruption stamps itself, so any corruption at all counts. */
    public boolean isCorrupted() {
        return corruption != null;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public MachineTraits withCorruption(@Nullable MachineCorruption newCorruption) {
        return new MachineTraits(rarity, refinementPotential, modifiers, behaviors, newCorruption, retired);
    }
}
