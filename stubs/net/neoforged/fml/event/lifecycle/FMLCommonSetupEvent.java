// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (the loader is not available here).
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus after registration, on both sides. */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /** Runs work on the main thread; the stand-in has only that thread. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
