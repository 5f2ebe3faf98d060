package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Stand-in for Minecraft's CompoundTag: named string and number values. */
public final class CompoundTag {
    /** Each value as a tree string or number, read back the same way. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                CompoundTag tag = new CompoundTag();
                for (Map.Entry<String, T> entry : map.entrySet()) {
                    // Unlike NBT, which keeps each number's tag type, this stub reads any whole
                    // number back as a long and any other number as a double, so putInt("a", 5)
                    // returns as 5L.
                    Optional<?> read = ops.getNumberValue(entry.getValue()).result()
                            .<Object>map(n -> n.doubleValue() == n.longValue() ? (Object) n.longValue() : n.doubleValue())
                            .or(() -> ops.getStringValue(entry.getValue()).result());
                    // Nested compounds and lists, which real NBT holds, fail here.
                    if (read.isEmpty()) return DataResult.error(() -> "Not a tag value: " + entry.getKey());
                    tag.values.put(entry.getKey(), read.get());
                }
                return DataResult.success(tag);
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag tag) {
            Map<String, T> out = new LinkedHashMap<>();
            tag.values.forEach((key, value) -> out.put(key,
                    value instanceof Number n ? ops.createNumeric(n) : ops.createString(value.toString())));
            return DataResult.success(ops.createMap(out));
        }
    };
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Number n ? n.intValue() : fallback;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag tag && values.equals(tag.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
