// Stand-in for Mojang DataFixerUpper's com.mojang.serialization.DataResult (the library is not available here).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The outcome of encoding or decoding: a value, or an error message with perhaps a partial value
 * (what could still be read, for example the good entries of a list).
 */
public sealed interface DataResult<R> {
    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.of(partial));
    }

    /** The value; empty on error, even when there is a partial value. */
    Optional<R> result();

    /** The value, or on error the partial value after handing the message to {@code onError}. */
    Optional<R> resultOrPartial(Consumer<String> onError);

    Optional<Error<R>> error();

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E;

    /** A value. */
    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.of(value);
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            return Optional.of(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exception) {
            return value;
        }
    }

    /** An error message, computed when asked for, and the partial value if there is one. */
    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue;
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            // The partial value goes on through the function; its own error, if any, is appended.
            if (partialValue.isEmpty()) {
                return new Error<>(messageSupplier, Optional.empty());
            }
            DataResult<T> next = function.apply(partialValue.get());
            return switch (next) {
                case Success<T> success -> new Error<>(messageSupplier, Optional.of(success.value()));
                case Error<T> error -> new Error<>(() -> message() + "; " + error.message(), error.partialValue());
            };
        }

        @Override
        public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
            throw exception.apply(message());
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]";
        }
    }
}
