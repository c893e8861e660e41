// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DynamicOps (the library is not available here).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A data format that codecs read and write (JSON, NBT): how to make and take apart numbers,
 * strings, lists and maps. Map keys are strings in every format here.
 */
public interface DynamicOps<T> {
    /** The value that stands for "nothing written yet". */
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T createMap(Map<T, T> entries) {
        return createMap(entries.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    /** The map's entries by their string keys, in order. */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).flatMap(entries -> {
            Map<String, T> map = new LinkedHashMap<>();
            for (Pair<T, T> entry : entries.toList()) {
                DataResult<String> key = getStringValue(entry.getFirst());
                if (key.result().isEmpty()) {
                    return DataResult.error(() -> "Map key is not a string: " + entry.getFirst());
                }
                map.put(key.result().get(), entry.getSecond());
            }
            return DataResult.success(MapLike.forMap(map, this));
        });
    }

    /** Adds entries to a map; an empty prefix starts a new map. */
    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        if (Objects.equals(map, empty())) {
            return DataResult.success(createMap(values));
        }
        return getMapValues(map).map(entries -> {
            Map<T, T> merged = new LinkedHashMap<>();
            entries.forEach(entry -> merged.put(entry.getFirst(), entry.getSecond()));
            merged.putAll(values);
            return createMap(merged);
        });
    }

    /** Appends values to a list; an empty prefix starts a new list. */
    default DataResult<T> mergeToList(T list, List<T> values) {
        if (Objects.equals(list, empty())) {
            return DataResult.success(createList(values.stream()));
        }
        return getStream(list).map(existing -> {
            List<T> merged = new ArrayList<>(existing.toList());
            merged.addAll(values);
            return createList(merged.stream());
        });
    }

    /** A primitive cannot be added to anything but an empty prefix. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!Objects.equals(prefix, empty())) {
            return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        }
        return DataResult.success(value);
    }
}
