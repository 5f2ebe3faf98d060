/*
 * Builds codecs that read and write values through a DynamicOps tree, from primitive codecs and
 * combinators that chain DataResults. Because this DataResult keeps no partial value, any error
 * here discards everything read so far.
 */
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/** Stand-in for DataFixerUpper's Codec: decodes from and encodes to a DynamicOps tree. */
public interface Codec<A> {
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success(ops.createBoolean(value));
        }
    };
    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }
    };

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(ops.createNumeric(value));
            }
        };
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static <L, R> Codec<Either<L, R>> either(Codec<L> first, Codec<R> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Either<L, R>> parse(DynamicOps<T> ops, T input) {
                DataResult<L> left = first.parse(ops, input);
                if (!left.isError()) return left.map(Either::left);
                DataResult<R> right = second.parse(ops, input);
                if (!right.isError()) return right.map(Either::right);
                return DataResult.error(() -> "Failed to parse either. First: " + left.message() + "; Second: " + right.message());
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Either<L, R> value) {
                return value.map(l -> first.encodeStart(ops, l), r -> second.encodeStart(ops, r));
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach((name, element) -> {
                        DataResult<K> key = keys.parse(ops, ops.createString(name));
                        DataResult<V> value = values.parse(ops, element);
                        if (key.isError() || value.isError()) errors.add(name + ": " + (key.isError() ? key : value).message());
                        else map.put(key.result().orElseThrow(), value.result().orElseThrow());
                    });
                    return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> map = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : value.entrySet()) {
                    DataResult<String> key = keys.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> element = values.encodeStart(ops, entry.getValue());
                    if (key.isError() || element.isError()) return DataResult.error(() -> entry.getKey() + ": " + (key.isError() ? key.message() : element.message()));
                    map.put(key.result().orElseThrow(), element.result().orElseThrow());
                }
                return DataResult.success(ops.createMap(map));
            }
        };
    }

    default <B> Codec<B> flatXmap(Function<? super A, ? extends DataResult<B>> to, Function<? super B, ? extends DataResult<A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(to);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) {
                return from.apply(value).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), b -> DataResult.success(from.apply(b)));
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, ? extends DataResult<B>> to, Function<? super B, ? extends A> from) {
        return flatXmap(to, b -> DataResult.success(from.apply(b)));
    }

    /** Checks values both ways, as they are read and as they are written. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    default Codec<List<A>> listOf(int min, int max) {
        Codec<A> self = this;
        Function<List<A>, DataResult<List<A>>> size = list -> list.size() < min
                ? DataResult.error(() -> "List is too short: " + list.size() + ", expected range [" + min + "-" + max + "]")
                : list.size() > max
                ? DataResult.error(() -> "List is too long: " + list.size() + ", expected range [" + min + "-" + max + "]")
                : DataResult.success(list);
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                // An unreadable element makes the whole list an error with no partial list,
                // whereas DataFixerUpper's list codec keeps the readable elements as a partial
                // result.
                return ops.getList(input).flatMap(items -> {
                    List<A> list = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        DataResult<A> item = self.parse(ops, items.get(i));
                        if (item.isError()) errors.add("[" + i + "]: " + item.message());
                        else list.add(item.result().orElseThrow());
                    }
                    return errors.isEmpty() ? size.apply(List.copyOf(list)) : DataResult.error(() -> String.join("; ", errors));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                return size.apply(value).flatMap(list -> {
                    List<T> items = new ArrayList<>();
                    for (A a : list) {
                        DataResult<T> item = self.encodeStart(ops, a);
                        if (item.isError()) return item;
                        items.add(item.result().orElseThrow());
                    }
                    return DataResult.success(ops.createList(items));
                });
            }
        };
    }

    /** Absent or null reads as empty; present but unreadable is an error. Empty writes nothing. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty())
                        : self.parse(ops, value).<Optional<A>>map(Optional::of).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                if (value.isEmpty()) return DataResult.success(out);
                return self.encodeStart(ops, value.get()).map(t -> {
                    out.put(name, t);
                    return out;
                }).mapError(e -> name + ": " + e);
            }
        };
    }

    /** A value equal to the default is left out when writing. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                v -> Objects.equals(v, defaultValue) ? Optional.empty() : Optional.of(v));
    }

    /**
     * The missing-key message names only the key, while DataFixerUpper's also prints the map that
     * was searched.
     */
    default MapCodec<A> fieldOf(String name) {
        return optionalFieldOf(name).flatXmap(
                o -> o.<DataResult<A>>map(DataResult::success).orElseGet(() -> DataResult.error(() -> "No key " + name)),
                v -> DataResult.success(Optional.of(v)));
    }
}
