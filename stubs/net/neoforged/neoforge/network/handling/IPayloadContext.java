// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (the loader is not available here).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload's arrival: on the server, the player who sent it. */
@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
