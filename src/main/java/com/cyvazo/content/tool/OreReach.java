/*
 * Holds an item's ore detection reach as one level, decoded from an object whose level field must
 * lie between 0 and 8 inclusive.
 */
package com.cyvazo.content.tool;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Detection reach via the {@code cyvazo:ore_reach} data map. */
public record OreReach(int level) {
    public static final Codec<OreReach> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, 8).fieldOf("level").forGetter(OreReach::level)
    ).apply(instance, OreReach::new));
}
