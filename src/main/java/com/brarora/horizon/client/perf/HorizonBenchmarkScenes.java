package com.brarora.horizon.client.perf;

import com.brarora.core.client.perf.BenchmarkContributor;
import com.brarora.core.client.perf.BenchmarkScene;
import com.brarora.core.client.perf.BenchmarkStage;
import com.brarora.horizon.client.HorizonOverrides;
import com.brarora.horizon.client.gui.settings.VisualSetting;
import com.brarora.horizon.client.gui.settings.VisualSettings;
import com.brarora.horizon.client.sky.MeteorSky;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Horizon's {@link BenchmarkContributor}. It supplies the scenes for the
 * storm and cosmos stages, and snapshots, resets and later restores Horizon's
 * visual settings around a benchmark course so a run leaves the player's look
 * untouched. Each scene restores the state it overrode when it ends.
 */
public final class HorizonBenchmarkScenes {

    private HorizonBenchmarkScenes() {}

    /** Holds the wind at a fixed angle for the duration, then restores it. */
    private static final class Gale implements BenchmarkScene {

        private boolean savedWind;
        private double savedWindDegrees;

        @Override
        public Component label() {
            return Component.translatable("gui.genesis_horizon.benchmark.scene.gale");
        }

        @Override
        public void begin(Minecraft minecraft) {
            // Whether the wind was held decides how end() restores it: the old angle is re-pinned,
            // or the hold is released.
            savedWind = HorizonOverrides.windHeld();
            savedWindDegrees = HorizonOverrides.windDegrees();
            HorizonOverrides.setWindAngle(60.0);
        }

        @Override
        public void end(Minecraft minecraft) {
            // Passing null releases the hold when none existed before, rather than pinning the
            // prior angle.
            HorizonOverrides.setWindAngle(savedWind ? savedWindDegrees : null);
        }
    }

    /** A full-strength aurora together with the meteor demo. */
    private static final class Cosmos implements BenchmarkScene {

        /**
         * Each Cosmos owns its Aurora, so the aurora state saved here belongs to this scene alone.
         */
        private final Aurora aurora = new Aurora();

        @Override
        public Component label() {
            return Component.translatable("gui.genesis_horizon.benchmark.scene.aurora");
        }

        @Override
        public void begin(Minecraft minecraft) {
            aurora.begin(minecraft);
            MeteorSky.startDemo(COSMOS_METEORS);
        }

        @Override
        public void end(Minecraft minecraft) {
            aurora.end(minecraft);
            MeteorSky.stopDemo();
        }
    }

    /** The seed handed to the meteor demo. */
    private static final long COSMOS_METEORS = 474028790282L;

    /** A held aurora at full strength for the duration, then its prior state. */
    private static final class Aurora implements BenchmarkScene {

        private boolean savedHeld;
        private float savedStrength;

        @Override
        public Component label() {
            return Component.translatable("gui.genesis_horizon.benchmark.scene.aurora");
        }

        @Override
        public void begin(Minecraft minecraft) {
            savedHeld = HorizonOverrides.auroraHeld();
            // The strength is read only when the aurora was held. end() ignores it otherwise,
            // because it passes null.
            savedStrength = savedHeld ? HorizonOverrides.aurora(0f) : 0f;
            HorizonOverrides.setAurora(1f);
        }

        @Override
        public void end(Minecraft minecraft) {
            HorizonOverrides.setAurora(savedHeld ? savedStrength : null);
        }
    }

    private static final String KEY = "gui.genesis_horizon.benchmark.scene.";

    /** Horizon's visual settings captured when a course begins, restored when it ends. */
    private static final Map<String, Object> SAVED = new LinkedHashMap<>();

    /** The contributor handed to the benchmark. */
    public static final BenchmarkContributor CONTRIBUTOR = new BenchmarkContributor() {

        @Override
        public @Nullable BenchmarkScene stage(BenchmarkStage stage) {
            return switch (stage) {
                // A fresh scene per call keeps one run's saved wind or aurora state out of the
                // next run.
                case STORM -> new Gale();
                case COSMOS -> new Cosmos();
                // Other stages get no Horizon scene.
                default -> null;
            };
        }

        @Override
        public void beginCourse() {
            // Clearing first drops values left by a course that never reached endCourse().
            SAVED.clear();
            for (VisualSetting setting : VisualSettings.all()) {
                // The value must be read before reset(), or the player's value would be lost.
                SAVED.put(setting.id(), setting.read());
                setting.reset();
            }
        }

        @Override
        public void endCourse() {
            for (VisualSetting setting : VisualSettings.all()) {
                Object value = SAVED.get(setting.id());
                // Settings with no saved value are left as the course left them.
                if (value != null) setting.write(value);
            }
            // After this clear, a repeated endCourse() restores nothing.
            SAVED.clear();
        }
    };
}
