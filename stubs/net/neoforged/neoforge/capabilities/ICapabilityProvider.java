// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.ICapabilityProvider (the loader is not available here).
package net.neoforged.neoforge.capabilities;

/** Answers a capability for an object (a block entity, an item stack), or null. */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
