/*
 * Builds a RARE trait set with an affix carrying its own effect, a behaviour, a BLIGHTED
 * corruption and an extra line. It round-trips that set and the empty traits through both the JSON
 * codec and the network stream codec. Equality after each trip is the only check, so every field
 * must survive both encodings.
 */
package com.cyvazo.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class MachineTraitsCodecTest {
    /** Full traits, corruption and behaviours included, come back equal from the codec and the stream. */
    @Test
    void traitsRoundTrip() {
        MachineModifier affix = new MachineModifier("swift", "swift", ModifierSlot.PREFIX, MachineStat.PROCESSING_SPEED,
                ModifierOperation.INCREASED_PERCENT, 2, new ModifierValueRange(6, 10, true), 8,
                List.of(new MachineModifierEffect(MachineStat.JEWEL_SOCKETS, ModifierOperation.ADD, 1)));
        // The short constructor takes only slot, stat, operation and value; this one line is
        // placed both inside the corruption and in the trailing list.
        MachineModifier extra = new MachineModifier(ModifierSlot.SUFFIX, MachineStat.ENERGY_USAGE,
                ModifierOperation.LESS, 0.75);
        MachineTraits traits = new MachineTraits(Rarity.RARE, 17, List.of(affix), List.of(MachineBehavior.BULK_SPEED),
                new MachineCorruption(CorruptionOutcome.BLIGHTED, List.of(extra), List.of()), List.of(extra));
        // MachineTraits.EMPTY covers the case with no affixes, behaviours or corruption.
        for (MachineTraits value : List.of(traits, MachineTraits.EMPTY)) {
            JsonElement json = MachineTraits.CODEC.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
            assertEquals(value, MachineTraits.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
            // Each value gets a fresh buffer with empty registry access, so what is decoded was
            // written only by this value's encode.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
            MachineTraits.STREAM_CODEC.encode(buf, value);
            assertEquals(value, MachineTraits.STREAM_CODEC.decode(buf));
        }
        // The corruption's extra was re-slotted and, being blighted, is active.
        assertEquals(List.of(affix, extra.withSlot(ModifierSlot.CORRUPTION)), traits.activeModifiers());
    }
}
