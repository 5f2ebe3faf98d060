package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.ModConfig;
import org.jspecify.annotations.Nullable;

/**
 * Stand-in for NeoForge's ModConfigSpec: values with defaults, ranges, enums and lists, read from and written to
 * a TOML file by ModConfig. Reading or setting a value before its config is loaded throws IllegalStateException.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String[]> sectionComments;
    private @Nullable ModConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(value -> value.owner = this);
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Takes the values read from the file (dotted key to TOML value); missing or invalid ones get their default. */
    public void load(ModConfig config, Map<String, Object> raw) {
        for (ConfigValue<?> value : values) {
            Object read = raw.get(String.join(".", value.path));
            Object corrected = read == null ? null : value.spec.correct(read);
            value.value = corrected != null ? corrected : value.spec.defaultValue;
        }
        this.config = config;
    }

    public void save() {
        if (config == null) throw new IllegalStateException("Cannot save a config that is not loaded");
        config.save();
    }

    /** The file text: each section's header and comment, then each value with its comment, range and current value. */
    public String toToml() {
        StringBuilder out = new StringBuilder();
        List<List<String>> written = new ArrayList<>();
        for (ConfigValue<?> value : values) {
            List<String> section = value.path.subList(0, value.path.size() - 1);
            for (int depth = 1; depth <= section.size(); depth++) {
                List<String> prefix = section.subList(0, depth);
                if (written.contains(prefix)) continue;
                written.add(prefix);
                out.append('\n');
                comment(out, "", sectionComments.getOrDefault(prefix, new String[0]));
                out.append('[').append(String.join(".", prefix)).append("]\n");
            }
            String indent = "    ".repeat(section.size());
            comment(out, indent, value.spec.comment);
            if (value.spec.range != null) out.append(indent).append("# Range: ").append(value.spec.range).append('\n');
            if (value.spec.defaultValue instanceof Enum<?> e) {
                out.append(indent).append("# Allowed Values: ")
                        .append(String.join(", ", Arrays.stream(e.getDeclaringClass().getEnumConstants()).map(Enum::name).toList()))
                        .append('\n');
            }
            out.append(indent).append(value.path.getLast()).append(" = ").append(toml(value.value)).append('\n');
        }
        return out.toString().stripLeading();
    }

    private static void comment(StringBuilder out, String indent, String[] lines) {
        for (String line : lines) out.append(indent).append("# ").append(line).append('\n');
    }

    private static String toml(@Nullable Object value) {
        if (value instanceof Enum<?> e) return toml(e.name());
        if (value instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        if (value instanceof List<?> list) {
            return list.stream().map(ModConfigSpec::toml).toList().toString();
        }
        return String.valueOf(value);
    }

    /** A value's rules: its comment, default, range and how a raw TOML value becomes a valid one (null if it cannot). */
    public static class ValueSpec {
        private final String[] comment;
        private final Object defaultValue;
        private final @Nullable Range<?> range;
        private final Function<Object, @Nullable Object> adapter;

        ValueSpec(String[] comment, Object defaultValue, @Nullable Range<?> range, Function<Object, @Nullable Object> adapter) {
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.range = range;
            this.adapter = adapter;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> @Nullable Range<V> getRange() {
            return (Range<V>) range;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Nullable Object correct(Object raw) {
            Object adapted = adapter.apply(raw);
            return adapted != null && range != null ? ((Range) range).clamp((Comparable) adapted) : adapted;
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        V clamp(V value) {
            return value.compareTo(min) < 0 ? min : value.compareTo(max) > 0 ? max : value;
        }

        @Override
        public String toString() {
            return min + " ~ " + max;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final ValueSpec spec;
        private @Nullable ModConfigSpec owner;
        private @Nullable Object value;

        ConfigValue(List<String> path, ValueSpec spec) {
            this.path = path;
            this.spec = spec;
        }

        private ModConfigSpec loaded() {
            if (owner == null || !owner.isLoaded()) {
                throw new IllegalStateException("Cannot use config value " + String.join(".", path) + " before its config is loaded");
            }
            return owner;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            loaded();
            return (T) value;
        }

        public void set(T newValue) {
            loaded();
            value = newValue;
        }

        public void save() {
            loaded().save();
        }

        @SuppressWarnings("unchecked")
        public T getDefault() {
            return (T) spec.defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public ValueSpec getSpec() {
            return spec;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String[]> sectionComments = new LinkedHashMap<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment.length > 0) sectionComments.put(List.copyOf(path), comment);
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, Object defaultValue, @Nullable Range<?> range,
                                                 Function<Object, @Nullable Object> adapter,
                                                 BiFunction<List<String>, ValueSpec, V> factory) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            V value = factory.apply(List.copyOf(full), new ValueSpec(comment, defaultValue, range, adapter));
            comment = new String[0];
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, defaultValue, null, raw -> raw instanceof Boolean ? raw : null, BooleanValue::new);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, defaultValue, new Range<>(min, max), raw -> raw instanceof Long n
                    ? (Integer) (int) Math.clamp(n, Integer.MIN_VALUE, Integer.MAX_VALUE) : null, IntValue::new);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, defaultValue, new Range<>(min, max),
                    raw -> raw instanceof Number n ? (Double) n.doubleValue() : null, DoubleValue::new);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(name, defaultValue, null, raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .filter(e -> e.name().equalsIgnoreCase(String.valueOf(raw))).findFirst().orElse(null), EnumValue::new);
        }

        /** Invalid elements are dropped; newElement is what an editor adds to the list. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                                                                        Supplier<T> newElement, Predicate<Object> validator) {
            // This stub never uses newElement, unlike NeoForge, whose config screen calls it when
            // a list element is added.
            return add(name, List.copyOf(defaultValue), null,
                    raw -> raw instanceof List<?> list ? list.stream().filter(validator).toList() : null, ConfigValue::new);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }
}
