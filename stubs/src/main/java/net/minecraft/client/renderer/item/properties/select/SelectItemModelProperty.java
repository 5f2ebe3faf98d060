package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Stand-in for Minecraft's SelectItemModelProperty: the value an item model's "select" case is chosen by. */
public interface SelectItemModelProperty<T> {
    @Nullable T get(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed,
            ItemDisplayContext displayContext);

    Codec<T> valueCodec();

    Type<? extends SelectItemModelProperty<T>, T> type();

    /** How the property and its case values are read from an item model file. */
    record Type<P extends SelectItemModelProperty<T>, T>(MapCodec<P> codec, Codec<T> valueCodec) {
        public static <P extends SelectItemModelProperty<T>, T> Type<P, T> create(MapCodec<P> codec, Codec<T> valueCodec) {
            return new Type<>(codec, valueCodec);
        }
    }
}
