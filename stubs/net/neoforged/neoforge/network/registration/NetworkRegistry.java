// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry (the loader is not available here).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads. Client and server share one process here, so a payload sent to the
 * server goes straight through its codec (written to bytes and read back) to its handler.
 */
public final class NetworkRegistry {
    /** Server-bound payloads by id; a later boot's registration replaces the earlier one. */
    private static final Map<ResourceLocation, ToServer<?>> TO_SERVER = new HashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void registerToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new ToServer<>(codec, handler));
    }

    /** Delivers a payload from the client of {@code sender} to its server handler. */
    public static void handleServerbound(Player sender, CustomPacketPayload payload) {
        ToServer<?> registration = TO_SERVER.get(payload.type().id());
        if (registration == null) {
            // The game disconnects a client that sends an unregistered payload.
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to the server");
        }
        registration.deliver(sender, payload);
    }

    /** One server-bound payload: its codec and handler. */
    private record ToServer<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(Player sender, CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), sender.level().registryAccess());
            codec.encode(buffer, (T) payload);
            T received = codec.decode(buffer);
            handler.handle(received, () -> sender);
        }
    }
}
