package com.brarora.horizon.client.gui.settings;

import com.brarora.horizon.client.HorizonClientConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The Visual Settings catalogue — the knobs of {@link HorizonClientConfig},
 * each bound to its {@link VisualSetting.Group} (its menu page), in menu
 * order.
 *
 * <p>Labels, unit presentation, descriptions and defaults all derive from
 * the config spec.
 */
public final class VisualSettings {

    private VisualSettings() {}

    /**
     * Null until the first call to all(); every later call returns this same list.
     */
    private static @Nullable List<VisualSetting> catalogue;

    /** Every configurable knob, built once on first use. */
    public static List<VisualSetting> all() {
        // Copying to a local keeps the null check and the return on the same reference.
        List<VisualSetting> built = catalogue;
        if (built == null) {
            built = build();
            catalogue = built;
        }
        return built;
    }

    /** Lookup of settings by their dotted config path, built on first use. */
    private static @Nullable Map<String, VisualSetting> byId;

    /** The setting with this dotted config path, or null. */
    public static @Nullable VisualSetting byId(String id) {
        // The index is built from all() on first lookup and kept afterwards, so it reflects the
        // catalogue as it was built.
        Map<String, VisualSetting> index = byId;
        if (index == null) {
            index = new LinkedHashMap<>();
            for (VisualSetting setting : all()) {
                // If two settings shared an id, the later one would replace the earlier;
                // LinkedHashMap keeps catalogue order for iteration.
                index.put(setting.id(), setting);
            }
            byId = index;
        }
        // Unknown ids return null.
        return index.get(id);
    }

    /** How many settings currently deviate from their spec default. */
    public static int changedCount() {
        // A number within half a step of its default counts as unchanged here, matching
        // isDefault().
        return (int) all().stream().filter(setting -> !setting.isDefault()).count();
    }

    /** Resets every setting of one page to its spec default, then persists once. */
    public static void resetGroup(VisualSetting.Group group) {
        List<VisualSetting> page = VisualSetting.on(all(), group);
        // All resets happen in memory first, so the following single save writes them together.
        page.forEach(VisualSetting::reset);
        // Any member can save for the page because the spec is shared. An empty page triggers no
        // save.
        if (!page.isEmpty()) {
            page.get(0).save();
        }
    }

    /** Resets every setting, then persists once. */
    public static void resetAll() {
        List<VisualSetting> every = all();
        // The catalogue is reset in memory before one save covers every option.
        every.forEach(VisualSetting::reset);
        if (!every.isEmpty()) {
            every.get(0).save();
        }
    }

    /** Persists any unsaved writes (one spec, one save). */
    public static void save() {
        List<VisualSetting> every = all();
        // Any element can save the whole spec; an empty catalogue performs no write.
        if (!every.isEmpty()) {
            every.get(0).save();
        }
    }

    private static List<VisualSetting> build() {
        var atmosphere = VisualSetting.Group.ATMOSPHERE;
        var particles = VisualSetting.Group.PARTICLES;
        var sky = VisualSetting.Group.SKY;
        var sound = VisualSetting.Group.SOUND;
        var performance = VisualSetting.Group.PERFORMANCE;
        // List.of makes the catalogue immutable. Its order is the menu order, and on() keeps it
        // within each page.
        return List.of(
                // Atmosphere — fog, visibility, foliage and snow.
                VisualSetting.toggle(atmosphere, HorizonClientConfig.ATMOSPHERE),
                VisualSetting.number(atmosphere, HorizonClientConfig.FOG_STRENGTH, VisualSetting.Unit.PERCENT),
                VisualSetting.number(atmosphere, HorizonClientConfig.AIR_TRANSITION, VisualSetting.Unit.SECONDS),
                VisualSetting.number(atmosphere, HorizonClientConfig.MIST_VISIBILITY, VisualSetting.Unit.BLOCKS),
                VisualSetting.number(atmosphere, HorizonClientConfig.DOWNPOUR_VISIBILITY, VisualSetting.Unit.BLOCKS),
                VisualSetting.number(atmosphere, HorizonClientConfig.SANDSTORM_VISIBILITY, VisualSetting.Unit.BLOCKS),
                VisualSetting.number(atmosphere, HorizonClientConfig.BLIZZARD_VISIBILITY, VisualSetting.Unit.BLOCKS),
                VisualSetting.toggle(atmosphere, HorizonClientConfig.FOLIAGE_COLORS),
                VisualSetting.toggle(atmosphere, HorizonClientConfig.GRASS_COLORS),
                VisualSetting.number(atmosphere, HorizonClientConfig.FOLIAGE_INTENSITY, VisualSetting.Unit.PERCENT),
                VisualSetting.toggle(atmosphere, HorizonClientConfig.LEAF_THINNING),
                VisualSetting.toggle(atmosphere, HorizonClientConfig.SNOW_OVERLAY),
                // Snow-glare, with its strength.
                VisualSetting.toggle(atmosphere, HorizonClientConfig.SNOW_GLARE),
                VisualSetting.number(atmosphere, HorizonClientConfig.SNOW_GLARE_INTENSITY, VisualSetting.Unit.PERCENT),

                // Particles — weather particle densities, rain lens and breath.
                VisualSetting.toggle(particles, HorizonClientConfig.PARTICLES),
                VisualSetting.number(particles, HorizonClientConfig.MIST_DENSITY, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.number(particles, HorizonClientConfig.RAIN_DENSITY, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.number(particles, HorizonClientConfig.SANDSTORM_DENSITY, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.number(particles, HorizonClientConfig.BLIZZARD_DENSITY, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.toggle(particles, HorizonClientConfig.WEATHER_RENDERING),
                VisualSetting.toggle(particles, HorizonClientConfig.RAIN_LENS),
                VisualSetting.number(particles, HorizonClientConfig.RAIN_LENS_INTENSITY, VisualSetting.Unit.PERCENT),
                VisualSetting.toggle(particles, HorizonClientConfig.BREATH_FOG),

                // Sky — stars, sun, moon, meteors, rainbows and aurora.
                VisualSetting.toggle(sky, HorizonClientConfig.STARS),
                VisualSetting.number(sky, HorizonClientConfig.STAR_DENSITY, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.number(sky, HorizonClientConfig.STAR_TWINKLE, VisualSetting.Unit.PERCENT),
                VisualSetting.number(sky, HorizonClientConfig.SUN_SIZE, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.number(sky, HorizonClientConfig.MOON_SIZE, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.number(sky, HorizonClientConfig.CELESTIAL_TILT, VisualSetting.Unit.DEGREES),
                VisualSetting.toggle(sky, HorizonClientConfig.METEORS),
                VisualSetting.number(sky, HorizonClientConfig.METEOR_RATE, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.toggle(sky, HorizonClientConfig.RAINBOWS),
                VisualSetting.toggle(sky, HorizonClientConfig.AURORA),
                VisualSetting.number(sky, HorizonClientConfig.AURORA_INTENSITY, VisualSetting.Unit.PERCENT),
                VisualSetting.number(sky, HorizonClientConfig.AURORA_STEPS, VisualSetting.Unit.PLAIN),

                // Sound — thunder delay and lightning flash.
                VisualSetting.toggle(sound, HorizonClientConfig.THUNDER_DELAY),
                VisualSetting.toggle(sound, HorizonClientConfig.LIGHTNING_FLASH),
                VisualSetting.number(sound, HorizonClientConfig.LIGHTNING_FLASH_INTENSITY, VisualSetting.Unit.PERCENT),

                // Performance — the budget dials.
                VisualSetting.number(performance, HorizonClientConfig.PARTICLE_DENSITY, VisualSetting.Unit.MULTIPLIER),
                VisualSetting.number(performance, HorizonClientConfig.FOLIAGE_REFRESH_STEPS, VisualSetting.Unit.PLAIN));
    }
}
