package com.cyvazo.content.network;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.affixsorter.SorterRules;
import com.cyvazo.content.affixsorter.SorterRulesHost;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The whole rule program an Affix Sorter's Rules tab sends after each edit, for the menu the
 * sender has open (named by {@code containerId}).
 */
public record SorterRulesPayload(int containerId, SorterRules rules) implements CustomPacketPayload {
    public static final Type<SorterRulesPayload> TYPE = new Type<>(CyvaZo.id("sorter_rules"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SorterRulesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SorterRulesPayload::containerId,
            SorterRules.STREAM_CODEC, SorterRulesPayload::rules,
            SorterRulesPayload::new);

    @Override
    public Type<SorterRulesPayload> type() {
        return TYPE;
    }

    /**
     * Server side: the open menu takes the program, and its sorter trims it to the rule capacity.
     * A payload for a menu closed meanwhile, or for another kind of menu, changes nothing.
     */
    public static void handle(SorterRulesPayload payload, IPayloadContext context) {
        AbstractContainerMenu menu = context.player().containerMenu;
        if (menu != null && menu.containerId == payload.containerId() && menu instanceof SorterRulesHost host) {
            host.applySorterRules(payload.rules());
        }
    }
}
