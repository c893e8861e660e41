package com.cyvazo.rpg;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Display text for modifiers and their definitions. Affix names use
 * {@code cyvazo.affix.<prefix|suffix>.<id>}; stat lines use {@code cyvazo.modifier.<operation>}
 * with the value and the stat's name. LESS and MORE hold a factor, so they show the percent it
 * takes off or adds: LESS 0.80 reads 20.
 */
public final class MachineModifierText {
    private MachineModifierText() {
    }

    /** The affix's name, or the stat's name for implicit and corruption lines without an affix id. */
    public static Component displayName(MachineModifier modifier) {
        if (modifier.affixId().isEmpty()) {
            return Component.translatable(modifier.stat().translationKey());
        }
        return affixName(modifier.slot(), modifier.affixId());
    }

    public static MutableComponent displayName(ModifierDefinition definition) {
        return affixName(definition.slot(), definition.id());
    }

    /** The stat line, with its tier when the modifier has one. */
    public static Component tooltipLine(MachineModifier modifier) {
        MutableComponent line = Component.translatable(operationKey(modifier.operation()),
                formatValue(shownValue(modifier.operation(), modifier.value())),
                Component.translatable(modifier.stat().translationKey()));
        return modifier.tier() > 0
                ? line.append(Component.translatable("cyvazo.modifier.tier", modifier.tier()))
                : line;
    }

    public static Component slotLabel(ModifierSlot slot) {
        return Component.translatable("cyvazo.modifier_slot." + slot.getSerializedName());
    }

    /** The stat line with the value spread from the lowest tier's minimum to the highest's maximum. */
    public static Component definitionStats(ModifierDefinition definition) {
        ModifierValueRange low = definition.tierRanges().getFirst();
        ModifierValueRange high = definition.tierRanges().getLast();
        double from = shownValue(definition.operation(), low.min());
        double to = shownValue(definition.operation(), high.max());
        String range = from == to ? formatValue(from)
                : formatValue(Math.min(from, to)) + "-" + formatValue(Math.max(from, to));
        return Component.translatable(operationKey(definition.operation()), range,
                Component.translatable(definition.stat().translationKey()));
    }

    /** Up to two decimals with thousands separators, fixed to Locale.ROOT: 1.0 gives "1". */
    public static String formatValue(double value) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
    }

    private static MutableComponent affixName(ModifierSlot slot, String id) {
        // Every slot other than SUFFIX uses the prefix key, as the phase cradle screen does.
        return Component.translatable("cyvazo.affix." + (slot == ModifierSlot.SUFFIX ? "suffix" : "prefix") + "." + id);
    }

    private static String operationKey(ModifierOperation operation) {
        return "cyvazo.modifier." + operation.getSerializedName();
    }

    private static double shownValue(ModifierOperation operation, double value) {
        return switch (operation) {
            case LESS -> (1.0D - value) * 100.0D;
            case MORE -> (value - 1.0D) * 100.0D;
            default -> value;
        };
    }
}
