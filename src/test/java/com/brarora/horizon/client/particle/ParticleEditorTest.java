/*
 * Exercises the weather particle editor and the patch layer over loaded particle definitions.
 * live() applies the current patch ops to a loaded particle, and reloadWith drives the patch
 * reload listener the way a resource reload would. Tests work through the /genesis particles
 * command and the editor screen, then check the editor's JSON tree, the live particle, exported
 * files and the patch count. Editor and patch state is shared between tests, so each test ends by
 * escaping, reverting and closing, or reloading with no packs.
 */
package com.brarora.horizon.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarora.horizon.HostTest;
import com.brarora.horizon.client.Screens;
import com.brarora.horizon.client.atmosphere.WeatherParticlePatches;
import com.brarora.horizon.weather.WeatherParticle;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

import org.junit.jupiter.api.Test;

class ParticleEditorTest extends HostTest {
    private static final Identifier MIST = Identifier.fromNamespaceAndPath("genesis_horizon", "mist");
    private static final Identifier SAND = Identifier.fromNamespaceAndPath("genesis_horizon", "sand_haze");

    /**
     * Looks up the particle as loaded from the registry, then applies the current patch ops, so
     * tests can check that an edit reached the particle and not just the editor tree.
     */
    private static WeatherParticle live(Identifier id) {
        WeatherParticle base = WeatherParticle.loaded(Minecraft.getInstance().level.registryAccess()).get(id);
        return WeatherParticlePatches.apply(id, base, WeatherParticlePatches.ops());
    }

    /**
     * Works on both the editor tree and an exported patch, since both keep wind_follow inside a
     * motion object.
     */
    private static float windFollow(JsonObject tree) {
        return tree.getAsJsonObject("motion").get("wind_follow").getAsFloat();
    }

    private static ParticleLeaf leaf(String id) {
        // Leaves are found by dotted path such as "appearance.size.1"; orElseThrow fails the test
        // if no leaf has that id.
        return ParticleEditor.leaves().stream().filter(l -> l.id().equals(id)).findFirst().orElseThrow();
    }

    /** Runs the patch reload listener over the classpath plus {@code pack}, as a resource reload does. */
    private static void reloadWith(URL... packs) {
        // Posting a new event on the mod's bus collects its reload listeners, from which the
        // weather_particle_patch one is taken.
        AddClientReloadListenersEvent event = new AddClientReloadListenersEvent();
        ModList.get().getModContainerById("genesis_horizon").orElseThrow().getEventBus().post(event);
        PreparableReloadListener listener = event.getListeners()
                .get(Identifier.fromNamespaceAndPath("genesis_horizon", "weather_particle_patch"));
        Thread thread = Thread.currentThread();
        ClassLoader was = thread.getContextClassLoader();
        // The pack URLs join the classpath through the context class loader for the reload, and
        // the finally puts the old loader back even if the reload throws; with no packs, only the
        // classpath is seen.
        thread.setContextClassLoader(new URLClassLoader(packs, was));
        try {
            // Both executors are Runnable::run, so the reload runs on this thread and join returns
            // once it has finished.
            listener.reload(new PreparableReloadListener.SharedState(new ClasspathResourceManager("assets")),
                    Runnable::run, CompletableFuture::completedFuture, Runnable::run).join();
        } finally {
            thread.setContextClassLoader(was);
        }
    }

    @Test
    void particlesReportsLiveGroupsAndEditOpensTheEditorOnTheData() {
        String report = run("tick 40", "/genesis particles");
        assertTrue(report.startsWith("Weather particles:"), report);
        // After 40 ticks at least one group must be listed with its alive and spawned counts.
        assertTrue(report.matches("(?s).*\\n\\w+: \\d+ alive, \\d+ spawned, (warm|cold).*"), report);

        assertTrue(run("/genesis particles edit", "tick").contains("[screen] Particle Editor"));
        assertTrue(Screens.texts().containsAll(List.of("mist", "rain_drop", "sand_haze", "snow_flake",
                "0 of 4 particles edited")));
        run("key escape");
    }

    @Test
    void theSearchKeepsItsFocusSoHIsTyped() {
        run("/genesis particles edit", "tick");
        Screens.click("Search");
        run("type _", "tick", "key h", "type h", "tick");
        List<String> shown = Screens.texts();
        assertTrue(shown.contains("sand_haze") && !shown.contains("mist") && shown.contains("Hide"), shown.toString());
        run("key escape");
    }

    @Test
    void editsApplyLiveRefusedValuesRollBackAndExportWritesPatches() throws Exception {
        run("/genesis particles edit", "tick");
        Screens.click("mist");
        Screens.click("Motion");
        // wind follow runs 0..1.5 in the editor; the codec takes 0..1.
        Screens.slide("wind follow: 0.20", 0, 0.2);
        assertEquals(0.3F, windFollow(ParticleEditor.tree(MIST)), 1e-4);
        assertEquals(0.3F, live(MIST).motion().windFollow(), 1e-4);

        // Fraction 1.0 gives 1.5, above the codec's 1, so the edit is refused and both tree and
        // particle keep 0.3.
        Screens.slide("wind follow: 0.30", 0, 1.0);
        assertTrue(Screens.texts().contains("motion.wind_follow refused that value"));
        assertEquals(0.3F, windFollow(ParticleEditor.tree(MIST)), 1e-4);
        assertEquals(0.3F, live(MIST).motion().windFollow(), 1e-4);

        Screens.click("Export");
        assertTrue(Screens.texts().contains("Exported 1 patches to genesis-particles"));
        Path root = FMLPaths.GAMEDIR.get().resolve("genesis-particles");
        JsonObject patch = JsonParser.parseString(Files.readString(
                root.resolve("assets/genesis_horizon/genesis_horizon/weather_particle_patch/genesis_horizon/mist.json"))).getAsJsonObject();
        // The exported patch holds only the changed key, motion.wind_follow, and the pack root
        // gets a pack.mcmeta.
        assertEquals("[motion]", patch.keySet().toString());
        assertEquals(1, patch.getAsJsonObject("motion").size());
        assertEquals(0.3F, windFollow(patch), 1e-4);
        assertTrue(Files.isRegularFile(root.resolve("pack.mcmeta")));

        // Revert restores the original tree and clears the edit count; the slide after it makes a
        // new 0.3 edit that is pending when Done is clicked.
        Screens.click("Revert");
        assertEquals(ParticleEditor.original(MIST), ParticleEditor.tree(MIST));
        assertEquals(0, ParticleEditor.editedCount());
        Screens.slide("wind follow: 0.20", 0, 0.2);
        assertTrue(Screens.click("Done").contains("[screen closed]"));
        // Closing with Done leaves no patches active, even with that edit pending.
        assertFalse(WeatherParticlePatches.any());
    }

    @Test
    void patchesReloadFromAResourcePackAndABadOneIsIgnored() throws Exception {
        Path pack = Files.createTempDirectory("particle-pack");
        Path folder = Files.createDirectories(pack.resolve("assets/genesis_horizon/genesis_horizon/weather_particle_patch"));
        // mist is a valid patch, sand_haze sets wind_follow 7 above the codec's 1, and snow_flake
        // is cut-off JSON.
        Files.writeString(folder.resolve("mist.json"), "{\"motion\": {\"wind_follow\": 0.45}}");
        Files.writeString(folder.resolve("sand_haze.json"), "{\"motion\": {\"wind_follow\": 7}}");
        Files.writeString(folder.resolve("snow_flake.json"), "{\"motion\": ");
        WeatherParticle sand = WeatherParticle.loaded(Minecraft.getInstance().level.registryAccess()).get(SAND);
        try {
            reloadWith(pack.toUri().toURL());
            assertEquals(2, WeatherParticlePatches.count());
            assertEquals(0.45F, live(MIST).motion().windFollow(), 1e-6);
            // The sand_haze patch leaves the particle as the same object as before the reload.
            assertSame(sand, live(SAND));
            assertTrue(run("tick", "/genesis particles").contains("2 particles patched by resource packs"));
            // The editor measures edits against the patched particle.
            ParticleEditor.open(Minecraft.getInstance().level.registryAccess());
            assertEquals(0.45F, windFollow(ParticleEditor.original(MIST)), 1e-6);
        } finally {
            // Reloading with no packs drops the pack patches, so the count is back to 0 for later
            // tests.
            reloadWith();
            ParticleEditor.close();
        }
        assertEquals(0, WeatherParticlePatches.count());
    }

    @Test
    void theEditorRefusesWhatWouldNotDecodeAndPatchesWholeKeys() {
        ParticleEditor.open(Minecraft.getInstance().level.registryAccess());
        // Index 0 of size cannot take a string, and clearing it is refused too, so mist stays
        // unedited.
        ParticleLeaf low = leaf("appearance.size.0");
        assertFalse(ParticleEditor.set(MIST, low, new JsonPrimitive("big")));
        assertFalse(ParticleEditor.clear(MIST, low));
        assertFalse(ParticleEditor.isEdited(MIST));

        assertTrue(ParticleEditor.set(MIST, leaf("appearance.size.1"), new JsonPrimitive(2.5)));
        // Editing index 1 writes the whole size array into the patch, keeping index 0 at its value
        // of 0.8.
        assertEquals("{\"appearance\":{\"size\":[0.8,2.5]}}", ParticleEditor.delta(MIST).toString());
        assertEquals(2.5F, live(MIST).appearance().size().high(), 1e-6);
        ParticleEditor.revertAll();
        ParticleEditor.close();
    }
}
