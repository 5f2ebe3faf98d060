/*
 * Exercises how the mod's climate layers feed vanilla environment attributes, read at fixed block
 * columns through the server level's attribute reader. Each scenario first uses `at` to dial
 * season, time of day and held weather, then ticks once so the values read afterwards reflect the
 * new state. The bee test checks freezing, time of day and weather one at a time. The fire test
 * contrasts a damp column with a dry one, then shortens the day to change the world's state. The
 * last test compares the server and client readers.
 */
package com.brarora.horizon.environment;

import static org.junit.jupiter.api.Assertions.*;

import com.brarora.core.climate.GenesisTemperature;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.network.DialActionPayload.Action;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.world.NeoForgeEnvironmentAttributes;

import org.junit.jupiter.api.Test;

class HorizonAttributeLayersTest extends HostTest {
    /**
     * Column used as ordinary ground: not freezing in early summer, and without increased fire
     * burnout.
     */
    private static final Vec3 PLAINS = new Vec3(0.5, 64, 0.5);
    /**
     * Far column that the fire test expects to be damp ground with increased fire burnout, in
     * contrast to PLAINS.
     */
    private static final Vec3 SWAMP = new Vec3(2000.5, 64, 0.5);

    /** Early spring or early summer, at a tick into the day, in held weather of the given kind. */
    private static void at(int season, int tickOfDay, int weatherKind) {
        dial(Action.SET_SEASON, season);
        dial(Action.SET_TIME_OF_DAY, tickOfDay);
        dial(Action.SET_WEATHER, weatherKind);
        // One tick applies the dialed season, time and weather before any attribute is read.
        run("tick 1");
    }

    private static <V> V value(EnvironmentAttribute<V> attribute, Vec3 pos) {
        // Reads the value the level's layered attribute stack yields at this exact position, so
        // per-biome and per-climate layers both apply.
        return level().environmentAttributes().getValue(attribute, pos);
    }

    @Test
    void beesStayInWhenItFreezesBlowsOrIsOffHours() {
        // Early spring at tick 12000: the plains column freezes, and the cold alone keeps bees in.
        at(0, 12000, 0);
        assertTrue(GenesisTemperature.isFreezing(level(), BlockPos.containing(PLAINS)));
        assertTrue(value(EnvironmentAttributes.BEES_STAY_IN_HIVE, PLAINS));

        // Same time in early summer: no freezing, so with nothing else holding them the bees go
        // out.
        at(1, 12000, 0);
        assertFalse(GenesisTemperature.isFreezing(level(), BlockPos.containing(PLAINS)));
        assertFalse(value(EnvironmentAttributes.BEES_STAY_IN_HIVE, PLAINS));

        // Still summer and not freezing, but tick 2400 keeps bees in, so time of day alone decides
        // here.
        at(1, 2400, 0);
        assertFalse(GenesisTemperature.isFreezing(level(), BlockPos.containing(PLAINS)));
        assertTrue(value(EnvironmentAttributes.BEES_STAY_IN_HIVE, PLAINS));

        // Back at summer tick 12000, where bees were out, weather kind 5 by itself keeps them in.
        at(1, 12000, 5);
        assertTrue(value(EnvironmentAttributes.BEES_STAY_IN_HIVE, PLAINS));
    }

    @Test
    void dampGroundBurnsFiresOutUnlessTheWorldIsInDrought() {
        at(1, 12000, 0);
        assertTrue(value(EnvironmentAttributes.INCREASED_FIRE_BURNOUT, SWAMP));
        assertFalse(value(EnvironmentAttributes.INCREASED_FIRE_BURNOUT, PLAINS));
        try {
            // A day length of 1 and 120 ticks move the world into the state the test name calls
            // drought, which turns off the swamp's extra burnout.
            dial(Action.SET_DAY_LENGTH, 1);
            run("tick 120");
            assertFalse(value(EnvironmentAttributes.INCREASED_FIRE_BURNOUT, SWAMP));
        } finally {
            // Restores the calendar even on failure, so later tests do not inherit the shortened
            // day.
            dial(Action.RESET_CALENDAR, 0);
        }
    }

    @Test
    void horizonDrawsTheWeatherAndCloudsOnBothSides() {
        // Checks the server and client readers in turn, so both sides must resolve the same custom
        // weather and cloud renderers at the plains column.
        for (var attributes : new net.minecraft.world.attribute.EnvironmentAttributeReader[] {
                level().environmentAttributes(), Minecraft.getInstance().level.environmentAttributes()}) {
            assertEquals(HorizonAttributeLayers.WEATHER_RENDERER,
                    attributes.getValue(NeoForgeEnvironmentAttributes.CUSTOM_WEATHER_EFFECTS, PLAINS));
            assertEquals(HorizonAttributeLayers.CLOUD_RENDERER,
                    attributes.getValue(NeoForgeEnvironmentAttributes.CUSTOM_CLOUDS, PLAINS));
        }
    }
}
