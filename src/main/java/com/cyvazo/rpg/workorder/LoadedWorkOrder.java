package com.cyvazo.rpg.workorder;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.cyvazo.rpg.MachineTraits;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

/**
 * A work order loaded into a machine, together with its progress.
 *
 * @param order the work order
 * @param traits the machine's traits
 * @param progress one count per part of the order's objective,
 *                 clamped to that part's target
 * @param bestStreak the highest progress total reached; never
 *                   below the current total
 * @param rushDeadline the game time a rush order expires at, or
 *                     0 for a standing order
 * @param workCarry Work carried along with this order
 * @param mirrored whether this order is a mirrored copy
 */
public record LoadedWorkOrder(
        WorkOrder order,
        MachineTraits traits,
        List<Long> progress,
        long bestStreak,
        long rushDeadline,
        long workCarry,
        boolean mirrored) {
    /**
     * A missing progress list decodes as empty, and the constructor pads it with zeros. A missing
     * best streak is raised to the current total.
     */
    public static final Codec<LoadedWorkOrder> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            WorkOrder.CODEC.fieldOf("order").forGetter(LoadedWorkOrder::order),
            MachineTraits.CODEC.optionalFieldOf("traits", MachineTraits.EMPTY).forGetter(LoadedWorkOrder::traits),
            Codec.LONG
                    .listOf()
                    .optionalFieldOf("progress", List.of())
                    .forGetter(LoadedWorkOrder::progress),
            Codec.LONG
                    .optionalFieldOf("best_streak", 0L)
                    .forGetter(LoadedWorkOrder::bestStreak),
            Codec.LONG
                    .optionalFieldOf("rush_deadline", 0L)
                    .forGetter(LoadedWorkOrder::rushDeadline),
            Codec.LONG
                    .optionalFieldOf("work_carry", 0L)
                    .forGetter(LoadedWorkOrder::workCarry),
            Codec.BOOL.optionalFieldOf("mirrored", false)
                    .forGetter(LoadedWorkOrder::mirrored)).apply(instance, LoadedWorkOrder::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, LoadedWorkOrder> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public LoadedWorkOrder decode(RegistryFriendlyByteBuf buffer) {
                    // The progress list is capped at 3 entries. That always holds, because the
                    // constructor keeps one entry per part and an objective has at most 3 parts.
                    return new LoadedWorkOrder(WorkOrder.STREAM_CODEC.decode(buffer), MachineTraits.STREAM_CODEC.decode(buffer), ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list(3)).decode(buffer), buffer.readVarLong(), buffer.readVarLong(), buffer.readVarLong(), buffer.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, LoadedWorkOrder loaded) {
                    WorkOrder.STREAM_CODEC.encode(buffer, loaded.order);
                    MachineTraits.STREAM_CODEC.encode(buffer, loaded.traits);
                    ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list(3)).encode(buffer, loaded.progress);
                    buffer.writeVarLong(loaded.bestStreak);
                    buffer.writeVarLong(loaded.rushDeadline);
                    buffer.writeVarLong(loaded.workCarry);
                    buffer.writeBoolean(loaded.mirrored);
                }
            };

    /**
     * The order must not be null, since its parts fix the length of progress. Progress is padded
     * or cut to one entry per part and clamped to 0..target. With targets [10, 5] and progress
     * [12, -3, 7], the result is [10, 0], with a total of 10.
     */
    public LoadedWorkOrder {
        traits = traits == null ? MachineTraits.EMPTY : traits;

        List<WorkPart> parts = order.objective().parts();
        List<Long> clamped = new ArrayList<>(parts.size());
        long total = 0;
        for (int index = 0; index < parts.size(); index++) {
            // A null or short progress list counts missing parts as 0.
            long value = progress != null && index < progress.size() ? progress.get(index) : 0;
            long part = Mth.clamp(value, 0, parts.get(index).target());
            clamped.add(part);
            total += part;
        }
        progress = List.copyOf(clamped);

        // Lowering a count later never lowers the best streak.
        bestStreak = Math.max(total, bestStreak);
        // A negative deadline becomes 0, which makes the order a standing order.
        rushDeadline = Math.max(0, rushDeadline);
        workCarry = Math.max(0, workCarry);
    }

    /**
     * Convenience for an order that is not mirrored.
     */
    public LoadedWorkOrder(WorkOrder order, MachineTraits traits, List<Long> progress, long bestStreak, long rushDeadline, long workCarry) {
        this(order, traits, progress, bestStreak, rushDeadline, workCarry, false);
    }

    public LoadedWorkOrder(WorkOrder order, MachineTraits traits, List<Long> progress, long bestStreak, long rushDeadline) {
        this(order, traits, progress, bestStreak, rushDeadline, 0);
    }

    /**
     * A fresh loading: nothing counted, no deadline, no carry.
     */
    public LoadedWorkOrder(WorkOrder order, MachineTraits traits) {
        this(order, traits, List.of(), 0, 0);
    }

    /**
     * The same order with one part's count set.
     */
    public LoadedWorkOrder withPartProgress(int part, long value) {
        // The part index must be below the part count, or set() throws. An over-target value is
        // clamped to the target by the constructor.
        List<Long> next = new ArrayList<>(progress);
        next.set(part, value);
        return new LoadedWorkOrder(order, traits, next, bestStreak, rushDeadline, workCarry, mirrored);
    }

    /**
     * The sum of all parts' progress.
     */
    public long totalProgress() {
        long total = 0;
        for (long part : progress) total += part;
        return total;
    }

    /**
     * Whether this is a rush order, i.e. it has a deadline.
     */
    public boolean rushed() {
        return rushDeadline > 0;
    }

    /**
     * Whether a rush order has run out the clock. A fulfilled
     * order never expires.
     */
    public boolean expired(long gameTime) {
        // The deadline tick counts as expired: with a deadline of 1200, the order expires at game
        // time 1200, not 1201.
        return rushed() && !fulfilled() && gameTime >= rushDeadline;
    }

    /**
     * The same progress and deadline under a different order;
     * progress is re-clamped to the new order's parts.
     */
    public LoadedWorkOrder withOrder(WorkOrder next) {
        // Counts are matched by index. If the new order has more parts, the extra ones start at 0;
        // if it has fewer, the surplus counts are dropped. The best streak is kept and may exceed
        // the new total.
        return new LoadedWorkOrder(next, traits, progress, bestStreak, rushDeadline, workCarry, mirrored);
    }

    /**
     * The same order, its carry set.
     */
    public LoadedWorkOrder withWorkCarry(long value) {
        return new LoadedWorkOrder(order, traits, progress, bestStreak, rushDeadline, value, mirrored);
    }

    /**
     * Stripped of its progress, best streak and carry; the
     * deadline and mirrored flag stay.
     */
    public LoadedWorkOrder withoutProgress() {
        return new LoadedWorkOrder(order, traits, List.of(), 0, rushDeadline, 0, mirrored);
    }

    /**
     * The same order with a new deadline.
     */
    public LoadedWorkOrder withRush(long deadline) {
        // A deadline of 0 or below turns the order back into a standing order.
        return new LoadedWorkOrder(order, traits, progress, bestStreak, deadline, workCarry, mirrored);
    }

    /**
     * The same order with the mirrored flag set; everything
     * else is kept.
     */
    public LoadedWorkOrder withMirrored(boolean mirrored) {
        return new LoadedWorkOrder(order, traits, progress, bestStreak, rushDeadline, workCarry, mirrored);
    }

    /**
     * Whether every part of the order has reached its target.
     */
    public boolean fulfilled() {
        List<WorkPart> parts = order.objective().parts();
        for (int index = 0; index < parts.size(); index++) {
            // This relies on progress having one entry per part, which the constructor guarantees.
            if (progress.get(index) < parts.get(index).target()) return false;
        }
        return true;
    }
}
