/*
 * Drives the comet and meteor commands through the test host at midnight and reads the brightness
 * and rate that CometSky and MeteorSky last used. Each command's reply is checked, then a tick or
 * a frame is run so the effect reaches the sky state. The event aliases must start the same demo
 * shower and comet as the direct commands.
 */
package com.brarora.horizon.client.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.core.time.DayPhase;
import com.brarora.horizon.HostTest;
import com.brarora.horizon.network.DialActionPayload.Action;

import org.junit.jupiter.api.Test;

class SkyEventsCommandTest extends HostTest {
    @Test
    void cometMeteorAndEventCommandsChangeTheNightSky() {
        dial(Action.SET_DAY_PHASE, DayPhase.MIDNIGHT.ordinal());
        run("tick 40", "frame");
        // The brightness from the calendar alone is kept so the forced comet can be shown to
        // exceed it.
        float calendarComet = CometSky.lastBrightness();
        assertEquals("A comet crosses the sky.", run("/genesis sky comet"));
        run("frame");
        assertEquals(1.0F, CometSky.lastBrightness());
        assertTrue(calendarComet < 1.0F);

        // This is the rate before any demo shower; after the shower stops, the rate must return to
        // exactly this value.
        float sporadic = MeteorSky.lastRate();
        assertEquals("Meteor shower started.", run("/genesis sky meteor start"));
        run("tick");
        assertTrue(MeteorSky.demoActive());
        assertTrue(MeteorSky.lastRate() > sporadic, MeteorSky.lastRate() + " vs " + sporadic);
        assertEquals("Meteor shower stopped.", run("/genesis sky meteor stop"));
        // A second stop finds nothing running and says so instead of failing.
        assertEquals("No meteor shower is running.", run("/genesis sky meteor stop"));
        run("tick");
        assertEquals(sporadic, MeteorSky.lastRate());

        assertEquals("Meteor shower started.", run("/genesis sky event meteor_shower"));
        assertTrue(MeteorSky.demoActive());
        assertEquals("A comet crosses the sky.", run("/genesis sky event comet"));
        run("/genesis sky meteor stop");
        assertFalse(MeteorSky.demoActive());
    }
}
