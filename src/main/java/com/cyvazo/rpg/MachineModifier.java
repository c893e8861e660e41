package com.cyvazo.rpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * One rolled modifier: its primary stat line plus any extra effects the definition carries.
 *
 * @param affixId      the definition id; never null, and empty for plain stat lines
 * @param modGroup     at most one modifier of a group may sit on the same traits
 * @param tier         1 is the weakest tier; 0 or less means untiered
 * @param range        the range the value was rolled from, kept for refinement rerolls
 * @param extraEffects lines applied together with the primary one
 */
public record MachineModifier(String affixId,
                              String modGroup,
                              ModifierSlot slot,
                              MachineStat stat,
                              ModifierOperation operation,
                              int tier,
                              ModifierValueRange range,
                              double value,
                              List<MachineModifierEffect> extraEffects) {
    public static final Codec<MachineModifier> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("affix", "").forGetter(MachineModifier::affixId),
            Codec.STRING.optionalFieldOf("group", "").forGetter(MachineModifier::modGroup),
            ModifierSlot.CODEC.fieldOf("slot").forGetter(MachineModifier::slot),
            MachineStat.CODEC.fieldOf("stat").forGetter(MachineModifier::stat),
            ModifierOperation.CODEC.fieldOf("operation").forGetter(MachineModifier::operation),
            Codec.INT.optionalFieldOf("tier", 0).forGetter(MachineModifier::tier),
            ModifierValueRange.CODEC.fieldOf("range").forGetter(MachineModifier::range),
            Codec.DOUBLE.fieldOf("value").forGetter(MachineModifier::value),
            MachineModifierEffect.CODEC.listOf().optionalFieldOf("effects", List.of())
                    .forGetter(MachineModifier::extraEffects))
            .apply(instance, MachineModifier::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineModifier> STREAM_CODEC =
            StreamCodec.of(MachineModifier::write, MachineModifier::read);

    public MachineModifier {
        affixId = affixId == null ? "" : affixId;
        modGroup = modGroup == null ? "" : modGroup;
        extraEffects = List.copyOf(extraEffects);
    }

    /** An untiered line with a fixed value and no affix id, as work orders and penalties apply. */
    public MachineModifier(ModifierSlot slot, MachineStat stat, ModifierOperation operation, double value) {
        this("", "", slot, stat, operation, 0, ModifierValueRange.fixed(value), value, List.of());
    }

    /** The primary line followed by the extra ones; stat readers such as jewel sockets sum these. */
    public List<MachineModifierEffect> effects() {
        List<MachineModifierEffect> effects = new ArrayList<>(1 + extraEffects.size());
        effects.add(new MachineModifierEffect(stat, operation, value));
        effects.addAll(extraEffects);
        return effects;
    }

    public MachineModifier withSlot(ModifierSlot newSlot) {
        return newSlot == slot ? this
                : new MachineModifier(affixId, modGroup, newSlot, stat, operation, tier, range, value, extraEffects);
    }

    private static void write(RegistryFriendlyByteBuf buf, MachineModifier modifier) {
        buf.writeUtf(modifier.affixId);
        buf.writeUtf(modifier.modGroup);
        buf.writeVarInt(modifier.slot.ordinal());
        buf.writeVarInt(modifier.stat.ordinal());
        buf.writeVarInt(modifier.operation.ordinal());
        buf.writeVarInt(modifier.tier);
        buf.writeDouble(modifier.range.min());
        buf.writeDouble(modifier.range.max());
        buf.writeBoolean(modifier.range.whole());
        buf.writeDouble(modifier.value);
        buf.writeVarInt(modifier.extraEffects.size());
        for (MachineModifierEffect effect : modifier.extraEffects) {
            buf.writeVarInt(effect.stat().ordinal());
            buf.writeVarInt(effect.operation().ordinal());
            buf.writeDouble(effect.value());
        }
    }

    private static MachineModifier read(RegistryFriendlyByteBuf buf) {
        String affixId = buf.readUtf();
        String modGroup = buf.readUtf();
        ModifierSlot slot = ModifierSlot.values()[buf.readVarInt()];
        MachineStat stat = MachineStat.byId(buf.readVarInt());
        ModifierOperation operation = ModifierOperation.values()[buf.readVarInt()];
        int tier = buf.readVarInt();
        ModifierValueRange range = new ModifierValueRange(buf.readDouble(), buf.readDouble(), buf.readBoolean());
        double value = buf.readDouble();
        int count = buf.readVarInt();
        List<MachineModifierEffect> extra = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            extra.add(new MachineModifierEffect(MachineStat.byId(buf.readVarInt()),
                    ModifierOperation.values()[buf.readVarInt()], buf.readDouble()));
        }
        return new MachineModifier(affixId, modGroup, slot, stat, operation, tier, range, value, extra);
    }
}
