// Stand-in for DataFixerUpper's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return Optional.ofNullable(value);
    }

    /**
     * Unlike DataFixerUpper, where error() holds a PartialResult object, this stub gives only the
     * message string.
     */
    public Optional<String> error() {
        return Optional.ofNullable(error);
    }

    public <U> DataResult<U> flatMap(Function<R, DataResult<U>> next) {
        return error != null ? error(error) : next.apply(value);
    }

    /** The value, with any error message handed to onError first. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        return result();
    }
}
