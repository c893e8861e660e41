// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.util.Either (the library is not available here).
package com.mojang.datafixers.util;

import java.util.function.Function;

/** One of two values: a left or a right. */
public sealed interface Either<L, R> {
    static <L, R> Either<L, R> left(L value) {
        return new Left<>(value);
    }

    static <L, R> Either<L, R> right(R value) {
        return new Right<>(value);
    }

    /** Folds either side into one result. */
    <T> T map(Function<? super L, ? extends T> leftMapper, Function<? super R, ? extends T> rightMapper);

    /** The left side. */
    record Left<L, R>(L value) implements Either<L, R> {
        @Override
        public <T> T map(Function<? super L, ? extends T> leftMapper, Function<? super R, ? extends T> rightMapper) {
            return leftMapper.apply(value);
        }
    }

    /** The right side. */
    record Right<L, R>(R value) implements Either<L, R> {
        @Override
        public <T> T map(Function<? super L, ? extends T> leftMapper, Function<? super R, ? extends T> rightMapper) {
            return rightMapper.apply(value);
        }
    }
}
