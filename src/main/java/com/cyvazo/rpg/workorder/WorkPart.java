/*
 * Describes one requirement of a work objective and decides whether a reported action counts
 * toward it. Parts are built from config data through CODEC, sent over the network through
 * STREAM_CODEC, or made from the objective type and filter enums, and every path ends in the
 * compact constructor, which normalizes the values. counts first checks the objective type, then
 * resolves the filter id and applies that filter's rule. statGoal marks STAT parts, which counts
 * never matches.
 */
package com.cyvazo.rpg.workorder;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * One requirement of a work objective: an objective type, a filter with its
 * minimum or item, and a target amount.
 */
public record WorkPart(String type, String filter, int minimum, String item, long target) {
    public static final int STAT_SCALE = 100;

    /**
     * The data key for minimum is "min"; a missing filter, min or item becomes "any", 0 or ""
     * respectively, while type and target are required.
     */
    public static final Codec<WorkPart> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("type").forGetter(WorkPart::type),
            Codec.STRING.optionalFieldOf("filter", "any").forGetter(WorkPart::filter),
            Codec.INT.optionalFieldOf("min", 0).forGetter(WorkPart::minimum),
            Codec.STRING.optionalFieldOf("item", "").forGetter(WorkPart::item),
            Codec.LONG.fieldOf("target").forGetter(WorkPart::target))
            .apply(instance, WorkPart::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkPart> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public WorkPart decode(final RegistryFriendlyByteBuf buffer) {
            // Fields are read in exactly the order encode writes them, with the same length caps,
            // so both methods must change together.
            return new WorkPart(
                    buffer.readUtf(32),
                    buffer.readUtf(32),
                    buffer.readVarInt(),
                    buffer.readUtf(256),
                    buffer.readVarLong());
        }

        @Override
        public void encode(final RegistryFriendlyByteBuf buffer, final WorkPart part) {
            buffer.writeUtf(part.type, 32);
            buffer.writeUtf(part.filter, 32);
            buffer.writeVarInt(part.minimum);
            buffer.writeUtf(part.item, 256);
            buffer.writeVarLong(part.target);
        }
    };

    public WorkPart(
            final WorkObjectiveType type,
            final WorkFilter filter,
            final int minimum,
            final String item,
            final long target) {
        // Stores the enums as their id strings, which counts later resolves back through
        // WorkFilter.byId.
        this(type.id(), filter.id(), minimum, item, target);
    }

    public WorkPart {
        type = type == null ? "" : type;
        filter = filter == null ? "" : filter;
        // Negative minimums become 0, and a target of 0 or less becomes 1.
        minimum = Math.max(0, minimum);
        item = item == null ? "" : item;
        target = Math.max(1L, target);
    }

    public boolean counts(final WorkReport report) {
        if (!report.type().id().equals(type)) {
            return false;
        }

        final WorkFilter known = WorkFilter.byId(filter);
        // A filter id that does not resolve to a known filter never counts.
        if (known == null) {
            return false;
        }

        return switch (known) {
            case ANY -> true;
            // With minimum 3, a report at stage 3 counts, but one at stage 2 does not.
            case STAGE -> report.stage() >= minimum;
            case SETTING -> report.setting() >= minimum;
            case ITEM -> !item.isEmpty() && item.equals(report.item());
            // STAT parts are goals (see statGoal) and never match a report.
            case STAT -> false;
            // STREAK compares the report's setting value, the same field that SETTING uses.
            case STREAK -> report.setting() >= minimum;
            case GROUP -> !item.isEmpty() && item.equals(report.group());
        };
    }

    public boolean statGoal() {
        return WorkFilter.STAT.id().equals(filter);
    }
}
