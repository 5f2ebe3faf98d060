/*
 * Holds the storm colours one biome set uses, decoded from data. CODEC parses one entry and
 * SET_CODEC wraps it for DataSet, while loaded reads the registry under REGISTRY into a map keyed
 * by id. A caller tests covers for a biome, then asks colourFor for a definition's colour, with
 * layered fallbacks.
 */
package com.brarora.horizon.weather;

import com.brarora.horizon.data.DataSet;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** The colour each storm definition gets in a set of biomes, loaded from data. */
public record StormPalette(
        HolderSet<Biome> biomes, int priority, Map<Identifier, Integer> colours, Optional<Integer> fallback) {

    public static final ResourceKey<Registry<DataSet<StormPalette>>> REGISTRY = ResourceKey.createRegistryKey(
            Identifier.fromNamespaceAndPath("genesis_horizon", "storm_palette"));

    public static Map<Identifier, StormPalette> loaded(RegistryAccess access) {
        return DataSet.loaded(access, REGISTRY);
    }

    /** {@code #RRGGBB}, with or without the hash. */
    private static final Codec<Integer> COLOUR = Codec.STRING.comapFlatMap(
            text -> {
                // Only one leading hash is stripped, so "#FF8800" and "FF8800" both decode to
                // 0xFF8800.
                String hex = text.startsWith("#") ? text.substring(1) : text;
                try {
                    // The mask keeps the low 24 bits, so a longer string such as "1FF8800" still
                    // decodes to 0xFF8800.
                    return DataResult.success(Integer.parseInt(hex, 16) & 0xFFFFFF);
                } catch (final NumberFormatException notAColour) {
                    // Bad text becomes a DataResult error rather than an exception, so decoding
                    // reports the offending string.
                    return DataResult.error(() -> "Not a #RRGGBB colour: " + text);
                }
            },
            colour -> String.format("#%06X", colour & 0xFFFFFF));

    /**
     * An absent priority decodes as 0 and absent colours as an empty map, while an absent fallback
     * stays empty, which sends colourFor straight to the caller's value.
     */
    public static final Codec<StormPalette> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    RegistryCodecs.homogeneousList(Registries.BIOME)
                            .fieldOf("biomes")
                            .forGetter(StormPalette::biomes),
                    Codec.INT
                            .optionalFieldOf("priority", 0)
                            .forGetter(StormPalette::priority),
                    Codec.unboundedMap(Identifier.CODEC, COLOUR)
                            .optionalFieldOf("colours", Map.of())
                            .forGetter(StormPalette::colours),
                    COLOUR.optionalFieldOf("fallback").forGetter(StormPalette::fallback))
            .apply(instance, StormPalette::new));

    public static final Codec<DataSet<StormPalette>> SET_CODEC = DataSet.codec(CODEC);

    public boolean covers(Holder<Biome> biome) {
        return biomes.contains(biome);
    }

    /**
     * The colour for {@code definition}: its own entry if there is one, else the
     * palette's fallback, else {@code shippedWith}.
     */
    public int colourFor(Identifier definition, int shippedWith) {
        // A null here means the definition has no entry in this palette.
        Integer colour = colours.get(definition);
        if (colour != null) return colour;

        // Example: with no entry and no fallback, colourFor(id, 0x808080) returns 0x808080.
        return fallback.orElse(shippedWith);
    }
}
