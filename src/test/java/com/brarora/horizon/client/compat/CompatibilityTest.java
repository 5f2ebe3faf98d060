/*
 * Checks the compatibility scanner inside the test host. Each test registers mod containers
 * through install, which refreshes Compatibility, then reads the findings either through the
 * visual settings screen or through Compatibility.on for one setting group. Installed mods stay
 * registered from test to test, so the tests run in @Order sequence: the first expects an empty
 * scan before anything is installed, and later tests add to the mods already present. Fixes are
 * judged by what they leave on disk, the Sodium options file and its backup, or the client config
 * TOML.
 */
package com.brarora.horizon.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.Screens;
import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.client.gui.settings.VisualSetting;
import com.brarora.horizon.client.render.RenderCompat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Order matters because installed containers pile up: test 1 relies on a scan that is still empty,
 * and test 3 runs with Sodium, Serene Seasons and Particle Rain already present.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CompatibilityTest extends HostTest {
    /**
     * Builds a container with its own event bus for the given id and display name, then refreshes
     * Compatibility so the next scan or lookup sees it.
     */
    private static void install(String id, String name) {
        new ModContainer(id, name, BusBuilder.builder().build());
        Compatibility.refresh();
    }

    @Test
    @Order(1)
    void visualSettingsNameTheModsInTheWayAndFixSodium() throws Exception {
        // Baseline before any install; the scan list is the failure message, so an unexpected
        // finding shows up by name.
        assertTrue(Compatibility.scan().isEmpty(), Compatibility.scan().toString());
        Path options = FMLPaths.CONFIGDIR.get().resolve("sodium-options.json");
        // The options file is written before Sodium is installed so the refresh finds fog
        // occlusion on; the extra "other": 3 key shows whether turning it off rewrites only that
        // one flag.
        Files.writeString(options, "{\"performance\": {\"use_fog_occlusion\": true, \"other\": 3}}");
        install("sodium", "Sodium");
        install("sereneseasons", "Serene Seasons");

        // The "[screen]" marker in the command output shows a screen opened; the two findings are
        // read on its Atmosphere page.
        assertTrue(run("/genesis visuals").contains("[screen]"));
        Screens.clickText("Atmosphere");
        List<String> shown = Screens.texts();
        assertTrue(shown.contains("Sodium fog occlusion is on"), shown.toString());
        assertTrue(shown.contains("Serene Seasons also turns the seasons"), shown.toString());

        Screens.clickText("Turn off");
        String written = Files.readString(options);
        // The fix must flip the flag in place and keep the neighbouring key, and the backup
        // written beside the file must still hold the original true.
        assertTrue(written.contains("\"use_fog_occlusion\": false") && written.contains("\"other\": 3"), written);
        assertTrue(Files.readString(options.resolveSibling("sodium-options.json.genesis-backup")).contains("true"));
        assertFalse(Screens.texts().contains("Sodium fog occlusion is on"));
        // Closes the settings screen so the next test does not start inside it.
        run("key escape");
    }

    @Test
    @Order(2)
    void overlappingModsWarnOnlyWhileTheirLayerIsOnAndStandDownSaves() throws Exception {
        install("particlerain", "Particle Rain");
        // Particle Rain overlaps the particles group, so its first finding there is expected to be
        // the particle_mod warning.
        Compatibility.Finding finding = Compatibility.on(VisualSetting.Group.PARTICLES).getFirst();
        assertEquals("particle_mod", finding.key());
        assertEquals(Compatibility.Severity.WARN, finding.severity());

        // Running the fix must switch off both custom weather rendering and particles; once the
        // layer is off the warning is gone, which is what "only while their layer is on" means.
        finding.fix().run();
        assertFalse(HorizonClientConfig.WEATHER_RENDERING.getAsBoolean() || HorizonClientConfig.PARTICLES.getAsBoolean());
        assertTrue(Compatibility.on(VisualSetting.Group.PARTICLES).isEmpty());
        // The fix also reaches the saved client TOML, not just the in-memory config value.
        String toml = Files.readString(FMLPaths.CONFIGDIR.get().resolve("genesis_horizon-client.toml"));
        assertTrue(toml.contains("particles = false"), toml);
    }

    @Test
    @Order(3)
    void aShaderLoaderWithoutItsApiCountsAsAPackInUse() {
        // Sky rendering is allowed before any shader loader is installed; installing Iris alone,
        // with nothing else alongside it, is enough for ShaderPacks.inUse.
        assertTrue(RenderCompat.allowed(RenderCompat.Feature.SKY));
        install("iris", "Iris");
        assertTrue(ShaderPacks.inUse());
        Compatibility.Finding shader = Compatibility.on(VisualSetting.Group.SKY).getFirst();
        assertEquals("shader_active", shader.key());
        // The title puts the loader's display name into a fixed sentence.
        assertEquals("A Iris shader pack is in use", shader.title().getString());
    }
}
