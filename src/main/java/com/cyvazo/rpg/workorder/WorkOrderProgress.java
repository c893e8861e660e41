package com.cyvazo.rpg.workorder;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.rpg.MachineTraits;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A job's state, separated from its definition.
 *
 * <p>Progress is the only thing that changes on a work order, and changing it rewrites none of the
 * fields holding the terms. Keeping it apart from the {@link LoadedWorkOrder} that carries
 * everything else means nothing that edits progress gets a chance to edit the terms by accident.
 *
 * @param progress progress accumulated against each of the order's parts.
 * @param bestStreak the longest streak reached so far.
 * @param rushDeadline game time in ticks an order accepted as a rush expires by; 0 for a normal one
 */
public record WorkOrderProgress(List<Long> progress, long bestStreak, long rushDeadline) {

    /**
     * No counters, no streak and no deadline; isNone is true for it.
     */
    public static final WorkOrderProgress NONE = new WorkOrderProgress(List.of(), 0L, 0L);

    /**
     * Each missing key decodes to the same value NONE holds.
     */
    public static final Codec<WorkOrderProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.LONG.listOf().optionalFieldOf("progress", List.of()).forGetter(WorkOrderProgress::progress),
        Codec.LONG.optionalFieldOf("best_streak", 0L).forGetter(WorkOrderProgress::bestStreak),
        Codec.LONG.optionalFieldOf("rush_deadline", 0L).forGetter(WorkOrderProgress::rushDeadline)
    ).apply(instance, WorkOrderProgress::new));

    /**
     * The list codec takes at most three counters, which matches the three-part limit on a
     * template.
     */
    public static final StreamCodec<ByteBuf, WorkOrderProgress> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list(3)), WorkOrderProgress::progress,
        ByteBufCodecs.VAR_LONG, WorkOrderProgress::bestStreak,
        ByteBufCodecs.VAR_LONG, WorkOrderProgress::rushDeadline,
        WorkOrderProgress::new);

    /**
     * Normalizes progress to one non-negative counter per part, and the streak and deadline to
     * non-negative values.
    */
    public WorkOrderProgress {
        // A null list becomes empty, and negative counters clamp to 0, so [-4, 7] becomes [0, 7].
        // The copy cannot be modified.
        progress = progress == null ? List.of()
            : List.copyOf(progress.stream().map(value -> Math.max(0L, value)).toList());
        bestStreak = Math.max(0L, bestStreak);
        rushDeadline = Math.max(0L, rushDeadline);
    }

    /** 
     * The progress a loaded order is sitting on.
     * 
     * @param loaded the loaded work order to get progress from
     * @return the progress the loaded work order is sitting on
     */
    public static WorkOrderProgress of(LoadedWorkOrder loaded) {
        return new WorkOrderProgress(loaded.progress(), loaded.bestStreak(), loaded.rushDeadline());
    }

    /** Whether nothing is recorded yet. */
    public boolean isNone() {
        // All-zero counters also count as none, so [0, 0] with no streak or deadline is none even
        // though it is not equal to NONE.
        return progress.stream().allMatch(value -> value == 0L) && bestStreak == 0L
            && rushDeadline == 0L;
    }

    /** 
     * Joins recorded progress back to the definition and captures it was measured against.
     * 
     *  @param order the definition to load against
     *  @param traits the captures it was rolled under
     *  @return the loaded work order carrying this progress
     */
    public LoadedWorkOrder load(WorkOrder order, MachineTraits traits) {
        // The counters are joined by position to the order's parts.
        return new LoadedWorkOrder(order, traits, progress, bestStreak, rushDeadline);
    }

}
