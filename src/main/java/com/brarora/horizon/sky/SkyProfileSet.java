package com.brarora.horizon.sky;

import com.brarora.horizon.weather.TimeWindow;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderSet;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/**
 * One sky data file. A file with {@code biomes}/{@code profiles} is a bundle that expands into many {@link
 * SkyProfile}s; any other file is parsed as a single {@link #of(SkyProfile) profile}.
 */
public record SkyProfileSet(int order, Map<String, BiomeAmbience> biomes,
                            Map<String, SkyProfile> profiles, Optional<SkyProfile> single) {

    /** Path prefix for the profiles expanded from {@code biomes} entries. */
    public static final String BIOME_FOLDER = "biome/";

    /**
     * Every field is optional, so without this check any object, including a single profile's
     * JSON, would decode as an empty bundle. Rejecting the empty case makes the either codec below
     * fall through to the single-profile codec.
     */
    private static final Codec<SkyProfileSet> BUNDLE_CODEC = RecordCodecBuilder
            .<SkyProfileSet>create(i -> i.group(
                    Codec.INT.optionalFieldOf("order", 0).forGetter(SkyProfileSet::order),
                    Codec.unboundedMap(nameCodec(), BiomeAmbience.CODEC).optionalFieldOf("biomes", Map.of()).forGetter(SkyProfileSet::biomes),
                    Codec.unboundedMap(nameCodec(), SkyProfile.CODEC).optionalFieldOf("profiles", Map.of()).forGetter(SkyProfileSet::profiles))
            .apply(i, (o, b, p) -> new SkyProfileSet(o, b, p, Optional.empty())))
            .validate(set -> set.biomes().isEmpty() && set.profiles().isEmpty()
                    ? DataResult.error(() -> "a sky profile set needs biomes or profiles")
                    : DataResult.success(set));

    /** Either a bundle or a single profile; a single profile is written back in its own shape. */
    public static final Codec<SkyProfileSet> CODEC =
            Codec.either(BUNDLE_CODEC, SkyProfile.CODEC).<SkyProfileSet>xmap(
                    e -> e.map(s -> s, SkyProfileSet::of),
                    s -> s.single().<Either<SkyProfileSet, SkyProfile>>map(Either::right).orElseGet(() -> Either.left(s)));

    /** Wraps a single profile. */
    public static SkyProfileSet of(SkyProfile profile) {
        // Order 0 and empty maps, so expand and size see only the single profile. It keeps the
        // file's own id.
        return new SkyProfileSet(0, Map.of(), Map.of(), Optional.of(profile));
    }

    /** Names become identifier paths, so they have to be valid identifier paths. */
    private static Codec<String> nameCodec() {
        // Rejecting a bad name here fails the whole file at load, rather than failing later when
        // the name is turned into an id.
        return Codec.STRING.<String>validate(name -> Identifier.isValidPath(name)
                ? DataResult.success(name)
                : DataResult.error(() -> "not a valid profile name: '" + name + "'"));
    }

    /** Hands every profile in this file back under its final id. */
    public void expand(Identifier file, BiConsumer<Identifier, SkyProfile> found) {
        var namespace = file.getNamespace();
        // A biome entry "desert" in namespace ns yields ns:biome/desert, ns:biome/desert_day and
        // ns:biome/desert_night.
        biomes.forEach((name, ambience) -> ambience.expand(namespace, BIOME_FOLDER + name, found));
        // Named profiles take only the namespace, not the file's path, so equal names in different
        // files of one namespace produce the same id.
        profiles.forEach((name, profile) -> found.accept(Identifier.fromNamespaceAndPath(namespace, name), profile));
        single.ifPresent(profile -> found.accept(file, profile));
    }

    /** How many profiles this file carries. */
    public int size() {
        // Counts entries before any id collision, so this can exceed what actually lands in a
        // merged map.
        var n = profiles.size() + single.map(p -> 1).orElse(0);
        for (var ambience : biomes.values()) n += ambience.size();
        return n;
    }

    /** Expands every file into the flattened id -> profile map, in the order the files come in. */
    public static Map<Identifier, SkyProfile> merge(Iterable<Map.Entry<Identifier, SkyProfileSet>> files) {
        var merged = new LinkedHashMap<Identifier, SkyProfile>();
        // For a repeated id, put replaces the value but keeps its first position, so the later
        // file's profile wins.
        for (var file : files) file.getValue().expand(file.getKey(), merged::put);
        return merged;
    }

    /** Biome ambience that expands into up to three profiles: any time, day and night. */
    public record BiomeAmbience(Optional<HolderSet<Biome>> biomes, Optional<SkyProfile.Part> any,
                                Optional<SkyProfile.Part> day, Optional<SkyProfile.Part> night) {

        public static final Codec<BiomeAmbience> CODEC = RecordCodecBuilder.create(i -> i.group(
                SkyProfile.BIOMES_CODEC.forGetter(BiomeAmbience::biomes),
                SkyProfile.Part.CODEC.optionalFieldOf("any").forGetter(BiomeAmbience::any),
                SkyProfile.Part.CODEC.optionalFieldOf("day").forGetter(BiomeAmbience::day),
                SkyProfile.Part.CODEC.optionalFieldOf("night").forGetter(BiomeAmbience::night))
                .apply(i, BiomeAmbience::new));

        public int size() {
            // Must stay in step with expand: one profile per present part.
            return (any.isPresent() ? 1 : 0) + (day.isPresent() ? 1 : 0) + (night.isPresent() ? 1 : 0);
        }

        /** Expands into profiles named {@code path}, {@code path_day} and {@code path_night}. */
        private void expand(String namespace, String path, BiConsumer<Identifier, SkyProfile> found) {
            any.ifPresent(p -> found.accept(Identifier.fromNamespaceAndPath(namespace, path),
                    p.at(biomes, TimeWindow.ANY)));
            // The day and night parts get suffixed ids and the matching time window; "any" keeps
            // the bare path.
            day.ifPresent(p -> found.accept(Identifier.fromNamespaceAndPath(namespace, path + "_day"),
                    p.at(biomes, TimeWindow.DAY)));
            night.ifPresent(p -> found.accept(Identifier.fromNamespaceAndPath(namespace, path + "_night"),
                    p.at(biomes, TimeWindow.NIGHT)));
        }
    }
}
