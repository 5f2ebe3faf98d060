/*
 * Tests the datapack data layer inside a running host, using the server(), level() and related
 * helpers from HostTest. Each JSON string is parsed with JsonParser and decoded through a type's
 * Codec with registry-aware ops, so biome ids and tags can resolve. A helper counts a fixture as
 * rejected whether it fails through an error result or a thrown IllegalArgumentException. The
 * tests check three things: that loaded registries and the crop climate map reach their
 * client-side readers; that DataSet files expand into named entries, with later orders winning;
 * and that each codec validates its fields and fills in defaults.
 */
package com.brarora.horizon.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.atmosphere.StormPalettes;
import com.brarora.horizon.farming.CropClimate;
import com.brarora.horizon.farming.CropFertility;
import com.brarora.horizon.sky.SkyProfile;
import com.brarora.horizon.sky.SkyProfileSet;
import com.brarora.horizon.weather.MeteorShower;
import com.brarora.horizon.weather.StormPalette;
import com.brarora.horizon.weather.TimeWindow;
import com.brarora.horizon.weather.WeatherParticle;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class DataSetTest extends HostTest {
    /**
     * Colour key shared by the storm palette assertions.
     */
    private static final Identifier SAND_MID = id("sand_mid");

    /**
     * Every test id uses the genesis_horizon namespace, so id("mist") becomes
     * genesis_horizon:mist.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("genesis_horizon", path);
    }

    private static <T> DataResult<T> parse(Codec<T> codec, String json) {
        JsonElement element = JsonParser.parseString(json);
        // Plain JsonOps could not resolve references such as "minecraft:desert" or "#c:is_desert".
        // RegistryOps built on the server's registry access lets biome entries and tags decode.
        return codec.parse(RegistryOps.create(JsonOps.INSTANCE, server().registryAccess()), element);
    }

    private static <T> T decode(Codec<T> codec, String json) {
        // A decode error becomes an AssertionError carrying the codec's message, so a bad fixture
        // fails the test at once.
        return parse(codec, json).getOrThrow(AssertionError::new);
    }

    /**
     * A rejection can surface in two ways: the codec returns an error result, or a record's own
     * check throws IllegalArgumentException during parse. Both count as rejected, and any other
     * exception still fails the test.
     */
    private static boolean rejects(Codec<?> codec, String json) {
        try {
            return parse(codec, json).isError();
        } catch (IllegalArgumentException thrownByTheRecord) {
            return true;
        }
    }

    @Test
    void datapackRegistriesAndTheCropMapReachTheirReaders() {
        // Reads through the client level's registry access, which shows the datapack registries
        // reached the client and not only the server.
        RegistryAccess client = Minecraft.getInstance().level.registryAccess();
        assertTrue(WeatherParticle.loaded(client).keySet().containsAll(List.of(id("rain_drop"), id("mist"), id("sand_haze"))));
        // The biomes at x 700 and x 900 get different colours for the same key. At the origin the
        // palette lookup returns the caller's fallback argument 7 unchanged.
        assertEquals(0xC9A26E, StormPalettes.colourFor(client, level().getBiome(new BlockPos(700, 64, 0)), SAND_MID, 1));
        assertEquals(0xB8683A, StormPalettes.colourFor(client, level().getBiome(new BlockPos(900, 64, 0)), SAND_MID, 1));
        assertEquals(7, StormPalettes.colourFor(client, level().getBiome(BlockPos.ZERO), SAND_MID, 7));
        // Wheat has a full climate entry and potatoes one marked frost-tender. Stone has no entry
        // and yields null.
        assertEquals(new CropClimate(2, 30, 0.2f, 0.85f, CropClimate.Frost.HARDY), CropFertility.climateFor(Blocks.WHEAT.defaultBlockState()));
        assertEquals(CropClimate.Frost.TENDER, CropFertility.climateFor(Blocks.POTATOES.defaultBlockState()).frost());
        assertNull(CropFertility.climateFor(Blocks.STONE.defaultBlockState()));
    }

    @Test
    void setsNameTheirEntriesAndLaterOrdersWin() {
        Codec<DataSet<MeteorShower>> codec = MeteorShower.SET_CODEC;
        Map<Identifier, MeteorShower> found = new LinkedHashMap<>();
        // In a file with "entries", each key becomes its own id in the file's namespace, so "a"
        // becomes genesis_horizon:a and the file path is dropped. A file without "entries" is
        // named by its own id. The expected order a, b, showers/lone follows the order of
        // expansion.
        decode(codec, "{\"entries\":{\"a\":{\"peak\":0.1,\"peak_rate\":1},\"b\":{\"peak\":0.2,\"peak_rate\":1}}}")
                .expand(id("showers/spring"), found::put);
        decode(codec, "{\"peak\":0.3,\"peak_rate\":1}").expand(id("showers/lone"), found::put);
        assertEquals(List.of(id("a"), id("b"), id("showers/lone")), List.copyOf(found.keySet()));
        // An empty entries map is rejected. So is a key that is not a valid identifier path, such
        // as one with a space and capitals.
        assertTrue(rejects(codec, "{\"entries\":{}}"));
        assertTrue(rejects(codec, "{\"entries\":{\"Bad Name\":{\"peak\":0.1,\"peak_rate\":1}}}"));

        Map<Identifier, SkyProfile> sky = new LinkedHashMap<>();
        // Each key under "biomes" expands to biome/<key> for its "any" profile and
        // biome/<key>_night for its "night" profile. The night variant carries TimeWindow.NIGHT. A
        // single profile keeps the file id.
        decode(SkyProfileSet.CODEC, "{\"biomes\":{\"vale\":{\"biomes\":\"#c:is_desert\",\"any\":{\"strength\":0.5},\"night\":{}}}}")
                .expand(id("sky/file"), sky::put);
        decode(SkyProfileSet.CODEC, "{\"strength\":0.3}").expand(id("sky/lone"), sky::put);
        assertEquals(List.of(id("biome/vale"), id("biome/vale_night"), id("sky/lone")), List.copyOf(sky.keySet()));
        assertEquals(TimeWindow.NIGHT, sky.get(id("biome/vale_night")).time());
        assertEquals(0.5f, sky.get(id("biome/vale")).strength());
        // A strength of 2 is out of range for a profile, so the whole set is rejected.
        assertTrue(rejects(SkyProfileSet.CODEC, "{\"biomes\":{\"vale\":{\"any\":{\"strength\":2}}}}"));

        RegistryAccess access = new RegistryAccess();
        // A RegistryAccess that lacks the meteor registry gives an empty map rather than an error.
        assertTrue(DataSet.loaded(access, MeteorShower.REGISTRY).isEmpty());
        Registry<DataSet<MeteorShower>> registry = access.add(new MappedRegistry<>(MeteorShower.REGISTRY));
        // Both files define "dup". a_late sorts first by name but has order 5; z_early has the
        // default order. The expected peak of 0.9 shows a_late applied later and won. The key
        // order dup, other matches z_early being applied first.
        registry.register(ResourceKey.create(MeteorShower.REGISTRY, id("a_late")),
                decode(codec, "{\"order\":5,\"entries\":{\"dup\":{\"peak\":0.9,\"peak_rate\":1}}}"));
        registry.register(ResourceKey.create(MeteorShower.REGISTRY, id("z_early")),
                decode(codec, "{\"entries\":{\"dup\":{\"peak\":0.1,\"peak_rate\":1},\"other\":{\"peak\":0.5,\"peak_rate\":1}}}"));
        Map<Identifier, MeteorShower> merged = DataSet.loaded(access, MeteorShower.REGISTRY);
        assertEquals(0.9f, merged.get(id("dup")).peak());
        assertEquals(List.of(id("dup"), id("other")), List.copyOf(merged.keySet()));
    }

    @Test
    void codecsRejectBadFieldsAndFillDefaults() {
        // Three fixtures are rejected: a peak above 1, a peak_rate of zero, and an unknown field
        // "color". So the codec refuses fields it does not declare.
        assertTrue(rejects(MeteorShower.CODEC, "{\"peak\":1.5,\"peak_rate\":1}"));
        assertTrue(rejects(MeteorShower.CODEC, "{\"peak\":0.5,\"peak_rate\":0}"));
        assertTrue(rejects(MeteorShower.CODEC, "{\"peak\":0.5,\"peak_rate\":1,\"color\":\"blue\"}"));
        // Fields left out of the JSON come back as the defaults in this expected record.
        assertEquals(new MeteorShower(0.5f, 0.012f, 2f, 45f, 0f, 0xDCE8FF, 1f),
                decode(MeteorShower.CODEC, "{\"peak\":0.5,\"peak_rate\":2}"));

        // A palette without "biomes" is rejected, as is a colour that is not hex. The accepted
        // fixture shows colours may be written with or without a leading '#'.
        assertTrue(rejects(StormPalette.CODEC, "{\"colours\":{}}"));
        assertTrue(rejects(StormPalette.CODEC, "{\"biomes\":\"minecraft:desert\",\"colours\":{\"genesis_horizon:sand_mid\":\"zz\"}}"));
        StormPalette palette = decode(StormPalette.CODEC,
                "{\"biomes\":\"minecraft:desert\",\"colours\":{\"genesis_horizon:sand_mid\":\"C9A26E\"},\"fallback\":\"#010203\"}");
        // The palette covers the desert biome at x 700 but not the biome at the origin.
        assertTrue(palette.covers(level().getBiome(new BlockPos(700, 64, 0))));
        assertFalse(palette.covers(level().getBiome(BlockPos.ZERO)));
        assertEquals(0xC9A26E, palette.colourFor(SAND_MID, 5));
        // A key not in "colours" gets the palette's fallback 0x010203. With neither colours nor a
        // fallback, the caller's default 5 comes back, and priority defaults to 0.
        assertEquals(0x010203, palette.colourFor(id("other"), 5));
        assertEquals(5, decode(StormPalette.CODEC, "{\"biomes\":\"#c:is_desert\"}").colourFor(SAND_MID, 5));
        assertEquals(0, decode(StormPalette.CODEC, "{\"biomes\":\"#c:is_desert\"}").priority());

        // An empty object gives every default: range 0 to 40, humidity 0 to 1, frost HARDY.
        assertEquals(new CropClimate(0, 40, 0, 1, CropClimate.Frost.HARDY), decode(CropClimate.CODEC, "{}"));
        assertTrue(rejects(CropClimate.CODEC, "{\"max_humidity\":1.5}"));
        assertTrue(rejects(CropClimate.CODEC, "{\"frost\":\"soft\"}"));

        // Particle template whose near_visible value is filled in by formatted(). With 4 the
        // distances run 1, 4, 20, 30. With 1, near_visible equals near_hidden; the rejection shows
        // the distances must strictly increase.
        String particle = "{\"sprites\":\"genesis_horizon:mist\",\"appearance\":{\"size\":[1,2],\"alpha\":[0.1,0.2],\"lifetime\":[40,80]},"
                + "\"visibility\":{\"near_hidden\":1,\"near_visible\":%s,\"far_visible\":20,\"far_hidden\":30},"
                + "\"placement\":{\"radius\":[2,20],\"height\":[0,3]},\"budget\":{\"cap\":10,\"per_tick\":2,\"rate\":1}}";
        WeatherParticle mist = decode(WeatherParticle.CODEC, particle.formatted("4"));
        assertEquals(WeatherParticle.Motion.STILL, mist.motion());
        assertEquals(WeatherParticle.Conditions.ALWAYS, mist.conditions());
        // The fixture omits fadeIn, motion and conditions, so these are defaults: fadeIn 0.2,
        // STILL and ALWAYS.
        assertEquals(0.2f, mist.appearance().fadeIn());
        assertTrue(rejects(WeatherParticle.CODEC, particle.formatted("1")), "visibility distances must rise");
    }
}
