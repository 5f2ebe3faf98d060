/*
 * Holds either a value or a lazily built error message. Unlike DataFixerUpper's DataResult, it
 * carries no partial result or lifecycle, so resultOrPartial reports the error and then gives
 * empty.
 */
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Stand-in for DataFixerUpper's DataResult: a value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isError() {
        return error != null;
    }

    public String message() {
        return error == null ? "" : error.get();
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.get());
        return result();
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.get());
        return value;
    }

    @SuppressWarnings("unchecked")
    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> next) {
        return error == null ? next.apply(value) : (DataResult<U>) this;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> next) {
        return flatMap(v -> success(next.apply(v)));
    }

    public DataResult<R> mapError(UnaryOperator<String> edit) {
        return error == null ? this : error(() -> edit.apply(error.get()));
    }
}
