package com.cyvazo.rpg;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Collects a machine's base stats and every modifier applied to it, and works out each stat. The
 * order is fixed: base plus every ADD, times one factor from the summed increased and decreased
 * percents (never below zero), times each LESS and MORE factor. So a flat 2,000 on 8,000 with +50%
 * gives 15,000, and LESS 0 zeroes a stat whatever else applies. Each applied line keeps the label
 * of the source it came from, for the stat breakdown. value() reads the lines applied so far, so a
 * build can test a stat before applying more.
 */
public final class MachineStatAccumulator {
    public static final Component BASE_SOURCE = Component.translatable("cyvazo.stat.breakdown.source.base");
    public static final Component TRAITS_SOURCE = Component.translatable("cyvazo.stat.breakdown.source.traits");
    /** The processing penalty of a machine running without a battery cell. */
    public static final Component NO_BATTERY_SOURCE =
            Component.translatable("cyvazo.stat.breakdown.source.no_battery");

    /** One applied line of a stat's breakdown. */
    public record Line(Component source, ModifierOperation operation, double value) {
    }

    private final Map<MachineStat, Double> base = new EnumMap<>(MachineStat.class);
    private final Map<MachineStat, List<Line>> lines = new EnumMap<>(MachineStat.class);
    private Component currentSource;

    /**
     * A source scope: lines applied without a label while it is open carry its name. Closing it
     * restores the scope that was open before.
     */
    public final class Source implements AutoCloseable {
        private final Component previous;

        private Source(Component previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            currentSource = previous;
        }
    }

    /** Sets a base value, replacing the stat's default. */
    public MachineStatAccumulator base(MachineStat stat, double value) {
        base.put(stat, value);
        return this;
    }

    public Source source(Component name) {
        Source scope = new Source(currentSource);
        currentSource = name;
        return scope;
    }

    /** Applies the traits' active modifiers under the open scope, or as traits. */
    public void apply(MachineTraits traits) {
        Component source = currentSource == null ? TRAITS_SOURCE : currentSource;
        for (MachineModifier modifier : traits.activeModifiers()) {
            apply(source, modifier);
        }
    }

    public void apply(MachineModifier modifier) {
        apply(currentSource == null ? TRAITS_SOURCE : currentSource, modifier);
    }

    /** Applies every effect of the modifier, its primary line first, under this label. */
    public void apply(Component source, MachineModifier modifier) {
        for (MachineModifierEffect effect : modifier.effects()) {
            lines.computeIfAbsent(effect.stat(), stat -> new ArrayList<>())
                    .add(new Line(source, effect.operation(), effect.value()));
        }
    }

    public double baseValue(MachineStat stat) {
        return base.getOrDefault(stat, stat.defaultValue());
    }

    public double value(MachineStat stat) {
        double flat = baseValue(stat);
        double percent = 0.0D;
        double factor = 1.0D;
        for (Line line : lines.getOrDefault(stat, List.of())) {
            switch (line.operation()) {
                case ADD -> flat += line.value();
                case INCREASED_PERCENT -> percent += line.value();
                case DECREASED_PERCENT -> percent -= line.value();
                case LESS, MORE -> factor *= line.value();
            }
        }
        return flat * Math.max(0.0D, 1.0D + percent / 100.0D) * factor;
    }

    /** The value rounded down; a tiny epsilon keeps 3.9999999 from reading as 3. */
    public int intValue(MachineStat stat) {
        return (int) Math.floor(value(stat) + 1.0E-9D);
    }

    /** The lines applied to a stat, in order, after its base. */
    public List<Line> breakdown(MachineStat stat) {
        List<Line> breakdown = new ArrayList<>();
        breakdown.add(new Line(BASE_SOURCE, ModifierOperation.ADD, baseValue(stat)));
        breakdown.addAll(lines.getOrDefault(stat, List.of()));
        return breakdown;
    }

    /** FE per operation after ENERGY_USAGE; usage 1 leaves the base unchanged. */
    public long adjustedEnergyCost(int baseFe) {
        return Math.max(0L, Math.round(baseFe * Math.max(0.0D, value(MachineStat.ENERGY_USAGE))));
    }

    /** Ticks per operation after PROCESSING_SPEED, at least 1 so callers can divide by it. */
    public int adjustedProcessingTicks(int baseTicks) {
        double speed = Math.max(0.01D, value(MachineStat.PROCESSING_SPEED));
        return (int) Math.max(1L, Math.round(baseTicks / speed));
    }

    /** The ENERGY_GENERATION multiplier, never negative: +100% gives 2.0. */
    public double effectiveEnergyGenerationMultiplier() {
        return Math.max(0.0D, value(MachineStat.ENERGY_GENERATION));
    }
}
