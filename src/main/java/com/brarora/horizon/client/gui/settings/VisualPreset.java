package com.brarora.horizon.client.gui.settings;

import com.brarora.horizon.client.gui.GenesisFont;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * A named set of visual adjustments the player can apply in one click.
 *
 * <p>A preset is a snapshot: applying it resets every setting to its default
 * and then writes every recorded value.</p>
 *
 * <p>Presets the player saved are reduced to only the settings that differ
 * from their default.</p>
 */
public record VisualPreset(String id, boolean builtIn, Map<String, Object> values) {
    private static final String KEY = "gui.genesis_horizon.settings.preset.";

    /**
     * The map is copied into an immutable one, so changing the caller's map later has no effect
     * and the preset's map cannot be changed. A null key or value throws here.
     */
    public VisualPreset {
        values = Map.copyOf(values);
    }

    /**
     * Built-in ids double as translation keys: "cinematic" looks up
     * gui.genesis_horizon.settings.preset.cinematic.
     */
    public Component label() {
        // A saved preset's name is the player's own and is taken as is.
        return builtIn ? GenesisFont.translatable(KEY + id) : GenesisFont.literal(id);
    }

    /**
     * Every saved preset shares the one description key.
     */
    public Component description() {
        return builtIn
                ? GenesisFont.translatable(KEY + id + ".desc")
                : GenesisFont.translatable(KEY + "saved");
    }

    /**
     * Applies the snapshot and saves the settings.
     *
     * <p>Every setting is reset to its default first: a preset is what the
     * list describes, not a list layered on top of whatever happened to be
     * set before.</p>
     *
     * @return how many settings it wrote
     */
    public int apply() {
        VisualSettings.all().forEach(VisualSetting::reset);
        int applied = 0;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Ids with no matching setting, for example from a shared file, are skipped, and so
            // are values the setting refuses. Neither is counted.
            VisualSetting setting = VisualSettings.byId(entry.getKey());
            if (setting != null && setting.write(entry.getValue())) {
                applied++;
            }
        }
        // Settings are saved once, after all writes, not once per setting.
        VisualSettings.save();
        return applied;
    }

    /** Captures the current adjustments as a preset of that name. */
    public static VisualPreset capture(String name) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (VisualSetting setting : VisualSettings.all()) {
            // Only non-default settings are recorded. An all-default state gives an empty preset,
            // which still resets everything when applied.
            if (!setting.isDefault()) {
                values.put(setting.id(), setting.read());
            }
        }
        return new VisualPreset(name, false, values);
    }

    /**
     * With no values, applying this preset only resets every setting to its default.
     */
    public static final VisualPreset REALISTIC = new VisualPreset("realistic", true, Map.of());

    public static final VisualPreset CINEMATIC = new VisualPreset("cinematic", true, ordered(
            "atmosphere.fog_strength", 1.25,
            "atmosphere.air_transition_seconds", 2.6,
            "atmosphere.mist_visibility", 60.0,
            "atmosphere.downpour_visibility", 110.0,
            "atmosphere.mist_density", 1.4,
            "atmosphere.particle_density", 1.3,
            "atmosphere.rain_lens_intensity", 1.3,
            "atmosphere.aurora_intensity", 1.35,
            "sky.sun_size", 1.5,
            "sky.moon_size", 1.6,
            "sky.axis_tilt", 18.0,
            "sky.star_density", 0.45,
            "sky.star_twinkle", 1.2,
            "sky.meteor_rate", 2.4));

    public static final VisualPreset VIVID = new VisualPreset("vivid", true, ordered(
            "atmosphere.fog_strength", 0.85,
            "atmosphere.mist_visibility", 88.0,
            "atmosphere.particle_density", 1.8,
            "atmosphere.mist_density", 1.6,
            "atmosphere.rain_density", 1.4,
            "atmosphere.sandstorm_density", 1.4,
            "atmosphere.blizzard_density", 1.4,
            "atmosphere.aurora_intensity", 1.8,
            "foliage.snow_glare_intensity", 1.3,
            "sky.star_density", 0.7,
            "sky.star_twinkle", 1.5,
            "sky.meteor_rate", 3.0));

    /** Lowers the densities and turns several effects off. */
    public static final VisualPreset LIGHT = new VisualPreset("light", true, ordered(
            "atmosphere.particle_density", 0.35,
            "atmosphere.mist_density", 0.4,
            "atmosphere.rain_density", 0.6,
            "atmosphere.sandstorm_density", 0.5,
            "atmosphere.blizzard_density", 0.5,
            "atmosphere.air_transition_seconds", 0.6,
            "atmosphere.rain_lens", false,
            "atmosphere.aurora", false,
            "atmosphere.aurora_steps", 12,
            "foliage.leaf_thinning", false,
            "foliage.snow_overlay", false,
            "foliage.snow_glare", false,
            "foliage.refresh_steps", 4,
            "sky.stars", false,
            "sky.meteors", false,
            "sky.rainbows", false));

    public static final List<VisualPreset> BUILT_IN = List.of(REALISTIC, CINEMATIC, VIVID, LIGHT);

    /** A preset keeps its entries in the order they were written. */
    private static Map<String, Object> ordered(Object... pairs) {
        // Arguments alternate id and value. A key that is not a String throws ClassCastException,
        // and an odd count throws ArrayIndexOutOfBoundsException.
        Map<String, Object> map = new LinkedHashMap<>(pairs.length / 2);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
