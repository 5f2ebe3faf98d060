package net.neoforged.neoforge.common.world;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Stand-in for NeoForge's biome modifiers: the {@code neoforge:add_features} ones in
 * {@code data/<ns>/neoforge/biome_modifier/}, applied when the server starts. Each names biomes and placed features
 * ({@code worldgen/placed_feature/}, naming a {@code worldgen/configured_feature/}); placement lists are not read, so
 * a feature is placed once per chunk at its origin.
 */
public final class BiomeModifiers {
    private BiomeModifiers() {
    }

    /** The configured features each biome gains, in file order. */
    public static Map<Biome, List<ConfiguredFeature<?, ?>>> addedFeatures(ResourceManager data, RegistryAccess registries) {
        Map<Biome, List<ConfiguredFeature<?, ?>>> added = new HashMap<>();
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        for (Resource file : data.listResources("neoforge/biome_modifier", id -> id.getPath().endsWith(".json")).values()) {
            JsonObject modifier = file.readJson().getAsJsonObject();
            // Other modifier types are skipped, so NeoForge's remove_features and add_spawns
            // modifiers have no effect here.
            if (!modifier.get("type").getAsString().equals("neoforge:add_features")) {
                continue;
            }
            HolderSet<Biome> biomes = RegistryCodecs.homogeneousList(Registries.BIOME).parse(ops, modifier.get("biomes"))
                    .getOrThrow(IllegalStateException::new);
            // The step field is never read, unlike NeoForge, which adds the features to that
            // decoration step.
            JsonElement named = modifier.get("features");
            List<ConfiguredFeature<?, ?>> features = new ArrayList<>();
            for (JsonElement id : named.isJsonArray() ? named.getAsJsonArray().asList() : List.of(named)) {
                features.add(configured(data, file(data, "placed_feature", id.getAsString()).getAsJsonObject().get("feature")));
            }
            for (Holder<Biome> biome : biomes) {
                added.computeIfAbsent(biome.value(), b -> new ArrayList<>()).addAll(features);
            }
        }
        return added;
    }

    /** A configured feature: its id, or the object inline. */
    private static ConfiguredFeature<?, ?> configured(ResourceManager data, JsonElement feature) {
        JsonObject json = feature.isJsonPrimitive() ? file(data, "configured_feature", feature.getAsString()).getAsJsonObject()
                : feature.getAsJsonObject();
        Identifier type = Identifier.parse(json.get("type").getAsString());
        var kind = BuiltInRegistries.FEATURE.getValue(type);
        if (kind == null) {
            throw new IllegalStateException("Unknown feature type " + type);
        }
        return kind.configuredCodec().codec().parse(JsonOps.INSTANCE, json).getOrThrow(IllegalStateException::new);
    }

    private static JsonElement file(ResourceManager data, String kind, String id) {
        Identifier name = Identifier.parse(id);
        Identifier path = Identifier.fromNamespaceAndPath(name.getNamespace(), "worldgen/" + kind + "/" + name.getPath() + ".json");
        return data.getResource(path).orElseThrow(() -> new IllegalStateException("Missing " + kind + " " + id)).readJson();
    }
}
