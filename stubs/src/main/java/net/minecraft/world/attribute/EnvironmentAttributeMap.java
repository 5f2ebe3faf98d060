package net.minecraft.world.attribute;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.modifier.AttributeModifier;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's EnvironmentAttributeMap: per attribute, a modifier and its argument. In data each entry
 * is either the plain value (override) or {"modifier": name, "argument": value}.
 */
public record EnvironmentAttributeMap(Map<EnvironmentAttribute<?>, Entry<?, ?>> entries) {
    public static final EnvironmentAttributeMap EMPTY = new EnvironmentAttributeMap(Map.of());
    /** Every attribute here can be read per position, so this accepts them all. */
    public static final Codec<EnvironmentAttributeMap> CODEC_ONLY_POSITIONAL = new Codec<>() {
        @Override
        public <T> DataResult<EnvironmentAttributeMap> parse(DynamicOps<T> ops, T input) {
            EnvironmentAttributes.bootstrap();
            return ops.getMap(input).flatMap(fields -> {
                Map<EnvironmentAttribute<?>, Entry<?, ?>> read = new LinkedHashMap<>();
                for (Map.Entry<String, T> field : fields.entrySet()) {
                    Identifier id = Identifier.tryParse(field.getKey());
                    EnvironmentAttribute<?> attribute = id == null ? null : BuiltInRegistries.ENVIRONMENT_ATTRIBUTE.getValue(id);
                    if (attribute == null) return DataResult.error(() -> "Unknown environment attribute " + field.getKey());
                    DataResult<? extends Entry<?, ?>> entry = readEntry(attribute, ops, field.getValue());
                    if (entry.isError()) return DataResult.error(() -> field.getKey() + ": " + entry.message());
                    read.put(attribute, entry.result().orElseThrow());
                }
                return DataResult.success(new EnvironmentAttributeMap(Collections.unmodifiableMap(read)));
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, EnvironmentAttributeMap value) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<EnvironmentAttribute<?>, Entry<?, ?>> entry : value.entries.entrySet()) {
                DataResult<T> written = writeEntry(entry.getKey(), entry.getValue(), ops);
                if (written.isError()) return written;
                out.put(entry.getKey().toString(), written.result().orElseThrow());
            }
            return DataResult.success(ops.createMap(out));
        }
    };

    private static <V, T> DataResult<Entry<V, ?>> readEntry(EnvironmentAttribute<V> attribute, DynamicOps<T> ops, T input) {
        Map<String, T> fields = ops.getMap(input).result().orElse(Map.of());
        if (!fields.containsKey("modifier")) {
            return attribute.valueCodec().parse(ops, input).map(value -> new Entry<>(value, AttributeModifier.override()));
        }
        return ops.getStringValue(fields.get("modifier")).flatMap(name -> {
            AttributeModifier<V, ?> modifier = attribute.type().modifier(name);
            if (modifier == null) return DataResult.error(() -> "Unknown modifier " + name);
            T argument = fields.get("argument");
            return argument == null ? DataResult.error(() -> "No argument") : readArgument(attribute, modifier, ops, argument);
        });
    }

    private static <V, A, T> DataResult<Entry<V, ?>> readArgument(EnvironmentAttribute<V> attribute, AttributeModifier<V, A> modifier,
                                                                  DynamicOps<T> ops, T argument) {
        return modifier.argumentCodec(attribute).parse(ops, argument).map(value -> new Entry<>(value, modifier));
    }

    @SuppressWarnings("unchecked")
    private static <V, A, T> DataResult<T> writeEntry(EnvironmentAttribute<V> attribute, Entry<?, ?> raw, DynamicOps<T> ops) {
        Entry<V, A> entry = (Entry<V, A>) raw;
        DataResult<T> argument = entry.modifier.argumentCodec(attribute).encodeStart(ops, entry.argument);
        if (entry.modifier.equals(AttributeModifier.override())) return argument;
        return argument.map(arg -> ops.createMap(Map.of("modifier", ops.createString(attribute.type().nameOf(entry.modifier)), "argument", arg)));
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<EnvironmentAttribute<?>> keySet() {
        return entries.keySet();
    }

    public boolean contains(EnvironmentAttribute<?> attribute) {
        return entries.containsKey(attribute);
    }

    @SuppressWarnings("unchecked")
    public <V> @Nullable Entry<V, ?> get(EnvironmentAttribute<V> attribute) {
        return (Entry<V, ?>) entries.get(attribute);
    }

    public <V> V applyModifier(EnvironmentAttribute<V> attribute, V value) {
        Entry<V, ?> entry = get(attribute);
        return entry == null ? value : entry.applyModifier(value);
    }

    public record Entry<Value, Argument>(Argument argument, AttributeModifier<Value, Argument> modifier) {
        public Value applyModifier(Value value) {
            return modifier.apply(value, argument);
        }
    }

    public static final class Builder {
        private final Map<EnvironmentAttribute<?>, Entry<?, ?>> entries = new LinkedHashMap<>();

        public <V, A> Builder modify(EnvironmentAttribute<V> attribute, AttributeModifier<V, A> modifier, A argument) {
            entries.put(attribute, new Entry<>(argument, modifier));
            return this;
        }

        public EnvironmentAttributeMap build() {
            return new EnvironmentAttributeMap(Collections.unmodifiableMap(new LinkedHashMap<>(entries)));
        }
    }
}
