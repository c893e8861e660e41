package com.cyvazo.content.item;

import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.unique.UniqueStatReaders;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

/** Tooltip pieces of unique items: their name colour and the machine screen they are read against. */
public final class UniqueTooltip {
    /** Uniques are named in the UNIQUE rarity's colour, in chat links as in tooltips. */
    public static final ChatFormatting UNIQUE_COLOR = Rarity.UNIQUE.color();

    private UniqueTooltip() {
    }

    /**
     * The machine screen open while a unique's tooltip is shown: the reader for that machine's
     * stats, and the machine's mastery ascendancy (null when its menu has no mastery).
     */
    public record OpenHost(UniqueStatReaders.Reader reader, @Nullable String ascendancy) {
    }
}
