package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.function.Supplier;

/** Stand-in for Minecraft's StringRepresentable: a value with a serialised name. */
public interface StringRepresentable {
    String getSerializedName();

    /** Reads and writes enum constants by their serialised names. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.STRING.comapFlatMap(name -> Arrays.stream(all).filter(e -> e.getSerializedName().equals(name)).findFirst()
                        .<DataResult<E>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown element name: " + name)),
                StringRepresentable::getSerializedName);
    }
}
