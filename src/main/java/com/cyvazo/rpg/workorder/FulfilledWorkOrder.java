package com.cyvazo.rpg.workorder;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * A finished work order: its tier, family, ascendancy, bounty,
 * prestige and rewards.
 *
 * <p>The rewards are nullable. The codec writes the field only
 * when it is present. Rewards may also come from
 * {@link #rewardTable()}, which names a reward table instead.
 */
public record FulfilledWorkOrder(
        /** Tier, clamped to 1..5. */
        int tier,
        /** The family it was stamped with. */
        String family,
        /** The ascendancy it was stamped with. */
        String ascendancy,
        /** Bounty, never negative. */
        int bounty,
        /** Prestige granted, never negative. */
        int prestige,
        /** Fixed rewards; may be null. */
        ItemContainerContents rewards,
        /** Name of a reward table, or empty. */
        String rewardTable) {
    public FulfilledWorkOrder {
        // Normalised here so every construction path, including both codecs, ends in range: a tier
        // of 0 becomes 1 and 9 becomes 5; a bounty of -20 becomes 0.
        tier = Math.clamp(tier, 1, 5);
        // Null names become empty strings so the stream codec can always write them. Rewards are
        // left as they are, because null there means "no fixed rewards".
        family = family == null ? "" : family;
        ascendancy = ascendancy == null ? "" : ascendancy;
        bounty = Math.max(0, bounty);
        prestige = Math.max(0, prestige);
        rewardTable = rewardTable == null ? "" : rewardTable;
    }

    /**
     * Fixed-rewards convenience: no table.
     */
    public FulfilledWorkOrder(int tier, String family, String ascendancy, int bounty, int prestige, ItemContainerContents rewards) {
        // An empty reward table name means the order names no table.
        this(tier, family, ascendancy, bounty, prestige, rewards, "");
    }

    /**
     * Absent fields take the defaults of BASE: tier 1 and bounty 100. A missing "rewards" field
     * decodes to null. Decoded values still pass through the compact constructor, so out-of-range
     * numbers are clamped.
     */
    public static final Codec<FulfilledWorkOrder> CODEC = RecordCodecBuilder.create(
            instance -> instance.group(
                    Codec.INT.optionalFieldOf("tier", 1).forGetter(FulfilledWorkOrder::tier),
                    Codec.STRING.optionalFieldOf("family", "").forGetter(FulfilledWorkOrder::family),
                    Codec.STRING.optionalFieldOf("ascendancy", "").forGetter(FulfilledWorkOrder::ascendancy),
                    Codec.INT.optionalFieldOf("bounty", 100).forGetter(FulfilledWorkOrder::bounty),
                    Codec.INT.optionalFieldOf("prestige", 0).forGetter(FulfilledWorkOrder::prestige),
                    Codec.lazyInitialized(() -> ItemContainerContents.CODEC).optionalFieldOf("rewards").forGetter(fulfilledWorkOrder -> Optional.ofNullable(fulfilledWorkOrder.rewards)),
                    Codec.STRING.optionalFieldOf("reward_table", "").forGetter(FulfilledWorkOrder::rewardTable))
                    .apply(instance, (tier, family, ascendancy, bounty, prestige, rewards, rewardTable) -> new FulfilledWorkOrder(tier, family, ascendancy, bounty, prestige, rewards.orElse(null), rewardTable)));

    /**
     * Field order is the wire format. The decoder's reads happen in argument order, left to right,
     * so they must match encode() step for step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FulfilledWorkOrder> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public FulfilledWorkOrder decode(RegistryFriendlyByteBuf buffer) {
                    // These length caps must equal the ones in encode(). A family over 64
                    // characters or an ascendancy over 80 cannot be written.
                    return new FulfilledWorkOrder(buffer.readVarInt(), buffer.readUtf(64), buffer.readUtf(80), buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean() ? ItemContainerContents.STREAM_CODEC.decode(buffer) : null, buffer.readUtf());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, FulfilledWorkOrder order) {
                    buffer.writeVarInt(order.tier);
                    buffer.writeUtf(order.family, 64);
                    buffer.writeUtf(order.ascendancy, 80);
                    buffer.writeVarInt(order.bounty);
                    buffer.writeVarInt(order.prestige);
                    // The presence flag comes before the rewards, because a null cannot be written
                    // directly.
                    buffer.writeBoolean(order.rewards != null);
                    if (order.rewards != null) ItemContainerContents.STREAM_CODEC.encode(buffer, order.rewards);
                    buffer.writeUtf(order.rewardTable);
                }
            };

    /**
     * The default: tier 1, unstamped, bounty 100, no rewards.
     */
    public static final FulfilledWorkOrder BASE = new FulfilledWorkOrder(1, "", "", 100, 0, null);
}
