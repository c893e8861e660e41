// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (the loader is not available here).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/**
 * A config built from defined values. Values read their defaults until the loader hands the spec
 * its values ({@link #acceptConfig}); reading a value before that is an error, as in the game.
 */
public final class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
        values.values().forEach(value -> value.spec = this);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** The values by their dotted path. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    @Override
    public void acceptConfig(Map<String, Object> given) {
        // Each value takes its entry from the given map by its dotted path; an absent entry or one
        // its validator rejects reads as the default, and nothing is written back, whereas
        // NeoForge corrects such entries and saves its config file.
        values.forEach((path, value) -> value.load(given.get(path)));
        loaded = true;
    }

    /** Defines values in order; comments apply to the next value. */
    public static final class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();

        /**
         * The lines are dropped here; NeoForge keeps them and writes them above the next value in
         * the config file.
         */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean fallback) {
            return add(new BooleanValue(fullPath(name), fallback));
        }

        public IntValue defineInRange(String name, int fallback, int min, int max) {
            return add(new IntValue(fullPath(name), fallback, v -> v instanceof Integer i && i >= min && i <= max));
        }

        public LongValue defineInRange(String name, long fallback, long min, long max) {
            return add(new LongValue(fullPath(name), fallback, v -> v instanceof Long l && l >= min && l <= max));
        }

        public DoubleValue defineInRange(String name, double fallback, double min, double max) {
            return add(new DoubleValue(fullPath(name), fallback, v -> v instanceof Double d && d >= min && d <= max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V fallback) {
            return add(new EnumValue<>(fullPath(name), fallback, fallback.getDeclaringClass()::isInstance));
        }

        /** A list whose elements must each pass {@code elementValidator}; the supplier gives new elements (unused here). */
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> fallback, Supplier<T> newElement,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(fullPath(name), List.copyOf(fallback),
                    v -> v instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        private String fullPath(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(value.getPath(), value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    /** One value of the config. */
    public static class ConfigValue<T> {
        private final String path;
        private final T fallback;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T fallback, Predicate<Object> validator) {
            this.path = path;
            this.fallback = fallback;
            this.validator = validator;
        }

        @SuppressWarnings("unchecked")
        void load(Object given) {
            value = given != null && validator.test(given) ? (T) given : fallback;
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        public void set(T newValue) {
            value = newValue;
        }

        public T getDefault() {
            return fallback;
        }

        public String getPath() {
            return path;
        }
    }

    /** A whole number within a range. */
    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int fallback, Predicate<Object> validator) {
            super(path, fallback, validator);
        }

        public int getAsInt() {
            return get();
        }
    }

    /** A long whole number within a range. */
    public static final class LongValue extends ConfigValue<Long> {
        LongValue(String path, long fallback, Predicate<Object> validator) {
            super(path, fallback, validator);
        }

        public long getAsLong() {
            return get();
        }
    }

    /** A decimal number within a range. */
    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double fallback, Predicate<Object> validator) {
            super(path, fallback, validator);
        }

        public double getAsDouble() {
            return get();
        }
    }

    /** One constant of an enum. */
    public static final class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        EnumValue(String path, V fallback, Predicate<Object> validator) {
            super(path, fallback, validator);
        }
    }

    /** A true/false value. */
    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean fallback) {
            super(path, fallback, Boolean.class::isInstance);
        }

        public boolean getAsBoolean() {
            return get();
        }
    }
}
