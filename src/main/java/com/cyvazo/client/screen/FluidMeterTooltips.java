package com.cyvazo.client.screen;

import net.minecraft.network.chat.Component;

/** The first line of a fluid meter's tooltip: the fluid and how full the meter is. */
public final class FluidMeterTooltips {
    /** "Nitrogen: 1,000 / 4,000 mB". */
    public static Component amount(Component fluidName, int amountMb, int capacityMb) {
        return fluidName.copy().append(": ").append(CompactValueText.fluidAmountPair(amountMb, capacityMb));
    }

    private FluidMeterTooltips() {
    }
}
