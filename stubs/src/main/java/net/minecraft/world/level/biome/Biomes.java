package net.minecraft.world.level.biome;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's Biomes: the biome keys, their climate, and the small world's layout:
 * bands 256 blocks wide along x, plains at the origin (x from -128 to 127), then BANDS in order,
 * repeating every BANDS.size() bands (negative x counts back from the end).
 */
public final class Biomes {
    /**
     * The game's Biomes holds only keys; the band layout and bootstrap exist only in this stub.
     */
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> BADLANDS = key("badlands");
    public static final ResourceKey<Biome> TAIGA = key("taiga");
    public static final ResourceKey<Biome> SAVANNA = key("savanna");
    public static final ResourceKey<Biome> JUNGLE = key("jungle");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> BIRCH_FOREST = key("birch_forest");
    public static final ResourceKey<Biome> SNOWY_TAIGA = key("snowy_taiga");
    public static final ResourceKey<Biome> RIVER = key("river");
    public static final List<ResourceKey<Biome>> BANDS = List.of(PLAINS, FOREST, SNOWY_PLAINS, DESERT, BADLANDS, TAIGA,
            SAVANNA, JUNGLE, SWAMP, BIRCH_FOREST, SNOWY_TAIGA, RIVER);
    public static final int BAND_WIDTH = 256;

    private Biomes() {
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    public static ResourceKey<Biome> bandAt(int x, int z) {
        // Only x matters. For x = 200, floorDiv(328, 256) = 1 gives FOREST; for x = -129,
        // floorDiv(-1, 256) = -1 and floorMod gives 11, which is RIVER.
        return BANDS.get(Math.floorMod(Math.floorDiv(x + BAND_WIDTH / 2, BAND_WIDTH), BANDS.size()));
    }

    /** Registers every biome above (with vanilla temperatures and downfall) into the biome registry. */
    public static void bootstrap(Registry<Biome> registry) {
        add(registry, PLAINS, true, 0.8F, 0.4F, 0x91BD59, 0x77AB2F, 0x3F76E4);
        add(registry, FOREST, true, 0.7F, 0.8F, 0x79C05A, 0x59AE30, 0x3F76E4);
        add(registry, SNOWY_PLAINS, true, 0.0F, 0.5F, 0x80B497, 0x60A17B, 0x3F76E4);
        add(registry, DESERT, false, 2.0F, 0.0F, 0xBFB755, 0xAEA42A, 0x3F76E4);
        add(registry, BADLANDS, false, 2.0F, 0.0F, 0x90814D, 0x9E814D, 0x3F76E4);
        add(registry, TAIGA, true, 0.25F, 0.8F, 0x86B783, 0x68A464, 0x3F76E4);
        add(registry, SAVANNA, false, 2.0F, 0.0F, 0xBFB755, 0xAEA42A, 0x3F76E4);
        add(registry, JUNGLE, true, 0.95F, 0.9F, 0x59C93C, 0x30BB0B, 0x3F76E4);
        add(registry, SWAMP, true, 0.8F, 0.9F, 0x6A7039, 0x6A7039, 0x617B64);
        add(registry, BIRCH_FOREST, true, 0.6F, 0.6F, 0x88BB67, 0x6BA941, 0x3F76E4);
        add(registry, SNOWY_TAIGA, true, -0.5F, 0.4F, 0x80B497, 0x60A17B, 0x3D57D6);
        add(registry, RIVER, true, 0.5F, 0.5F, 0x8EB971, 0x71A74D, 0x3F76E4);
    }

    private static void add(Registry<Biome> registry, ResourceKey<Biome> key, boolean precipitation, float temperature,
            float downfall, int grass, int foliage, int water) {
        // Running bootstrap again keeps the biomes registered first.
        if (!registry.containsKey(key.identifier())) {
            registry.register(key, new Biome(new Biome.ClimateSettings(precipitation, temperature, downfall), grass, foliage, water));
        }
    }
}
