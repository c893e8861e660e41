// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (the loader is not available here).
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads. The server runs in the client's process here, as in single player. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Sends payloads from the client's player to the server, which handles them in order. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        NetworkRegistry.handleServerbound(player, payload);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.handleServerbound(player, more);
        }
    }
}
