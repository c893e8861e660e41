package com.cyvazo.content.item;

import com.cyvazo.content.registry.ModDataComponents;
import com.cyvazo.rpg.PhaseArrayRules;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A phase-array glyph, tiered I to V. The tier is a data component and shows
 * as a roman numeral in the name.
 */
public class GlyphItem extends Item {

    /** Tier to roman numeral. */
    private static final String[] NUMERALS = {"I", "II", "III", "IV", "V"};

    public GlyphItem(Properties properties) {
        super(properties);
    }

    /** The glyph's tier 1-5, defaulting to I when no tier is stored. */
    public static int tier(ItemStack stack) {
        Integer tier = stack.get(ModDataComponents.GLYPH_TIER.get());
        // Stored tiers are clamped too, so a bad stored value still names and indexes safely.
        return tier == null ? 1 : PhaseArrayRules.clampGlyphTier(tier);
    }

    /** Whether the stack is a glyph of any tier. */
    public static boolean isGlyph(ItemStack stack) {
        // Checks the item type only. The tier is not looked at.
        return stack.getItem() instanceof GlyphItem;
    }

    /** A fresh tiered glyph stack. */
    public static ItemStack of(Item item, int tier) {
        ItemStack stack = new ItemStack(item);
        // Clamped on write, so stored tiers stay in range.
        stack.set(ModDataComponents.GLYPH_TIER.get(), PhaseArrayRules.clampGlyphTier(tier));
        return stack;
    }

    /** Roman numeral for a tier. */
    public static String numeral(int tier) {
        // Index is tier minus 1, e.g. tier 4 gives "IV". This relies on clampGlyphTier staying
        // within 1 to 5, the array's length.
        return NUMERALS[PhaseArrayRules.clampGlyphTier(tier) - 1];
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable("item.cyvazo.glyph.tiered", numeral(tier(stack)));
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        tooltipComponents.add(Component.translatable("cyvazo.tooltip.glyph.use").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(
                Component.translatable("cyvazo.tooltip.glyph.inscribe").withStyle(ChatFormatting.GRAY));
    }
}
