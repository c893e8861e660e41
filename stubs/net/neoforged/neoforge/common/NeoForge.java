// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (the loader is not available here).
package net.neoforged.neoforge.common;

import java.util.function.Consumer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

/**
 * NeoForge's game event bus: game events (ticks, tooltips, player actions) are posted here. Each
 * boot of the stand-in game gets a fresh bus behind the same handle, as a new game process would.
 */
public final class NeoForge {
    private static IEventBus current = BusBuilder.builder().build();
    /** The event type of each listener added to the game bus since the boot, so the launcher can list them. */
    private static final java.util.List<Class<?>> LISTENED = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static final IEventBus EVENT_BUS = new IEventBus() {
        @Override
        public void register(Object target) {
            current.register(target);
        }

        @Override
        public <T extends Event> void addListener(Consumer<T> consumer) {
            LISTENED.add(net.jodah.typetools.TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass()));
            current.addListener(consumer);
        }

        @Override
        public <T extends Event> void addListener(Class<T> type, Consumer<T> consumer) {
            LISTENED.add(type);
            current.addListener(type, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
            LISTENED.add(net.jodah.typetools.TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass()));
            current.addListener(priority, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, Class<T> type, Consumer<T> consumer) {
            LISTENED.add(type);
            current.addListener(priority, type, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
            LISTENED.add(net.jodah.typetools.TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass()));
            current.addListener(priority, receiveCanceled, consumer);
        }

        @Override
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
            LISTENED.add(type);
            current.addListener(priority, receiveCanceled, type, consumer);
        }

        @Override
        public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) {
            LISTENED.add(net.jodah.typetools.TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass()));
            current.addListener(receiveCanceled, consumer);
        }

        @Override
        public <T extends Event> void addListener(boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
            LISTENED.add(type);
            current.addListener(receiveCanceled, type, consumer);
        }

        @Override
        public void unregister(Object target) {
            current.unregister(target);
        }

        @Override
        public <T extends Event> T post(T event) {
            return current.post(event);
        }

        @Override
        public <T extends Event> T post(EventPriority phase, T event) {
            return current.post(phase, event);
        }

        @Override
        public void start() {
            current.start();
        }
    };

    private NeoForge() {
    }

    /** The launcher starts each boot with an empty game bus. */
    public static void newGameBus() {
        current = BusBuilder.builder().build();
        LISTENED.clear();
    }

    /** The event types of the game bus's listeners, one entry per listener. */
    public static java.util.List<Class<?>> listenedEvents() {
        return java.util.List.copyOf(LISTENED);
    }
}
