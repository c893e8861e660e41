// Stand-in for NeoForge's net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent (NeoForge is not available here).
package net.neoforged.neoforge.registries.datamaps;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once; the data loader then reads the files of every registered type. */
public final class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    /** Registered types are global to the JVM, like the registries they attach to. */
    private static final List<DataMapType<?, ?>> TYPES = new ArrayList<>();

    public <R, T> void register(DataMapType<R, T> type) {
        if (TYPES.stream().anyMatch(known -> known.id().equals(type.id()))) {
            throw new IllegalStateException("Data map type " + type.id() + " is already registered");
        }
        TYPES.add(type);
    }

    /** Every type registered so far. */
    public static List<DataMapType<?, ?>> types() {
        return List.copyOf(TYPES);
    }
}
