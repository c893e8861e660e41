package com.cyvazo.content.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Registers the mod's payloads. All are sent by the client and handled on the server. */
public final class ModPayloads {
    /** Raised when a payload's wire format changes, so that mismatched sides refuse each other. */
    private static final String VERSION = "1";

    private ModPayloads() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar(VERSION)
                .playToServer(LinkItemPayload.TYPE, LinkItemPayload.STREAM_CODEC, LinkItemPayload::handle)
                .playToServer(SorterRulesPayload.TYPE, SorterRulesPayload.STREAM_CODEC, SorterRulesPayload::handle)
                .playToServer(WorkOrderActionPayload.TYPE, WorkOrderActionPayload.STREAM_CODEC, WorkOrderActionPayload::handle);
    }
}
