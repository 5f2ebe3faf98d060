package com.brarora.horizon.weather;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Where a cloud texture finds its colour. */
public enum TintSource implements StringRepresentable {
    /** No tint. */
    NONE("none"),
    /** One flat colour. */
    FIXED("fixed"),
    BIOME_FOLIAGE("biome_foliage"),
    BIOME_GRASS("biome_grass"),
    BIOME_WATER("biome_water"),
    BIOME_FOG("biome_fog"),
    /** The map colour of the block here. */
    BLOCK_MAP_COLOR("block_map_color"),
    SEASON_PALETTE("season_palette");

    /**
     * Reads and writes the strings passed to each constant, so renaming a constant leaves data
     * intact but changing a string does not.
     */
    public static final Codec<TintSource> CODEC = StringRepresentable.fromEnum(TintSource::values);

    private final String serializedName;

    TintSource(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
