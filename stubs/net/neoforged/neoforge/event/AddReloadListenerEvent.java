// Stand-in for NeoForge's net.neoforged.neoforge.event.AddReloadListenerEvent (the loader is not available here).
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/** Posted on the game bus as the server loads its data packs, to add the mods' reload listeners. */
public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners added, in order; the host runs them. */
    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
