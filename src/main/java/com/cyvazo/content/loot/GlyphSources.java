package com.cyvazo.content.loot;

import com.cyvazo.CyvaZo;
import com.cyvazo.content.item.GlyphItem;
import com.cyvazo.content.registry.ModItems;
import com.cyvazo.rpg.PhaseArrayRules;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Dormant Glyph drops at sites, with the dormant-tier table owned here.
 *
 * <p>Known sites map to a fixed glyph tier ({@link #dormantTier}); any other site falls
 * back to a tier chosen by soul level.
 */
public final class GlyphSources {

    /** Dormant Glyph tier per known site. */
    private static final Map<ResourceLocation, Integer> SITE_TIERS = Map.of(
            CyvaZo.id("collapsed_workshop"), 1,
            CyvaZo.id("nether_smeltworks"), 3,
            CyvaZo.id("end_relay"), 4,
            CyvaZo.id("buried_calibration_vault"), 2,
            CyvaZo.id("abandoned_cart_siding"), 1,
            CyvaZo.id("flooded_foundry"), 2
    );

    private GlyphSources() {}

    /**
     * The dormant Glyph tier for a site. A known site keeps its table tier; an unknown
     * site scales by soul level (up to 25, 45, 55, then above).
     */
    public static int dormantTier(ResourceLocation site, int soulLevel) {
        // A known site always uses its table tier, whatever the soul level.
        Integer tier = SITE_TIERS.get(site);
        if (tier != null) {
            return tier;
        }
        // The thresholds are inclusive: 25 gives 1, 26 gives 2, 46 gives 3, 56 gives 4. Zero or
        // negative soul levels give 1.
        if (soulLevel <= 25) return 1;
        if (soulLevel <= 45) return 2;
        if (soulLevel <= 55) return 3;
        return 4;
    }

    /**
     * Drop a dormant Glyph one block above a site, sized by the site's table tier or the
     * soul level.
     */
    public static void dropDormantGlyph(Level level,
                                        BlockPos site,
                                        ResourceLocation siteId,
                                        int soulLevel) {
        // Table tiers and soul-level tiers both pass through the same glyph-tier clamp.
        int tier = PhaseArrayRules.clampGlyphTier(dormantTier(siteId, soulLevel));
        ItemStack glyph =
                GlyphItem.of(ModItems.GLYPH.get(), tier);
        // The drop is centred on the block horizontally and placed one block above it.
        Containers.dropItemStack(level,
                site.getX() + 0.5, site.getY() + 1.0, site.getZ() + 0.5, glyph);
    }
}
