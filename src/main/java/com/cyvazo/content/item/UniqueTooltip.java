package com.cyvazo.content.item;

import com.cyvazo.client.screen.UniqueHostReaders;
import com.cyvazo.rpg.Rarity;
import com.cyvazo.rpg.unique.UniqueDefinition;
import com.cyvazo.rpg.unique.UniqueItems;
import com.cyvazo.rpg.unique.UniqueStatReaders;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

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

    /**
     * The host a unique's tooltip reads against: null on the server (tooltips are built there for
     * item links) and when no machine screen is open.
     */
    @Nullable
    public static OpenHost openHost() {
        return FMLEnvironment.dist == Dist.CLIENT ? Client.current() : null;
    }

    /** Marks a unique made for the machine whose screen is open, where its lines take effect. */
    static void appendOpenHost(ItemStack stack, List<Component> tooltip) {
        UniqueDefinition unique = UniqueItems.definition(stack);
        OpenHost host = unique == null ? null : openHost();
        // Readers are named after the machine types they read; a unique is made for one type.
        if (host != null && unique.machine().name().equals(host.reader().name())) {
            tooltip.add(Component.translatable("cyvazo.tooltip.unique.open_machine").withStyle(UNIQUE_COLOR));
        }
    }

    // Holds the client-only class references.
    private static final class Client {
        private static OpenHost current() {
            return UniqueHostReaders.current();
        }
    }
}
