package net.minecraft.world.attribute;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's EnvironmentAttribute: a typed environment value with a default and an optional range. */
public final class EnvironmentAttribute<Value> {
    private final AttributeType<Value> type;
    private final Value defaultValue;
    private final @Nullable AttributeRange<Value> range;

    private EnvironmentAttribute(AttributeType<Value> type, Value defaultValue, @Nullable AttributeRange<Value> range) {
        this.type = type;
        this.defaultValue = defaultValue;
        this.range = range;
    }

    public static <Value> Builder<Value> builder(AttributeType<Value> type) {
        return new Builder<>(type);
    }

    public AttributeType<Value> type() {
        return type;
    }

    public Value defaultValue() {
        return defaultValue;
    }

    public Value sanitizeValue(Value value) {
        return range == null ? value : range.sanitize(value);
    }

    public Codec<Value> valueCodec() {
        return type.valueCodec().xmap(this::sanitizeValue, value -> value);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE.getKey(this));
    }

    public static final class Builder<Value> {
        private final AttributeType<Value> type;
        private @Nullable Value defaultValue;
        private @Nullable AttributeRange<Value> range;

        private Builder(AttributeType<Value> type) {
            this.type = type;
        }

        public Builder<Value> defaultValue(Value value) {
            defaultValue = value;
            return this;
        }

        public Builder<Value> valueRange(AttributeRange<Value> valueRange) {
            range = valueRange;
            return this;
        }

        /** Every attribute here is read per position, and client and server share one machine: these mark intent only. */
        public Builder<Value> spatiallyInterpolated() {
            return this;
        }

        public Builder<Value> syncable() {
            return this;
        }

        public EnvironmentAttribute<Value> build() {
            if (defaultValue == null) throw new IllegalStateException("Environment attribute without a default value");
            return new EnvironmentAttribute<>(type, defaultValue, range);
        }
    }
}
