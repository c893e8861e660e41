/*
 * Gives a membrane item a gas recovery fraction taken from the stability in its source-calibration
 * component. recovery() computes it through BiogasDigestion, and the tooltip shows it as a
 * percentage, followed by the raw stability when it is present.
 */
package com.cyvazo.content.item;

import com.cyvazo.content.calibration.CalibrationState;
import com.cyvazo.content.energy.BiogasDigestion;
import com.cyvazo.content.registry.ModDataComponents;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class BiogasMembraneItem extends Item {

    public BiogasMembraneItem(Properties properties) {
        super(properties);
    }

    public static double recovery(ItemStack stack) {
        CalibrationState calibration = stack.get(ModDataComponents.SOURCE_CALIBRATION.get());
        // A stack without calibration is treated as stability 0, so it still gets the recovery
        // that membraneRecovery returns for 0.
        return BiogasDigestion.membraneRecovery(calibration == null ? 0 : calibration.stability());
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The fraction is scaled to a percentage with one decimal, for example 0.735 becomes
        // "73.5". Locale.ROOT keeps the decimal point a dot in every locale.
        tooltipComponents.add(Component.translatable(
                        "cyvazo.tooltip.biogas_membrane.recovery",
                        String.format(Locale.ROOT, "%.1f", recovery(stack) * 100.0))
                .withStyle(ChatFormatting.GREEN));
        CalibrationState calibration = stack.get(ModDataComponents.SOURCE_CALIBRATION.get());
        // The stability line appears only when the component is present; the recovery line shows
        // even without it.
        if (calibration != null) {
            tooltipComponents.add(Component.translatable(
                            "cyvazo.tooltip.biogas_membrane.stability", calibration.stability())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltipComponents.add(
                Component.translatable("cyvazo.tooltip.biogas_membrane.usage").withStyle(ChatFormatting.GRAY));
    }
}
