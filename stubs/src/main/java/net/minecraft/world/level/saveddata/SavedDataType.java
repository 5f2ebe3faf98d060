package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's SavedDataType: the id, the fresh-value constructor and the codec of a SavedData. */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec) {
}
