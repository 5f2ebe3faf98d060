package com.brarora.horizon.sky;

import com.brarora.core.climate.BiomeDownfall;
import com.brarora.horizon.GenesisHorizon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/**
 * Profiles for the biomes no biome profile has claimed.
 *
 * <p>Every day profile under {@code biome/} whose filter is a {@code c:}
 * climate tag, and which has a matching night profile, forms a family with
 * the average temperature and downfall of its tag's members. Each uncovered
 * biome joins the family nearest its own temperature and downfall, and gets
 * copies of that family's day and night profiles under {@code fallback/}.
 */
public final class BiomeFallback {

    /**
     * Every fallback copy gets this priority, whatever priority its source profile had.
     */
    private static final int PRIORITY = 5;
    private static final String FOLDER = "fallback/";

    private static final float REACH = 1.5F;

    /** Tags that name where a biome sits rather than its climate; never used as families. */
    private static final Set<String> NOT_A_CLIMATE = Set.of(
            "is_cave", "is_underground", "is_mushroom");

    /** Temperature differences are divided by this before they are weighed against downfall. */
    private static final float TEMPERATURE_SPAN = 1.5F;


    /** A day/night profile pair and the average climate of its tag's members. */
    private record Family(Identifier day, Identifier night, float temperature, float downfall) {}


    private BiomeFallback() {}


    /**
     * The profiles for the biomes nothing has claimed, or an empty map.
     * Every biome of the registry not named in any biome profile's filter
     * joins the family whose climate is most like its own.
     */
    public static Map<Identifier, SkyProfile> forUncovered(
            RegistryAccess access, Map<Identifier, SkyProfile> profiles) {

        HolderLookup.RegistryLookup<Biome> biomes =
                access.lookup(Registries.BIOME).orElse(null);
        if (biomes == null) {
            return Map.of();
        }

        // Which biomes the biome profiles already claim, and which of them form families.
        Set<Identifier> covered = new HashSet<>();
        List<Family> families = new ArrayList<>();
        for (Map.Entry<Identifier, SkyProfile> entry : profiles.entrySet()) {
            Identifier id = entry.getKey();
            // Only profiles under biome/ claim biomes or head families; all others are ignored
            // here.
            if (!id.getPath().startsWith("biome/")) {
                continue;
            }
            HolderSet<Biome> filter = entry.getValue().biomes().orElse(null);
            if (filter == null) {
                continue;
            }
            // Every keyed member counts as covered, even when its profile forms no family. Members
            // without a key are skipped.
            filter.forEach(member -> member.unwrapKey()
                    .ifPresent(key -> covered.add(key.identifier())));

            // Night profiles pass through here too, but familyOf rejects them for lacking the _day
            // suffix.
            Family family = familyOf(id, filter, profiles);
            if (family != null) {
                families.add(family);
            }
        }
        // With no family there is nowhere to put an uncovered biome.
        if (families.isEmpty()) {
            return Map.of();
        }

        // Which family each uncovered biome joins, by its base temperature and downfall.
        Map<Family, List<Holder<Biome>>> adopted = new LinkedHashMap<>();
        for (Holder.Reference<Biome> biome : biomes.listElements().toList()) {
            if (covered.contains(biome.key().identifier())) {
                continue;
            }
            // A biome too far from every family stays unclaimed and gets no profile.
            Family nearest = nearest(
                    families,
                    biome.value().getBaseTemperature(),
                    BiomeDownfall.of(biome.value()));
            if (nearest == null) {
                continue;
            }
            adopted.computeIfAbsent(nearest, family -> new ArrayList<>()).add(biome);
        }
        if (adopted.isEmpty()) {
            return Map.of();
        }

        Map<Identifier, SkyProfile> built = new LinkedHashMap<>();
        int count = 0;
        for (Map.Entry<Family, List<Holder<Biome>>> entry : adopted.entrySet()) {
            Family family = entry.getKey();
            HolderSet<Biome> filter = HolderSet.direct(entry.getValue());

            // A family exists only when its night profile exists, so both lookups find a source.
            // add still skips a missing one.
            add(built, profiles, family.day(), filter);
            add(built, profiles, family.night(), filter);
            // Counts adopted biomes, not profiles; each family yields two profiles.
            count += entry.getValue().size();
        }

        GenesisHorizon.LOGGER.info(
                "{} biome(s) had no air of their own; adopted by {} families"
                        + " from their own temperature and downfall",
                count, adopted.size());

        return built;
    }


    /**
     * One adopted copy of {@code source}. Only the filter, the path and the
     * priority change; the path moves from {@code biome/} to
     * {@code fallback/}.
     */
    private static void add(
            Map<Identifier, SkyProfile> built,
            Map<Identifier, SkyProfile> profiles,
            Identifier source,
            HolderSet<Biome> filter) {

        SkyProfile from = profiles.get(source);
        if (from == null) {
            return;
        }
        // Assumes the source path starts with biome/, which holds for every family. For example,
        // ns:biome/cold_day becomes ns:fallback/cold_day in the same namespace.
        Identifier id = Identifier.fromNamespaceAndPath(
                source.getNamespace(),
                FOLDER + source.getPath().substring("biome/".length()));

        // Only the filter and priority differ from the source; every other field is reused as is.
        built.put(id, new SkyProfile(
                Optional.of(filter),
                from.seasons(),
                from.time(),
                from.weather(),
                from.y(),
                from.sky(),
                from.strength(),
                PRIORITY,
                from.attributes(),
                from.haze()));
    }

    /**
     * The family whose climate sits nearest the given one, or {@code null}
     * if none lies within the search distance.
     */
    private static @Nullable Family nearest(List<Family> families, float temperature, float downfall) {
        Family best = null;
        // The search distance is REACH, 1.5, compared squared. Downfall alone may differ by just under
        // 1.5; temperature alone by just under 2.25 after scaling. The exact limit is excluded.
        float closest = REACH * REACH;
        for (Family family : families) {
            // Example: a temperature gap of 0.75 counts as 0.5, as much as a downfall gap of 0.5.
            float warmth = (family.temperature() - temperature) / TEMPERATURE_SPAN;
            float wet = family.downfall() - downfall;
            float distance = warmth * warmth + wet * wet;
            // Strict comparison means that on a tie the family listed first wins.
            if (distance < closest) {
                closest = distance;
                best = family;
            }
        }
        return best;
    }


    /**
     * The day profile of the family nearest the given climate, or
     * {@code null} if there is none.
     */
    public static @Nullable Identifier familyFor(
            RegistryAccess access, Map<Identifier, SkyProfile> profiles,
            float temperature, float downfall) {

        // Families are rebuilt on each call by the same rules as forUncovered.
        List<Family> families = new ArrayList<>();
        for (Map.Entry<Identifier, SkyProfile> entry : profiles.entrySet()) {
            Identifier id = entry.getKey();
            HolderSet<Biome> filter = entry.getValue().biomes().orElse(null);
            if (filter == null || !id.getPath().startsWith("biome/")) {
                continue;
            }
            Family family = familyOf(id, filter, profiles);
            if (family != null) {
                families.add(family);
            }
        }
        Family best = nearest(families, temperature, downfall);
        return best == null ? null : best.day();
    }


    /**
     * The family a day profile heads, or {@code null} if its filter is not a
     * {@code c:} climate tag with members, or it has no matching night profile.
     */
    private static @Nullable Family familyOf(
            Identifier id, HolderSet<Biome> filter, Map<Identifier, SkyProfile> profiles) {

        if (!id.getPath().endsWith("_day")) {
            return null;
        }
        // The filter must be a named tag; a direct list of biomes never heads a family.
        @Nullable TagKey<Biome> tag = filter.unwrapKey().orElse(null);
        if (tag == null
                || !"c".equals(tag.location().getNamespace())
                || NOT_A_CLIMATE.contains(tag.location().getPath())) {
            return null;
        }

        float temperature = 0F;
        float downfall = 0F;
        int members = 0;
        // Each member counts once in the plain average of base temperature and downfall.
        for (Holder<Biome> member : filter) {
            temperature += member.value().getBaseTemperature();
            downfall += BiomeDownfall.of(member.value());
            members++;
        }
        // An empty tag gives no average and is rejected here, so there is no division by zero.
        if (members == 0) {
            return null;
        }

        String dayPath = id.getPath();
        // Example: ns:biome/temperate_day pairs with ns:biome/temperate_night.
        Identifier night = Identifier.fromNamespaceAndPath(
                id.getNamespace(),
                dayPath.substring(0, dayPath.length() - "_day".length())
                        + "_night");
        if (!profiles.containsKey(night)) {
            return null;
        }
        return new Family(id, night, temperature / members, downfall / members);
    }
}
