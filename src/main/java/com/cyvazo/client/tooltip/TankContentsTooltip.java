/*
 * Lists the fluids stored in a compressor tank item in its tooltip. It reads the tank contents
 * data component and measures each amount against capacities derived from the item's tank
 * material. onTooltip builds at most two gray lines through line, then inserts them together below
 * the first tooltip line.
 */
package com.cyvazo.client.tooltip;

import com.cyvazo.client.screen.CompactValueText;
import com.cyvazo.content.item.CompressorTankBlockItem;
import com.cyvazo.content.item.TankContents;
import com.cyvazo.content.machine.CompressorTankMaterial;
import com.cyvazo.content.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

public final class TankContentsTooltip {
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        TankContents contents = stack.get(ModDataComponents.TANK_CONTENTS.get());
        // Stops early when the contents are missing or empty, or when the item is not a
        // CompressorTankBlockItem; the pattern binding supplies the material.
        if (contents == null || contents.isEmpty() || !(stack.getItem() instanceof CompressorTankBlockItem item)) {
            return;
        }

        CompressorTankMaterial material = item.material();
        int looseCapacity = material.looseBuckets() * 1000;
        // Capacities are in millibuckets and include the ratio; for example, 4 physical buckets at
        // ratio 8 give 4 * 1000 * 8 = 32000.
        int compressedCapacity = material.compressedPhysicalBuckets()
                * 1000 * material.compressionRatio();
        List<Component> lines = new ArrayList<>();
        // A tank without compression labels its loose portion with the plain fluid key.
        String looseKey = material.supportsCompression() ? "loose" : "fluid";
        line(lines, looseKey, contents.loose(), looseCapacity);
        line(lines, "compressed", contents.compressed(), compressedCapacity);
        // addAll at index 1, or 0 on an empty tooltip, keeps the loose line above the compressed
        // one.
        event.getToolTip().addAll(Math.min(1, event.getToolTip().size()), lines);
    }

    private static void line(List<Component> lines, String key, SimpleFluidContent content, int capacity) {
        // An empty portion adds no line, so a tank holding only loose fluid shows a single line.
        if (content.isEmpty()) {
            return;
        }
        lines.add(Component.translatable("cyvazo.tooltip.tank_contents." + key,
                        content.copy().getHoverName(),
                        CompactValueText.fluidAmountPair(content.getAmount(), capacity))
                .withStyle(ChatFormatting.GRAY));
    }

    private TankContentsTooltip() {
    }
}
