/*
 * Checks which sky profiles are active for a position, how strongly each one counts, and the
 * colours and star brightness they produce. `at` pins summer, a day phase and clear weather, ticks
 * once and returns the active list. `only` asserts that exactly one profile is active at full
 * weight and returns its path. The last test builds a bare summer profile by hand to trace
 * season-edge weights without any world state.
 */
package com.brarora.horizon.sky;

import static org.junit.jupiter.api.Assertions.*;

import com.brarora.core.season.Season;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.network.DialActionPayload.Action;
import com.brarora.horizon.weather.TimeWindow;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SkyProfilesTest extends HostTest {
    private static final Vec3 PLAINS = new Vec3(0.5, 64, 0.5);

    /** Summer, at a day phase (dawn 0, noon 2, midnight 6), in held clear weather. */
    private static List<SkyProfiles.Active> at(int phase, Vec3 pos) {
        dial(Action.SET_SEASON, 1);
        dial(Action.SET_DAY_PHASE, phase);
        dial(Action.SET_WEATHER, 0);
        run("tick 1");
        return SkyProfiles.active(level(), pos);
    }

    private static String only(List<SkyProfiles.Active> active) {
        assertEquals(1, active.size(), active.toString());
        assertEquals(1f, active.getFirst().weight(), 1e-6);
        // The path alone is returned, so callers can match on folder and suffix.
        return active.getFirst().id().getPath();
    }

    @Test
    void dayAndNightProfilesTradePlaces() {
        at(2, PLAINS);
        // At noon, the sky colour at the plains is the day profile's. The mask drops the top byte
        // so only RGB is compared.
        assertEquals(0x78A7FF, level().environmentAttributes().getValue(EnvironmentAttributes.SKY_COLOR, PLAINS) & 0xFFFFFF);

        at(6, PLAINS);
        assertEquals(0.8f, level().environmentAttributes().getValue(EnvironmentAttributes.STAR_BRIGHTNESS, PLAINS), 1e-6);

        // At dawn, two profiles are blended, with weights summing to 1 and the second near 0.5.
        List<SkyProfiles.Active> dawn = at(0, PLAINS);
        assertEquals(2, dawn.size());
        assertEquals(1f, dawn.get(0).weight() + dawn.get(1).weight(), 1e-4);
        assertEquals(0.5f, dawn.get(1).weight(), 0.05);
    }

    @Test
    void biomesWithoutAProfileAdoptTheNearestFamily() {
        // This column's biome has no profile of its own, so a day profile from the fallback folder
        // stands in at full weight.
        String jungle = only(at(2, new Vec3(1800.5, 64, 0.5)));
        assertTrue(jungle.startsWith("fallback/") && jungle.endsWith("_day"), jungle);
    }

    @Test
    void seasonsBlendAtTheirEdges() {
        // A profile limited to summer, with any weather, sky access and time window, isolates the
        // season weight.
        SkyProfile summer = new SkyProfile.Part(List.of(Season.SUMMER), SkyProfile.WeatherWindow.ANY, Optional.empty(),
                SkyProfile.SkyAccess.ANY, 1f, 0, EnvironmentAttributeMap.EMPTY, Optional.empty())
                .at(Optional.empty(), TimeWindow.ANY);
        // Mid-summer gives full weight. Either side of the spring boundary it is 0.5, 0.06 into
        // autumn it is 0.25, and in winter it is 0.
        assertEquals(1f, summer.seasonWeight(Season.SUMMER, 0.5f));
        assertEquals(0.5f, summer.seasonWeight(Season.SUMMER, 0f), 1e-6);
        assertEquals(0.5f, summer.seasonWeight(Season.SPRING, 1f), 1e-6);
        assertEquals(0.25f, summer.seasonWeight(Season.AUTUMN, 0.06f), 1e-6);
        assertEquals(0f, summer.seasonWeight(Season.WINTER, 0.5f));
    }
}
