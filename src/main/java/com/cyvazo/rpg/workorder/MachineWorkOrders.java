package com.cyvazo.rpg.workorder;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.slf4j.Logger;

/**
 * The work orders a machine holds, and which one it is working on.
 *
 * <p>{@link #active()} is an index into {@link #orders()}, or
 * {@link #NONE}.
 */
public record MachineWorkOrders(List<LoadedWorkOrder> orders, int active) {
    /**
     * The maximum number of orders held.
     */
    public static final int SLOTS = 3;

    /**
     * The index meaning "no active order".
     */
    public static final int NONE = -1;

    public static final MachineWorkOrders EMPTY = new MachineWorkOrders(List.of(), NONE);
    private static final Logger LOGGER = LogUtils.getLogger();
    // Decodes each entry on its own, dropping those that fail instead of the whole list.
    private static final Codec<List<LoadedWorkOrder>> ORDERS_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<List<LoadedWorkOrder>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).map(stream -> {
                List<LoadedWorkOrder> loaded = new ArrayList<>();
                // resultOrPartial logs the error and keeps any partial result. Only entries with
                // nothing decodable are dropped.
                stream.forEach(value -> LoadedWorkOrder.CODEC.parse(ops, value)
                        .resultOrPartial(error -> LOGGER.warn("Dropping a loaded Work Order that no longer decodes: {}", error))
                        .ifPresent(loaded::add));
                return Pair.of(loaded, input);
            });
        }

        @Override
        public <T> DataResult<T> encode(List<LoadedWorkOrder> input, DynamicOps<T> ops, T prefix) {
            // Encoding writes every entry; nothing is filtered on the way out.
            return LoadedWorkOrder.CODEC.listOf().encode(input, ops, prefix);
        }
    };

    public static final Codec<MachineWorkOrders> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ORDERS_CODEC.optionalFieldOf("orders", List.of()).forGetter(MachineWorkOrders::orders),
            Codec.INT
                    .optionalFieldOf("active", NONE)
                    .forGetter(MachineWorkOrders::active)).apply(instance, MachineWorkOrders::new));

    /**
     * The list is capped at SLOTS on the wire. The constructor never holds more, so encoding stays
     * within the cap.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MachineWorkOrders> STREAM_CODEC = StreamCodec.composite(
            LoadedWorkOrder.STREAM_CODEC
                    .apply(ByteBufCodecs.list(SLOTS)),
            MachineWorkOrders::orders,
            ByteBufCodecs.VAR_INT,
            MachineWorkOrders::active,
            MachineWorkOrders::new);

    public MachineWorkOrders {
        // The orders must not be null. Past SLOTS, only the first three are kept. The active check
        // below runs on the trimmed list, so an active index of 4 in a five-order list becomes
        // NONE.
        orders = List.copyOf(orders.size() > SLOTS ? orders.subList(0, SLOTS) : orders);
        // An out-of-range index or a fulfilled order cannot be
        // active.
        active = active >= 0 && active < orders.size() && !orders.get(active).fulfilled() ? active : NONE;
    }

    public boolean isEmpty() {
        return orders.isEmpty();
    }

    public boolean full() {
        return orders.size() >= SLOTS;
    }

    /**
     * The active order, or null when there is none.
     */
    public LoadedWorkOrder activeOrder() {
        // Any index other than NONE is in range, because the constructor enforces it.
        return active == NONE ? null : orders.get(active);
    }

    /**
     * The board with another order added; a full board is
     * returned unchanged.
     */
    public MachineWorkOrders withLoaded(LoadedWorkOrder loaded) {
        if (full()) return this;
        List<LoadedWorkOrder> next = new ArrayList<>(orders);
        next.add(loaded);
        // The new order is not made active; the current active index is kept.
        return new MachineWorkOrders(next, active);
    }

    /**
     * The board with another active order. {@code NONE} clears
     * the active order; an out-of-range index or a fulfilled
     * order leaves the board unchanged.
     */
    public MachineWorkOrders withActive(int activeIndex) {
        // The constructor would turn a bad index into NONE. Returning early here keeps the current
        // active order instead of clearing it.
        if (activeIndex != NONE && (activeIndex < 0 || activeIndex >= orders.size() || orders.get(activeIndex).fulfilled())) {
            return this;
        }
        return new MachineWorkOrders(orders, activeIndex);
    }

    /**
     * The board with one order removed. The active index follows:
     * removing the active order clears it, removing one ahead of
     * it shifts it down one. A bad index changes nothing.
     */
    public MachineWorkOrders without(int index) {
        if (index < 0 || index >= orders.size()) return this;
        List<LoadedWorkOrder> next = new ArrayList<>(orders);
        next.remove(index);
        // Example: with active 2, removing index 0 leaves active at 1. Removing index 2 clears it.
        int nextActive = active == index ? NONE : active > index ? active - 1 : active;
        return new MachineWorkOrders(next, nextActive);
    }

    /**
     * The board with every expired rush order removed.
     */
    public MachineWorkOrders withoutExpired(long gameTime) {
        MachineWorkOrders next = this;
        // Walking from the end means each removal only shifts orders already checked. The indexes
        // read from this board therefore stay valid for next.
        for (int index = orders.size() - 1; index >= 0; index--) {
            if (orders.get(index).expired(gameTime)) next = next.without(index);
        }
        return next;
    }

    /**
     * The board with one order replaced. A bad index changes
     * nothing.
     */
    public MachineWorkOrders withReplaced(int index, LoadedWorkOrder order) {
        if (index < 0 || index >= orders.size()) return this;

        List<LoadedWorkOrder> next = new ArrayList<>(orders);
        next.set(index, order);
        // The active index is kept. If the replacement at that index is fulfilled, the constructor
        // clears it.
        return new MachineWorkOrders(next, active);
    }
}
