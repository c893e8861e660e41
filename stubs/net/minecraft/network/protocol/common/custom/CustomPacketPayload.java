// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload (the game is not available here).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod's own packet: a value sent between client and server under the id of its type. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id a payload is registered and sent under. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
