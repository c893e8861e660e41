// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (the loader is not available here).
package net.neoforged.fml.event.lifecycle;

/** Posted on the mod bus after common setup, on the client only. */
public class FMLClientSetupEvent extends FMLCommonSetupEvent {
}
