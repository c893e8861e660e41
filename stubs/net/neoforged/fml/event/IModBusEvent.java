// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent (the loader is not available here).
package net.neoforged.fml.event;

/** Marks events posted on a mod's own bus. */
public interface IModBusEvent {
}
