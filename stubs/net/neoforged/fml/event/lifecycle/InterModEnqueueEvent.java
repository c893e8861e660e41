// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.InterModEnqueueEvent (the loader is not available here).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus after setup: the time for mods to send their InterModComms messages. */
public class InterModEnqueueEvent extends Event implements IModBusEvent {
}
