// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.MapLike (the library is not available here).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

/** A decoded map whose keys are strings; {@code get} gives null for an absent key. */
public interface MapLike<T> {
    T get(String key);

    Stream<Pair<T, T>> entries();

    /** A view of {@code map}; keys are turned into values of {@code ops} for {@link #entries()}. */
    static <T> MapLike<T> forMap(Map<String, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public T get(String key) {
                return map.get(key);
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike" + map;
            }
        };
    }
}
