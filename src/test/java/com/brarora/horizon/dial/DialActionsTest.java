/*
 * Tests the dial's control actions, which the client sends as a DialActionPayload (an action plus
 * an int) or as a DialBiomePayload for a teleport. The first test sends each payload from the
 * client and reads back the server clock, calendar, weather controller, sandstorm status and
 * player position. The second checks that a player with no permissions is ignored and that an
 * unknown biome gets a message instead of a move. The third calls DialActions.apply directly to
 * see clamping and when it returns false. The last decodes raw buffers whose action index is out
 * of range.
 */
package com.brarora.horizon.dial;

import static com.brarora.horizon.network.DialActionPayload.Action.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.season.Season;
import com.brarora.core.time.DayPhase;
import com.brarora.core.weather.WeatherKind;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.network.DialActionPayload;
import com.brarora.horizon.network.DialBiomePayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.Test;

class DialActionsTest extends HostTest {
    /**
     * Ticks in a default day. Time of day is read as the total tick count modulo this value.
     */
    private static final long DAY = 24000;

    private static long now() {
        return clock().getTime().totalTicks();
    }

    private static void send(DialActionPayload.Action action, int value) {
        ClientPacketDistributor.sendToServer(new DialActionPayload(action, value));
    }

    private static boolean apply(DialActionPayload.Action action, int value) {
        return DialActions.apply(player(), action, value);
    }

    @Test
    void everyActionAndTheTeleportArriveThroughTheirPayloads() {
        send(SET_TIME_OF_DAY, 3000);
        assertEquals(3000, Math.floorMod(now(), DAY));
        send(SET_DAY_PHASE, DayPhase.NOON.ordinal());
        assertEquals(12000, Math.floorMod(now(), DAY));
        long before = now();
        send(SHIFT_DAYS, 2);
        send(SHIFT_MONTHS, 1);
        send(SHIFT_YEARS, 1);
        // A month counts as 30 days and a year as 360 here. So 2 days plus 1 month plus 1 year is
        // 392 days, or 9,408,000 ticks after before.
        assertEquals(before + (2 + 30 + 360) * DAY, now());
        send(SET_SEASON, Season.SUMMER.ordinal());
        assertEquals(Season.SUMMER, clock().getSeason());
        send(SET_DAY_LENGTH, 600);
        // The value is scaled by 20, so 600 gives 12000 ticks per day. RESET_CALENDAR then returns
        // to 24000.
        assertEquals(12000, clock().getCalendar().ticksPerDay());
        send(RESET_CALENDAR, 0);
        assertEquals(DAY, clock().getCalendar().ticksPerDay());

        // SET_WEATHER holds the weather at a fixed intensity of 0.6 for RAIN. The level's raining
        // flag only follows after ticks have run.
        send(SET_WEATHER, WeatherKind.RAIN.ordinal());
        assertTrue(weather().isHeld());
        assertEquals(0.6f, weather().targetIntensity());
        run("tick 30");
        assertTrue(level().isRaining());
        send(RELEASE_WEATHER, 0);
        assertFalse(weather().isHeld());
        // Values are percentages: 30 becomes an intensity of 0.3 and 70 a wind of 0.7.
        send(SET_PRECIPITATION, 30);
        send(SET_WIND, 70);
        assertEquals(0.3f, weather().targetIntensity(), 1e-6f);
        assertEquals(0.7f, weather().targetWind(), 1e-6f);
        send(ROLL_WEATHER, 0);
        // Rolling replaces the manual settings with a spell that picks its own wind.
        assertTrue(weather().targetWind() != 0.7f, "a rolled spell sets its own wind");

        // The value is in minutes, so 3 reads as "3m 00s left".
        send(START_SANDSTORM, 3);
        assertTrue(run("/genesis weather sandstorm").contains("3m 00s left"));
        send(STOP_SANDSTORM, 0);
        assertEquals("Sandstorm: no", run("/genesis weather sandstorm"));

        // The yaw is set before the teleport so the test can check that the heading survives the
        // move.
        player().setYRot(30.0F);
        ClientPacketDistributor.sendToServer(new DialBiomePayload(Biomes.SNOWY_PLAINS.identifier()));
        String out = run("tick 1");
        assertTrue(out.contains("Arrived in Snowy Plains"), out);
        assertTrue(level().getBiome(player().blockPosition()).is(Biomes.SNOWY_PLAINS));
        assertEquals(30.0F, player().getYRot(), "the view keeps its heading");
    }

    @Test
    void nonOperatorsAreRefusedAndUnknownBiomesToo() {
        List<String> messages = new ArrayList<>();
        double x = player().getX();
        long before = now();
        // Captures chat to the player. The finally block restores OWNER permissions and a printing
        // output so later tests see the normal player.
        player().setOutput((message, overlay) -> messages.add(message.getString()));
        try {
            player().setPermissions(PermissionSet.NONE);
            send(SHIFT_DAYS, 1);
            assertEquals(before, now());
            ClientPacketDistributor.sendToServer(new DialBiomePayload(Biomes.DESERT.identifier()));
            run("tick 1");
            // The refused teleport leaves the player in place and sends no arrival message naming
            // Desert.
            assertEquals(x, player().getX());
            assertTrue(messages.stream().noneMatch(m -> m.contains("Desert")), messages::toString);

            player().setPermissions(PermissionSet.OWNER);
            // Once the player has permissions again, an unknown biome id is answered with a
            // message and no move.
            DialActions.teleportToBiome(player(), Identifier.fromNamespaceAndPath("genesis_horizon", "nowhere"));
            run("tick 1");
            assertTrue(messages.contains("No biome genesis_horizon:nowhere in this world."), messages::toString);
            assertEquals(x, player().getX());
        } finally {
            player().setPermissions(PermissionSet.OWNER);
            player().setOutput((message, overlay) -> System.out.println((overlay ? "[action bar] " : "") + message.getString()));
        }
    }

    @Test
    void outOfRangeValuesAreClampedAndEmptyRequestsRefused() {
        // Values past the end clamp: season 99 becomes WINTER, and day phase 99 lands at midnight,
        // tick 0 of the day.
        assertTrue(apply(SET_SEASON, 99));
        assertEquals(Season.WINTER, clock().getSeason());
        assertTrue(apply(SET_DAY_PHASE, 99));
        assertEquals(0, Math.floorMod(now(), DAY), "past the last phase is midnight");
        assertTrue(apply(SET_TIME_OF_DAY, 1_000_000));
        // 1,000,000 clamps to the last tick of the day, 23999.
        assertEquals(DAY - 1, Math.floorMod(now(), DAY));
        long before = now();
        // Asking for the current time of day advances a full day instead of staying put, because
        // time is only moved forward.
        assertTrue(apply(SET_TIME_OF_DAY, (int) Math.floorMod(before, DAY)));
        assertEquals(before + DAY, now(), "time only moves forward");

        // Requests that change nothing, or would move before tick zero, return false and leave the
        // clock alone. The year shift is one year more than the whole years elapsed.
        assertFalse(apply(SHIFT_DAYS, 0));
        assertFalse(apply(SHIFT_YEARS, -(int) (now() / (360 * DAY)) - 1));
        assertEquals(before + DAY, now());
        assertFalse(apply(SET_DAY_LENGTH, 0));
        // 1200 scaled by 20 is 24000, the current day length, so nothing changes. The reset is
        // refused for the same reason.
        assertFalse(apply(SET_DAY_LENGTH, 1200));
        assertFalse(apply(RESET_CALENDAR, 0));

        // Weather 99 clamps to the strongest kind: intensity 1 and wind 0.95.
        assertTrue(apply(SET_WEATHER, 99));
        assertEquals(1f, weather().targetIntensity());
        assertEquals(0.95f, weather().targetWind());
        // The first call returns true because it releases the hold. Repeating the same 40 changes
        // nothing and returns false.
        assertTrue(apply(SET_PRECIPITATION, 40), "precipitation releases the hold first");
        assertFalse(weather().isHeld());
        assertFalse(apply(SET_PRECIPITATION, 40));
        // A wind of 250 percent clamps to 1.
        assertTrue(apply(SET_WIND, 250));
        assertEquals(1f, weather().targetWind());

        // Stopping with no storm returns false. A negative duration of -5 still starts a
        // one-minute storm.
        assertFalse(apply(STOP_SANDSTORM, 0));
        assertTrue(apply(START_SANDSTORM, -5));
        assertTrue(run("/genesis weather sandstorm").contains("1m 00s left"));
        assertTrue(apply(STOP_SANDSTORM, 0));
    }

    @Test
    void aPayloadNamingNoActionDecodesToTheNearestOne() {
        // Each payload is two VarInts, the action index and then the value. The test expects index
        // 99 to decode as ROLL_WEATHER and -1 as SET_DAY_PHASE.
        ByteBuf bad = Unpooled.buffer();
        ByteBufCodecs.VAR_INT.encode(bad, 99);
        ByteBufCodecs.VAR_INT.encode(bad, 5);
        ByteBufCodecs.VAR_INT.encode(bad, -1);
        ByteBufCodecs.VAR_INT.encode(bad, 5);
        assertEquals(new DialActionPayload(ROLL_WEATHER, 5), DialActionPayload.STREAM_CODEC.decode(bad));
        assertEquals(new DialActionPayload(SET_DAY_PHASE, 5), DialActionPayload.STREAM_CODEC.decode(bad));
    }
}
