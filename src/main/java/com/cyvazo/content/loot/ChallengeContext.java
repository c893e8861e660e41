package com.cyvazo.content.loot;

import com.cyvazo.rpg.workorder.FulfilledWorkOrder;

/**
 * What a challenge reward roll knows about the finished job: the order tier (for counts and glyph
 * tiers), the machine family and the Prestige (for family and Prestige-band entries).
 */
public record ChallengeContext(int orderTier, String family, int prestige) {
    /** The context of a finished order, with {@code bonusPrestige} added to the Prestige it earned. */
    public static ChallengeContext of(FulfilledWorkOrder order, int bonusPrestige) {
        return new ChallengeContext(order.tier(), order.family(), Math.max(0, order.prestige() + bonusPrestige));
    }
}
