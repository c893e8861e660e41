package com.cyvazo.rpg.workorder;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * What an order is asking for: up to three parts under one id.
 *
 * @param id the objective's id
 * @param parts at least one, at most three
 * @param bonus flat bonus, never negative
 */
public record WorkObjective(ResourceLocation id, List<WorkPart> parts, int bonus) {
    /**
     * The maximum number of parts.
     */
    public static final int MAX_PARTS = 3;

    /**
     * The size limit rejects more than MAX_PARTS parts when decoding. An empty parts list gets
     * past the codec, but the constructor throws.
     */
    public static final Codec<WorkObjective> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(WorkObjective::id),
            WorkPart.CODEC
                    .sizeLimitedListOf(MAX_PARTS)
                    .fieldOf("parts")
                    .forGetter(WorkObjective::parts),
            Codec.INT.optionalFieldOf("bonus", 0).forGetter(WorkObjective::bonus)).apply(instance, WorkObjective::new));

    /**
     * The wire list is capped at MAX_PARTS, which the constructor already enforces.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkObjective> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC,
            WorkObjective::id,
            WorkPart.STREAM_CODEC
                    .apply(ByteBufCodecs.list(MAX_PARTS)),
            WorkObjective::parts,
            ByteBufCodecs.VAR_INT,
            WorkObjective::bonus,
            WorkObjective::new);

    public WorkObjective {
        // Extra parts are cut off; an objective without parts
        // is rejected.
        parts = List.copyOf(parts.size() > MAX_PARTS ? parts.subList(0, MAX_PARTS) : parts);
        if (parts.isEmpty()) throw new IllegalArgumentException(id + ": a job needs at least one part");
        // A negative bonus becomes 0.
        bonus = Math.max(0, bonus);
    }

    /**
     * The common case: one part, no bonus.
     */
    public WorkObjective(ResourceLocation id, WorkPart part) {
        this(id, List.of(part), 0);
    }

    /**
     * The sum of all parts' targets.
     */
    public long totalTarget() {
        long total = 0;
        // Example: targets of 10, 5 and 20 give 35. A long is used so the sum of large targets
        // does not overflow an int.
        for (WorkPart part : parts) total += part.target();
        return total;
    }
}
