/*
 * Registers the attachment types the mod keeps on players through a deferred register that is
 * bound to the mod event bus.
 */
package com.cyvazo.content.registry;

import com.cyvazo.CyvaZo;
import com.mojang.serialization.Codec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Data the mod keeps on players. */
public final class ModAttachments {
    /**
     * WORK_ORDERS_FOUND defaults to false, is saved with Codec.BOOL and, through copyOnDeath,
     * carries over to the respawned player.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, CyvaZo.MODID);

    /** Whether the player has found Work Orders; set once, saved with the player. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> WORK_ORDERS_FOUND =
            ATTACHMENTS.register("work_orders_found", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());

    private ModAttachments() {
    }

    /**
     * Call this once with the mod event bus; the queued attachment entries only resolve after
     * that.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }
}
