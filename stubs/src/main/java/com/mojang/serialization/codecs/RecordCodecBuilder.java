/*
 * Binds each field's map codec to a getter, and group plus apply combine the fields into one map
 * codec. Decoding reads every field into an array and passes it to the constructor function;
 * encoding writes each field's getter value into the same output map.
 */
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Stand-in for DataFixerUpper's RecordCodecBuilder: a map codec made of getter-bound fields. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    private <T> DataResult<Map<String, T>> encodeField(O value, DynamicOps<T> ops, Map<String, T> out) {
        return codec.encode(getter.apply(value), ops, out);
    }

    /** Every field is read (or written) and all their errors are reported together. */
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new RecordCodecBuilder<>(o -> o, new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                List<String> errors = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> field = fields.get(i).codec.decode(ops, input);
                    if (field.isError()) errors.add(field.message());
                    else values[i] = field.result().orElseThrow();
                }
                return errors.isEmpty() ? DataResult.success(constructor.apply(values)) : DataResult.error(() -> String.join("; ", errors));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                List<String> errors = new ArrayList<>();
                for (RecordCodecBuilder<O, ?> field : fields) {
                    DataResult<?> written = field.encodeField(value, ops, out);
                    if (written.isError()) errors.add(written.message());
                }
                return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors));
            }
        });
    }

    /**
     * Offers group for one to eight, thirteen and fourteen fields only, while DataFixerUpper's
     * Instance covers every count up to sixteen.
     */
    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(List.of(f1));
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
            return new P6<>(List.of(f1, f2, f3, f4, f5, f6));
        }

        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) {
            return new P7<>(List.of(f1, f2, f3, f4, f5, f6, f7));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8) {
            return new P8<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12, RecordCodecBuilder<O, T13> f13) {
            return new P13<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12, RecordCodecBuilder<O, T13> f13, RecordCodecBuilder<O, T14> f14) {
            return new P14<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14));
        }
    }

    public record P1<O, T1>(List<RecordCodecBuilder<O, ?>> fields) {
        /**
         * The instance argument is ignored here, whereas DataFixerUpper's products combine fields
         * through it.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F1<T1, O> f) {
            return build(fields, a -> f.apply((T1) a[0]));
        }
    }

    public record P2<O, T1, T2>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F2<T1, T2, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1]));
        }
    }

    public record P3<O, T1, T2, T3>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F3<T1, T2, T3, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }

    public record P4<O, T1, T2, T3, T4>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F4<T1, T2, T3, T4, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F5<T1, T2, T3, T4, T5, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }

    public record P6<O, T1, T2, T3, T4, T5, T6>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F6<T1, T2, T3, T4, T5, T6, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }

    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F7<T1, T2, T3, T4, T5, T6, T7, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6]));
        }
    }

    public record P8<O, T1, T2, T3, T4, T5, T6, T7, T8>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F8<T1, T2, T3, T4, T5, T6, T7, T8, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7]));
        }
    }

    public record P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12]));
        }
    }

    public record P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, O> f) {
            return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11], (T13) a[12], (T14) a[13]));
        }
    }

    public interface F1<T1, R> {
        R apply(T1 t1);
    }

    public interface F2<T1, T2, R> {
        R apply(T1 t1, T2 t2);
    }

    public interface F3<T1, T2, T3, R> {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    public interface F4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    public interface F5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    public interface F6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    public interface F7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    public interface F8<T1, T2, T3, T4, T5, T6, T7, T8, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }

    public interface F13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13);
    }

    public interface F14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13, T14 t14);
    }
}
