// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar (the loader is not available here).
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Registers payloads with the network registry. Client and server share one process here, so
 * their protocol versions always match and are not kept.
 */
public final class PayloadRegistrar {
    /** A payload the client sends and the server handles, in the play phase. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.registerToServer(type, codec, handler);
        return this;
    }
}
