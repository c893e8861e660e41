package com.cyvazo.content.network;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.ItemLinks;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Asks the server to link one of the sender's items in chat (sent by Ctrl+Alt+click in a container
 * screen). The slot is an inventory index when {@code containerId} is {@link #PLAYER_INVENTORY},
 * else an index into the open menu's slots.
 */
public record LinkItemPayload(int containerId, int slot) implements CustomPacketPayload {
    public static final int PLAYER_INVENTORY = -1;
    public static final Type<LinkItemPayload> TYPE = new Type<>(CyvaZo.id("link_item"));
    public static final StreamCodec<ByteBuf, LinkItemPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LinkItemPayload::containerId,
            ByteBufCodecs.VAR_INT, LinkItemPayload::slot,
            LinkItemPayload::new);

    @Override
    public Type<LinkItemPayload> type() {
        return TYPE;
    }

    /**
     * Server side: broadcasts the link of the addressed stack. The server reads the stack itself,
     * so a client can only link what it really holds; anything not linkable is ignored.
     */
    public static void handle(LinkItemPayload payload, IPayloadContext context) {
        Player player = context.player();
        ItemStack stack = payload.stack(player);
        if (!ItemLinks.linkable(stack) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        level.getServer().getPlayerList().broadcastSystemMessage(
                Component.translatable("cyvazo.chat.item_link", ItemLinks.link(stack)), false);
    }

    private ItemStack stack(Player player) {
        if (containerId == PLAYER_INVENTORY) {
            Inventory inventory = player.getInventory();
            return slot >= 0 && slot < inventory.getContainerSize() ? inventory.getItem(slot) : ItemStack.EMPTY;
        }
        AbstractContainerMenu menu = player.containerMenu;
        // The menu may have closed between the click and its arrival; a stale id links nothing.
        return menu != null && menu.containerId == containerId && slot >= 0 && slot < menu.slots.size()
                ? menu.getSlot(slot).getItem()
                : ItemStack.EMPTY;
    }
}
