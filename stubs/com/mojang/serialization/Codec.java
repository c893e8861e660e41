// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.Codec (the library is not available here).
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Reads values of type {@code A} from, and writes them to, any {@link DynamicOps} format.
 * {@code decode} also returns what is left of the input; most callers use {@code parse} instead.
 */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).map(value -> Pair.of(value, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createString(input));
        }
    };
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input).map(value -> Pair.of(value, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createBoolean(input));
        }
    };
    Codec<Integer> INT = numeric(Number::intValue);
    Codec<Long> LONG = numeric(Number::longValue);
    Codec<Float> FLOAT = numeric(Number::floatValue);
    Codec<Double> DOUBLE = numeric(Number::doubleValue);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Writes {@code input} onto {@code prefix} (usually {@code ops.empty()}). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A required field; a missing key is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + input) : codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> out) {
                return codec.encodeStart(ops, input).map(value -> put(out, ops.createString(name), value));
            }
        };
    }

    /** A field that may be absent; a present but bad value is still an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : codec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<T, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<T, T> out) {
                return input.isEmpty() ? DataResult.success(out)
                        : codec.encodeStart(ops, input.get()).map(value -> put(out, ops.createString(name), value));
            }
        };
    }

    /** A field that decodes to {@code defaultValue} when absent and is left out when it holds that value. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return optional.decode(ops, input).map(value -> value.orElse(defaultValue));
            }

            @Override
            public <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> out) {
                return optional.encode(Objects.equals(input, defaultValue) ? Optional.empty() : Optional.of(input), ops, out);
            }
        };
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        return listOf(0, maxSize);
    }

    /** A list of {@code minSize..maxSize} elements; bad elements make an error whose partial value keeps the good ones. */
    default Codec<List<A>> listOf(int minSize, int maxSize) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> elements = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(element -> codec.parse(ops, element).resultOrPartial(errors::add).ifPresent(elements::add));
                    String sizeError = sizeError(elements.size(), minSize, maxSize);
                    if (sizeError != null) {
                        errors.add(sizeError);
                    }
                    Pair<List<A>, T> result = Pair.of(List.copyOf(elements), ops.empty());
                    return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                String sizeError = sizeError(input.size(), minSize, maxSize);
                if (sizeError != null) {
                    return DataResult.error(() -> sizeError);
                }
                List<T> elements = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> encoded = codec.encodeStart(ops, element);
                    if (encoded.result().isEmpty()) {
                        return encoded;
                    }
                    elements.add(encoded.result().get());
                }
                return ops.mergeToList(prefix, elements);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** Converts both ways, either of which may fail. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst()).map(s -> Pair.of((S) s, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> codec.encode(a, ops, prefix));
            }
        };
    }

    /** Decodes to {@code value} whenever decoding fails. */
    default Codec<A> orElse(A value) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return DataResult.success(codec.decode(ops, input).result().orElse(Pair.of(value, input)));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return codec.encode(input, ops, prefix);
            }
        };
    }

    /** Values of several kinds, told apart by a {@code type} key written beside their fields. */
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    /** Values of several kinds, told apart by the {@code typeKey} key written beside their fields. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> typeCodec = this;
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) {
                    return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                }
                return typeCodec.parse(ops, typeValue).flatMap(kind -> codec.apply(kind).decode(ops, input).map(e -> (E) e));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<T, T>> encode(E input, DynamicOps<T> ops, Map<T, T> out) {
                A kind = type.apply(input);
                MapCodec<E> elementCodec = (MapCodec<E>) codec.apply(kind);
                return typeCodec.encodeStart(ops, kind).flatMap(typeValue -> elementCodec.encode(input, ops, put(out, ops.createString(typeKey), typeValue)));
            }
        }.codec();
    }

    /** Tries {@code first}, then {@code second}. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> left = first.decode(ops, input);
                if (left.isSuccess()) {
                    return left.map(pair -> Pair.of(Either.left(pair.getFirst()), pair.getSecond()));
                }
                DataResult<Pair<S, T>> right = second.decode(ops, input);
                if (right.isSuccess()) {
                    return right.map(pair -> Pair.of(Either.right(pair.getFirst()), pair.getSecond()));
                }
                return DataResult.error(() -> "Failed to parse either. First: " + left.error().get().message()
                        + "; Second: " + right.error().get().message());
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
        return INT.flatXmap(check, check);
    }

    /** A codec made on first use, for codecs that refer to ones not built yet when this class loads. */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private volatile Codec<A> codec;

            private Codec<A> codec() {
                // Two threads that both find codec still null may each call the supplier. In
                // DataFixerUpper, lazyInitialized sits on a memoizing supplier that calls it only
                // once.
                if (codec == null) {
                    codec = supplier.get();
                }
                return codec;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return codec().decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return codec().encode(input, ops, prefix);
            }
        };
    }

    /** A map with any keys that encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(entry -> keyCodec.parse(ops, entry.getFirst()).resultOrPartial(errors::add)
                            .ifPresent(key -> elementCodec.parse(ops, entry.getSecond()).resultOrPartial(errors::add)
                                    .ifPresent(value -> map.put(key, value))));
                    Pair<Map<K, V>, T> result = Pair.of(Collections.unmodifiableMap(map), ops.empty());
                    return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> map = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
                    DataResult<T> value = elementCodec.encodeStart(ops, entry.getValue());
                    if (key.result().isEmpty() || value.result().isEmpty()) {
                        return key.result().isEmpty() ? key : value;
                    }
                    map.put(key.result().get(), value.result().get());
                }
                return ops.mergeToMap(prefix, map);
            }
        };
    }

    private static <N extends Number> Codec<N> numeric(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(number -> Pair.of(convert.apply(number), ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) {
                // The boxed type picks the stored form, e.g. an Integer becomes an IntTag.
                return ops.mergeToPrimitive(prefix, ops.createNumeric(input));
            }
        };
    }

    private static String sizeError(int size, int minSize, int maxSize) {
        if (size < minSize) {
            return "List is too short: " + size + ", expected range [" + minSize + "-" + maxSize + "]";
        }
        return size > maxSize ? "List is too long: " + size + ", expected range [" + minSize + "-" + maxSize + "]" : null;
    }

    private static <T> Map<T, T> put(Map<T, T> map, T key, T value) {
        map.put(key, value);
        return map;
    }
}
