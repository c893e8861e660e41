package com.cyvazo.content.network;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.menu.WorkOrderMenuView;
import com.cyvazo.content.workorder.WorkOrderOperations;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * An action on the drive bays of the open machine menu, sent by the Orders tab: {@code action} is
 * "activate", "deactivate", "rush" or "abandon", and {@code arg} the bay as a decimal string.
 */
public record WorkOrderActionPayload(int containerId, String action, String arg) implements CustomPacketPayload {
    public static final Type<WorkOrderActionPayload> TYPE = new Type<>(CyvaZo.id("work_order_action"));
    public static final StreamCodec<ByteBuf, WorkOrderActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, WorkOrderActionPayload::containerId,
            ByteBufCodecs.STRING_UTF8, WorkOrderActionPayload::action,
            ByteBufCodecs.STRING_UTF8, WorkOrderActionPayload::arg,
            WorkOrderActionPayload::new);

    @Override
    public Type<WorkOrderActionPayload> type() {
        return TYPE;
    }

    /**
     * Server side: runs the action on the host of the menu the player has open. A menu that closed
     * in the meantime, or one without drive bays, takes no action.
     */
    public static void handle(WorkOrderActionPayload payload, IPayloadContext context) {
        Player player = context.player();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu.containerId == payload.containerId() && menu instanceof WorkOrderMenuView view
                && menu.stillValid(player)) {
            WorkOrderOperations.perform(player, view.workOrderHost(), payload.action(), payload.arg());
        }
    }
}
