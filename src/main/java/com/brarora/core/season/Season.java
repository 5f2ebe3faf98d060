package com.brarora.core.season;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The four seasons, in the order the year runs through them. */
public enum Season implements StringRepresentable {
    SPRING, SUMMER, AUTUMN, WINTER;

    private static final Season[] VALUES = values();

    /** Reads and writes the lower-case name, e.g. {@code "autumn"}. */
    public static final Codec<Season> CODEC = StringRepresentable.fromEnum(Season::values);

    /** The shared array of all seasons; callers must not change it. */
    public static Season[] valuesView() {
        return VALUES;
    }

    public Season next() {
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    public String getTranslationKey() {
        return "season.genesis_core." + getSerializedName();
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
