/*
 * Declares every client-side setting for the sky, weather, atmosphere, foliage, lighting, clouds,
 * small effects, performance, farming tooltips and the instrument overlay as entries in one
 * NeoForge config spec. A single static initializer walks one builder through ten named sections:
 * each push opens a section, the defines inside it create typed handles, and each pop closes it.
 * The builder is then turned into SPEC. The public static handles are the shared state: rendering
 * code reads them whenever it needs a value. The three aurora accessors at the end wrap the raw
 * handles in plain getters.
 */
package com.brarora.horizon.client;

import com.brarora.horizon.client.hud.HudCorner;
import com.brarora.horizon.client.perf.AnimationCurve;
import com.brarora.horizon.client.perf.ChunkAnimation;
import com.brarora.horizon.client.render.DynamicLightQuality;
import com.brarora.horizon.client.render.LightEngineMode;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Only a holder of static handles. The private constructor stops instances, and the class is
 * final, so all access goes through the static fields and methods.
 */
public final class HorizonClientConfig {
    /**
     * Assigned last in the static block, after every section has been popped. The spec therefore
     * holds every entry defined above it, and nothing can be added to it later.
     */
    public static final ModConfigSpec SPEC;

    // -- HUD --------------------------------------------------------------

    public static final ModConfigSpec.EnumValue<HudCorner> HUD_CORNER;
    /**
     * Card background alpha as a fraction from 0 to 1. With the default of 0.55, a little over
     * half of whatever lies behind the card shows through.
     */
    public static final ModConfigSpec.DoubleValue HUD_OPACITY;
    /**
     * Both offsets accept negative values down to -512, so the overlay can be nudged either way
     * from its corner, not only inward.
     */
    public static final ModConfigSpec.IntValue HUD_OFFSET_X;
    public static final ModConfigSpec.IntValue HUD_OFFSET_Y;
    public static final ModConfigSpec.BooleanValue HUD_HIDE_WITH_DEBUG_SCREEN;
    /** Whether each reading needs the instrument that actually takes it. */
    public static final ModConfigSpec.BooleanValue HUD_INSTRUMENTS_REQUIRED;

    // -- foliage ----------------------------------------------------------

    public static final ModConfigSpec.BooleanValue FOLIAGE_COLORS;
    public static final ModConfigSpec.BooleanValue GRASS_COLORS;
    public static final ModConfigSpec.DoubleValue FOLIAGE_INTENSITY;
    /**
     * Each season is divided into this many steps, from 1 to 64. The default of 12 means twelve
     * loaded-chunk rebuilds per season, and 1 would mean a single rebuild per season.
     */
    public static final ModConfigSpec.IntValue FOLIAGE_REFRESH_STEPS;
    public static final ModConfigSpec.BooleanValue SNOW_OVERLAY;
    public static final ModConfigSpec.BooleanValue LEAF_THINNING;
    public static final ModConfigSpec.BooleanValue SNOW_GLARE;
    public static final ModConfigSpec.DoubleValue SNOW_GLARE_INTENSITY;
    public static final ModConfigSpec.BooleanValue BREATH_FOG;

    // -- atmosphere -------------------------------------------------------

    public static final ModConfigSpec.BooleanValue ATMOSPHERE;
    /**
     * Fog and air timing settings for the atmosphere section. Fog strength is the one multiplier
     * here whose ceiling, 1.5, sits above its intended value of 1.
     */
    public static final ModConfigSpec.DoubleValue FOG_STRENGTH;
    /**
     * Stored in seconds, from 0 to 8, with a default of 1.2. Any code that advances the blend per
     * tick has to convert seconds to ticks itself; the stored value is never in ticks.
     */
    public static final ModConfigSpec.DoubleValue AIR_TRANSITION;
    public static final ModConfigSpec.BooleanValue PARTICLES;
    public static final ModConfigSpec.DoubleValue PARTICLE_DENSITY;
    public static final ModConfigSpec.DoubleValue MIST_DENSITY;
    public static final ModConfigSpec.DoubleValue SANDSTORM_DENSITY;
    public static final ModConfigSpec.DoubleValue BLIZZARD_DENSITY;
    public static final ModConfigSpec.DoubleValue RAIN_DENSITY;
    public static final ModConfigSpec.BooleanValue RAIN_LENS;
    public static final ModConfigSpec.DoubleValue RAIN_LENS_INTENSITY;
    public static final ModConfigSpec.BooleanValue AURORA;
    public static final ModConfigSpec.DoubleValue AURORA_INTENSITY;
    public static final ModConfigSpec.IntValue AURORA_STEPS;
    /**
     * These four hold distances in blocks, not multipliers, unlike the density fields above them.
     * Higher numbers mean clearer air, and all four are capped at 512.
     */
    public static final ModConfigSpec.DoubleValue MIST_VISIBILITY;
    public static final ModConfigSpec.DoubleValue SANDSTORM_VISIBILITY;
    public static final ModConfigSpec.DoubleValue BLIZZARD_VISIBILITY;
    public static final ModConfigSpec.DoubleValue DOWNPOUR_VISIBILITY;

    // -- sky --------------------------------------------------------------

    public static final ModConfigSpec.BooleanValue STARS;
    public static final ModConfigSpec.DoubleValue STAR_DENSITY;
    public static final ModConfigSpec.DoubleValue STAR_TWINKLE;
    /**
     * The sun and moon sizes are both ratios to the vanilla size, from 0.25 to 4, and both default
     * to 1.1, ten percent larger than vanilla.
     */
    public static final ModConfigSpec.DoubleValue SUN_SIZE;
    public static final ModConfigSpec.DoubleValue MOON_SIZE;
    /**
     * Held in degrees from -60 to 60. The sign picks which way the axis leans, and 0 is the
     * vanilla sky.
     */
    public static final ModConfigSpec.DoubleValue CELESTIAL_TILT;
    public static final ModConfigSpec.BooleanValue METEORS;
    public static final ModConfigSpec.DoubleValue METEOR_RATE;
    public static final ModConfigSpec.BooleanValue RAINBOWS;
    public static final ModConfigSpec.BooleanValue SUN_CORONA;
    public static final ModConfigSpec.BooleanValue MOON_DETAIL;
    public static final ModConfigSpec.BooleanValue COMETS;
    public static final ModConfigSpec.BooleanValue PLANETS;
    public static final ModConfigSpec.BooleanValue MILKY_WAY;
    public static final ModConfigSpec.DoubleValue MILKY_WAY_INTENSITY;

    // -- lighting ---------------------------------------------------------

    public static final ModConfigSpec.BooleanValue POST_EFFECTS;
    /**
     * The lighting fields are declared here in field order, but their section is written after the
     * weather section, because the file layout follows the order of the push calls, not the order
     * of the field declarations.
     */
    public static final ModConfigSpec.BooleanValue ATMOSPHERIC_FOG;
    public static final ModConfigSpec.DoubleValue FOG_DENSITY;
    public static final ModConfigSpec.BooleanValue RIM_LIGHT;
    public static final ModConfigSpec.DoubleValue RIM_INTENSITY;
    public static final ModConfigSpec.BooleanValue COLOR_GRADING;
    public static final ModConfigSpec.DoubleValue GRADING_STRENGTH;
    public static final ModConfigSpec.BooleanValue GODRAYS;
    public static final ModConfigSpec.DoubleValue GODRAY_INTENSITY;
    public static final ModConfigSpec.IntValue GODRAY_SAMPLES;
    public static final ModConfigSpec.BooleanValue BLOOM;
    public static final ModConfigSpec.DoubleValue BLOOM_INTENSITY;
    public static final ModConfigSpec.IntValue BLOOM_LEVELS;
    public static final ModConfigSpec.BooleanValue COLOURED_LIGHTS;
    /**
     * A config enum field. The value stored in the file has to name one of the LightEngineMode
     * constants.
     */
    public static final ModConfigSpec.EnumValue<LightEngineMode> LIGHT_ENGINE;

    // -- clouds -----------------------------------------------------------

    public static final ModConfigSpec.BooleanValue LAYERED_CLOUDS;
    public static final ModConfigSpec.DoubleValue CLOUD_COVERAGE;
    /**
     * An integer step count from 4 to 16 per cloud layer. Lower counts trade detail for cost.
     */
    public static final ModConfigSpec.IntValue CLOUD_QUALITY;
    public static final ModConfigSpec.BooleanValue LOW_CLOUDS;
    public static final ModConfigSpec.BooleanValue CIRRUS;

    // -- vfx --------------------------------------------------------------

    public static final ModConfigSpec.BooleanValue PROJECTILE_TRAILS;
    public static final ModConfigSpec.DoubleValue TRAIL_INTENSITY;

    // -- performance ------------------------------------------------------

    public static final ModConfigSpec.BooleanValue DYNAMIC_LIGHTS;
    /**
     * Quality enum whose constants map to how many moving lights are counted at once, as its
     * config text lists.
     */
    public static final ModConfigSpec.EnumValue<DynamicLightQuality> DYNAMIC_LIGHTS_QUALITY;
    public static final ModConfigSpec.EnumValue<ChunkAnimation> CHUNK_ANIMATION;
    public static final ModConfigSpec.EnumValue<AnimationCurve> CHUNK_ANIMATION_CURVE;
    public static final ModConfigSpec.DoubleValue CHUNK_ANIMATION_SECONDS;
    public static final ModConfigSpec.IntValue CHUNK_RISE_DEPTH;

    // -- farming ----------------------------------------------------------

    public static final ModConfigSpec.BooleanValue CROP_TOOLTIPS;

    // -- weather ----------------------------------------------------------

    public static final ModConfigSpec.BooleanValue WEATHER_RENDERING;
    /**
     * The weather fields are declared last, although their section is built before lighting in the
     * static block.
     */
    public static final ModConfigSpec.BooleanValue THUNDER_DELAY;

    public static final ModConfigSpec.BooleanValue LIGHTNING_FLASH;
    public static final ModConfigSpec.DoubleValue LIGHTNING_FLASH_INTENSITY;

    static {
        // One builder carries every section. Each comment call attaches its text to whichever push
        // or define comes next, so the call order inside this block decides both the file layout
        // and which text appears above which key.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // The comment here lands on the pushed section rather than on a single key. Every define
        // up to the matching pop gets the path prefix hud, so the first entry below is stored as
        // hud.corner.
        builder.comment(
                "The instrument overlay. What it shows is decided by what the player is",
                "carrying, not by a setting: a pocket watch adds the clock, a thermometer",
                "the temperature, a barometer the pressure and forecast. These settings",
                "are about where it sits and how it looks.")
                .push("hud");
        // The default is TOP_RIGHT. The stored value must be a HudCorner constant name.
        HUD_CORNER = builder
                .comment("Which corner the instrument cards sit in.")
                .defineEnum("corner", HudCorner.TOP_RIGHT);
        // The range check holds opacity between 0.0 and 1.0. The default of 0.55 is also the value
        // this spec supplies before any file exists.
        HUD_OPACITY = builder
                .comment("How opaque the card backgrounds are. 0 leaves the text floating on the world.")
                .defineInRange("opacity", 0.55, 0.0, 1.0);
        // The spec only accepts offsets from -512 to 512 GUI pixels, and the default of 0 leaves
        // the overlay exactly in its corner.
        HUD_OFFSET_X = builder
                .comment("Extra horizontal offset in GUI pixels. Positive moves the overlay left.")
                .defineInRange("offset_x", 0, -512, 512);
        HUD_OFFSET_Y = builder
                .comment("Extra vertical offset in GUI pixels. Positive moves the overlay down.")
                .defineInRange("offset_y", 0, -512, 512);
        HUD_HIDE_WITH_DEBUG_SCREEN = builder
                .comment("Hide the overlay while the F3 debug screen is open, so the two do not overlap.")
                .define("hide_with_debug_screen", true);
        // The key in the file is require_instruments, which differs from the field name. Any code
        // or documentation that refers to the file key must use that string.
        HUD_INSTRUMENTS_REQUIRED = builder
                .comment(
                        "Only show each reading while carrying the instrument that takes it:",
                        "the pocket watch for the clock, the thermometer for the temperature,",
                        "the barometer for pressure, humidity and the forecast.",
                        "Carrying is enough - the instrument does not have to be in hand.",
                        "Knowing these is meant to be something a player acquires rather than",
                        "something the screen states. Turn this off to read them all unaided.")
                .define("require_instruments", true);
        // Closes hud. Without this pop, the foliage section would nest as hud.foliage and every
        // key below would move under it.
        builder.pop();

        builder.comment(
                "Seasonal colours for leaves and grass. No resource pack is needed: vanilla's",
                "own colours are shifted, so biome differences survive.",
                "Cherry, azalea and pale oak leaves have no colour layer and keep their textures.")
                .push("foliage");
        FOLIAGE_COLORS = builder
                .comment("Autumn orange and red, winter frost white, spring fresh green.")
                .define("leaves", true);
        GRASS_COLORS = builder
                .comment("Autumn yellowing and winter paling for grass and ferns.")
                .define("grass", true);
        FOLIAGE_INTENSITY = builder
                .comment("Strength of the seasonal colour shift. 0 disables it, 1 is the intended look.")
                .defineInRange("intensity", 1.0, 0.0, 1.0);
        // With the range from 1 to 64, the step count can never be zero. Code that divides a
        // season's length by this number is therefore never handed zero from the file.
        FOLIAGE_REFRESH_STEPS = builder
                .comment(
                        "How many colour steps each season is divided into. Each step rebuilds the",
                        "loaded chunks once, so fewer steps means fewer short rebuild hitches.")
                .defineInRange("refresh_steps", 12, 1, 64);
        SNOW_OVERLAY = builder
                .comment(
                        "Cover leaves in snow and let snow settle on top of grass, ferns and flowers",
                        "wherever it is cold enough. The snow textures are generated from your own",
                        "installed textures, so resource packs and modded plants match automatically.")
                .define("snow_overlay", true);
        LEAF_THINNING = builder
                .comment(
                        "Trees lose their leaves. The canopy thins through autumn, winter branches",
                        "are bare, and spring fills them back in. Nothing in the world changes -",
                        "the leaf textures are thinned copies of your own, generated at load time,",
                        "so resource packs and modded trees follow automatically. Spruce, pine and",
                        "azalea keep their leaves, as they should.")
                .define("leaf_thinning", true);
        SNOW_GLARE = builder
                .comment(
                        "Snow glare: a clear winter sun on fresh snow washes the screen out slightly.",
                        "Only outdoors, only in daylight, only over snow, and it fades as you walk",
                        "into shade or under a roof. Nothing is brightened that you need to see.")
                .define("snow_glare", true);
        // Only read for the effect when snow_glare is on, as far as this file shows. The range
        // runs to 2, double the intended strength.
        SNOW_GLARE_INTENSITY = builder
                .comment("How strong the snow glare is. 0 is none, 1 is the intended look.")
                .defineInRange("snow_glare_intensity", 1.0, 0.0, 2.0);
        BREATH_FOG = builder
                .comment(
                        "Breath fogs below freezing: players and animals near you puff every few",
                        "seconds, faster the colder it is and faster again when they are running.")
                .define("breath_fog", true);
        builder.pop();

        // The atmosphere section holds both on/off switches and numeric tuning. Several later
        // sections reuse the key name enabled, which stays distinct only because each one sits
        // under its own section path.
        builder.comment("Biome, season and weather driven fog, haze and ambient particles.")
                .push("atmosphere");
        // Stored as atmosphere.enabled. The cloud switch further down is clouds.enabled. Moving
        // either define out of its section would make the two keys collide.
        ATMOSPHERE = builder
                .comment(
                        "Tint the fog and thicken the haze by biome, season, weather and sandstorms.",
                        "Only the haze in front of the render distance changes; chunks are never cut off.")
                .define("enabled", true);
        // Values above 1, up to 1.5, are allowed on purpose, as the text explains. Readers of this
        // field should not assume it ends at 1.
        FOG_STRENGTH = builder
                .comment(
                        "How strongly the atmosphere changes the fog. 0 keeps vanilla fog, 1 is the intended look,",
                        "and above 1 draws the air in closer than the biome profiles ask for.",
                        "This covers the biome's own view distance as well as the weather's.")
                .defineInRange("fog_strength", 1.0, 0.0, 1.5);
        // The range runs from 0.0 to 8.0 seconds. At the default of 1.2, a change reaches its new
        // reading over about 24 game ticks at 20 ticks per second.
        AIR_TRANSITION = builder
                .comment(
                        "How long a change in the air takes to arrive, in seconds.",
                        "The engine already carries the sky between two frames; what it does not",
                        "soften is the reading itself, so stepping under a roof, a season turning or",
                        "the weather breaking all land inside a single tick. This is the time the",
                        "sky, fog, clouds, water, haze and mist take to agree on the new answer.",
                        "0 restores the immediate reading.")
                .defineInRange("air_transition_seconds", 1.2, 0.0, 8.0);
        PARTICLES = builder
                .comment("Drifting mist, sandstorm clouds and streaks, autumn leaves, fireflies and pollen.")
                .define("particles", true);
        // Each density multiplier ranges from 0 to 3 with a default of 1. At 0 the matching effect
        // spawns nothing, and at 3 it spawns three times the default count.
        PARTICLE_DENSITY = builder
                .comment("Multiplier for how many ambient particles spawn.")
                .defineInRange("particle_density", 1.0, 0.0, 3.0);
        MIST_DENSITY = builder
                .comment("Multiplier for drifting mist banks in swamps, forests, rivers, rain and cold mornings.")
                .defineInRange("mist_density", 1.0, 0.0, 3.0);
        SANDSTORM_DENSITY = builder
                .comment("Multiplier for sandstorm dust clouds and wind streaks.")
                .defineInRange("sandstorm_density", 1.0, 0.0, 3.0);
        BLIZZARD_DENSITY = builder
                .comment("Multiplier for blizzard snowflakes and snow gusts.")
                .defineInRange("blizzard_density", 1.0, 0.0, 3.0);
        RAIN_DENSITY = builder
                .comment("Multiplier for the raindrops drawn close to the camera.")
                .defineInRange("rain_density", 1.0, 0.0, 3.0);
        RAIN_LENS = builder
                .comment(
                        "Rain on the camera itself: drops that cling to the view, break loose, run down",
                        "and dry out. Nothing is drawn in third person, under water, or once you are",
                        "under cover - though water already on the lens takes a few seconds to dry.")
                .define("rain_lens", true);
        RAIN_LENS_INTENSITY = builder
                .comment("How much water gathers on the lens. 0 is none, 1 is the intended look.")
                .defineInRange("rain_lens_intensity", 1.0, 0.0, 2.0);
        AURORA = builder
                .comment(
                        "Draw the aurora on clear nights where a sky profile calls for one: cold biomes in autumn",
                        "and winter by default. The curtains are generated in a shader, so they cost one pass and",
                        "no texture memory. Off removes the pass entirely.")
                .define("aurora", true);
        AURORA_INTENSITY = builder
                .comment("Multiplier for how bright the aurora is.")
                .defineInRange("aurora_intensity", 1.0, 0.0, 2.0);
        // The sample count runs from 8 to 48. Since cost scales with samples, the default of 24
        // costs half of 48 and twice the floor of 12 mentioned in the text.
        AURORA_STEPS = builder
                .comment(
                        "How many samples the aurora shader takes along each ray.",
                        "This is the one number that decides what the aurora costs a frame: the pass",
                        "is a raymarch, so halving it halves the work and softens the curtains'",
                        "internal detail without changing their shape, their colour or where they are.",
                        "24 is the intended look. 12 is a noticeably cheaper one that still reads as",
                        "an aurora; below that the layers start to band.")
                .defineInRange("aurora_steps", 24, 8, 48);
        // Mist visibility has a floor of 16 blocks, so the thickest mist still leaves at least 16
        // blocks visible. Sandstorm and blizzard visibility allow as little as 8.
        MIST_VISIBILITY = builder
                .comment("How far you can see, in blocks, in the thickest mist. Higher is a thinner mist.")
                .defineInRange("mist_visibility", 72.0, 16.0, 512.0);
        SANDSTORM_VISIBILITY = builder
                .comment("How far you can see, in blocks, in a full sandstorm.")
                .defineInRange("sandstorm_visibility", 42.0, 8.0, 512.0);
        BLIZZARD_VISIBILITY = builder
                .comment("How far you can see, in blocks, in a full blizzard.")
                .defineInRange("blizzard_visibility", 80.0, 8.0, 512.0);
        DOWNPOUR_VISIBILITY = builder
                .comment("How far you can see, in blocks, in the heaviest downpour.")
                .defineInRange("downpour_visibility", 140.0, 16.0, 512.0);
        builder.pop();

        builder.comment(
                "The sky itself: stars, the sun and moon, meteors and rainbows.",
                "All of it is drawn on this client only and costs frames rather than server ticks.")
                .push("sky");
        STARS = builder
                .comment(
                        "Draw Genesis's own star field instead of the game's.",
                        "Three layers rather than one, each with its own size, brightness and twinkle,",
                        "so the night sky has depth instead of being an even sprinkle of white squares.",
                        "How bright the stars are is unchanged: the season, the moon phase and the",
                        "weather still decide that. Off hands the stars back to vanilla.")
                .define("stars", true);
        // The multiplier runs from 0.1 to 2.0, so the star field can never be switched off through
        // density alone; the stars boolean does that. With the stated baseline of about 2,500
        // stars, the default of 0.30 works out to about 750.
        STAR_DENSITY = builder
                .comment(
                        "Multiplier for how many stars there are. 1 is about two and a half thousand.",
                        "The default is well under one, and deliberately: two and a half thousand stars",
                        "is a photograph, not a sky. The tuned palette this mod ships asks for about",
                        "six hundred and seventy, which is close to what an eye actually resolves on a",
                        "clear night, and it leaves the bright ones bright instead of drowning them.")
                .defineInRange("star_density", 0.30, 0.1, 2.0);
        STAR_TWINKLE = builder
                .comment(
                        "How hard the stars flicker. 0 holds them perfectly still, 1 is the intended look.",
                        "Stars low in the sky always flicker more than ones overhead, because there is more",
                        "air in the way - that part does not change with this setting.")
                .defineInRange("star_twinkle", 1.0, 0.0, 2.0);
        SUN_SIZE = builder
                .comment("How large the sun is drawn, as a multiple of vanilla's.")
                .defineInRange("sun_size", 1.1, 0.25, 4.0);
        MOON_SIZE = builder
                .comment("How large the moon is drawn, as a multiple of vanilla's.")
                .defineInRange("moon_size", 1.1, 0.25, 4.0);
        // The file key is axis_tilt, not celestial_tilt. Both signs are accepted because the range
        // is symmetric around 0.
        CELESTIAL_TILT = builder
                .comment(
                        "How far the sky's axis leans from vertical, in degrees.",
                        "0 is vanilla: the sun climbs from due east straight over your head. Leaning it",
                        "over gives the slanted arc every latitude away from the equator actually has,",
                        "and a noon sun that never quite reaches the zenith. Sun, moon and stars lean",
                        "together.")
                .defineInRange("axis_tilt", 0.0, -60.0, 60.0);
        METEORS = builder
                .comment(
                        "Shooting stars on clear nights, and the calendar's meteor showers.",
                        "Nothing is drawn when the sky is overcast or when you are under cover.")
                .define("meteors", true);
        // The default of 1.7 already sits above the stated rate of 1. Lowering the value to 1
        // gives the rate the showers state, and 0 stops meteors entirely.
        METEOR_RATE = builder
                .comment("Multiplier for how often meteors fall. 1 is the rate the showers state.")
                .defineInRange("meteor_rate", 1.7, 0.0, 4.0);
        RAINBOWS = builder
                .comment("Draw a rainbow when a shower clears while the sun is still up.")
                .define("rainbows", true);
        SUN_CORONA = builder
                .comment("Draw the sun as a glowing disc with a corona that widens near the horizon, in place of vanilla's square.")
                .define("sun_corona", true);
        MOON_DETAIL = builder
                .comment("Draw a detailed, phase-lit moon with earthshine in place of vanilla's.")
                .define("moon_detail", true);
        COMETS = builder
                .comment("Show the calendar's comets on the years they return, tail turned away from the sun.")
                .define("comets", true);
        PLANETS = builder
                .comment("Show the bright planets near the sun's path, where the year puts them.")
                .define("planets", true);
        MILKY_WAY = builder
                .comment("Draw the Milky Way across the night sky, turning with the stars.")
                .define("milky_way", true);
        MILKY_WAY_INTENSITY = builder
                .comment("How bright the Milky Way is. 0 is none, 1 is the intended look.")
                .defineInRange("milky_way_intensity", 1.0, 0.0, 2.0);
        builder.pop();

        // The weather section is pushed before lighting even though its fields are declared after
        // the farming field. Keys land in the file in this build order.
        builder.comment("Rain, snow and storm visuals.")
                .push("weather");
        // The file key is custom_rendering under weather, not the field's own name.
        WEATHER_RENDERING = builder
                .comment(
                        "Draw rain and snow with Genesis's weather renderer: density follows the weather's intensity,",
                        "rain and snow lean with the wind, blizzards drive a dense curtain of snow, and splashes and",
                        "rain sound scale with the intensity. Off hands rain and snow back to vanilla.")
                .define("custom_rendering", true);
        THUNDER_DELAY = builder
                .comment(
                        "Thunder arrives after the flash, by how far away the strike was, and",
                        "arrives quieter and lower the further off it struck. Vanilla plays it",
                        "at once, which is the one thing a storm never does.")
                .define("thunder_delay", true);
        LIGHTNING_FLASH = builder
                .comment(
                        "A close lightning strike whites out the whole view for a moment, not just",
                        "the sky. Falls off hard with distance and is gone past about a hundred",
                        "blocks, where the sky flash takes over.")
                .define("lightning_flash", true);
        LIGHTNING_FLASH_INTENSITY = builder
                .comment("How bright a close strike flashes. 0 is none, 1 is the intended look.")
                .defineInRange("lightning_flash_intensity", 1.0, 0.0, 1.5);
        // Closes weather. The lighting section that follows must open at the top level, so this
        // pop has to come before its push.
        builder.pop();

        // The fallbacks the render code uses while the config is unloaded are these defaults.
        builder.comment(
                "Post-processing and light: haze, rim light, colour grading, light shafts, bloom",
                "and the lightmap. All of it is turned off while a shader pack is in use.")
                .push("lighting");
        // Turning this off leaves the individual effect switches below at their stored values.
        // They are separate entries, so re-enabling the master switch brings back whatever each
        // one was set to.
        POST_EFFECTS = builder
                .comment("Master switch for the post-processing chain. Off skips every effect in this section but the light engine.")
                .define("post_effects", true);
        ATMOSPHERIC_FOG = builder
                .comment("Height and humidity driven haze over distant terrain.")
                .define("atmospheric_fog", true);
        FOG_DENSITY = builder
                .comment("Multiplier for how thick the haze is.")
                .defineInRange("fog_density", 1.0, 0.0, 3.0);
        RIM_LIGHT = builder
                .comment("A thin edge of light along silhouettes against a bright sky.")
                .define("rim_light", true);
        RIM_INTENSITY = builder
                .comment("How bright the rim light is.")
                .defineInRange("rim_intensity", 0.38, 0.0, 1.0);
        COLOR_GRADING = builder
                .comment("Tint the frame by time of day, season and weather.")
                .define("color_grading", true);
        // The grading strength default is 0.6 on a 0 to 1 scale. The rim intensity above uses the
        // same scale with a default of 0.38.
        GRADING_STRENGTH = builder
                .comment("How strongly the colour grade is applied.")
                .defineInRange("grading_strength", 0.6, 0.0, 1.0);
        GODRAYS = builder
                .comment("Light shafts from a low sun, or a bright moon, when looking toward it.")
                .define("godrays", true);
        GODRAY_INTENSITY = builder
                .comment("How bright the light shafts are.")
                .defineInRange("godray_intensity", 0.55, 0.0, 2.0);
        // The godray sample count shares the 8 to 48 range and the default of 24 with
        // aurora_steps, but it is a separate entry, so changing one leaves the other alone.
        GODRAY_SAMPLES = builder
                .comment("Samples taken along each shaft. Fewer is cheaper and coarser.")
                .defineInRange("godray_samples", 24, 8, 48);
        BLOOM = builder
                .comment("A soft glow around the brightest parts of the frame.")
                .define("bloom", true);
        BLOOM_INTENSITY = builder
                .comment("How strong the glow is.")
                .defineInRange("bloom_intensity", 0.6, 0.0, 2.0);
        // The post chain keeps at most 8 levels.
        BLOOM_LEVELS = builder
                .comment("How many halvings the glow spreads over. More is wider and costs more.")
                .defineInRange("bloom_levels", 6, 3, 8);
        COLOURED_LIGHTS = builder
                .comment("Light-emitting blocks near you tint the air around them in their own colour.")
                .define("coloured_lights", true);
        // The default is BALANCED. Any stored name that is not a LightEngineMode constant fails
        // the spec's enum check.
        LIGHT_ENGINE = builder
                .comment("How the lightmap is drawn: VANILLA, BALANCED or CINEMATIC, the strongest.")
                .defineEnum("light_engine", LightEngineMode.BALANCED);
        builder.pop();

        builder.comment("Genesis's layered cloud field, drawn in place of vanilla's clouds.")
                .push("clouds");
        // This is the second key named enabled. It resolves to clouds.enabled because it sits
        // inside the clouds section.
        LAYERED_CLOUDS = builder
                .comment("Draw layered clouds that follow the weather, humidity and wind. Off hands the clouds back to vanilla.")
                .define("enabled", true);
        // Coverage runs from 0 to 2. At 2, the multiplier asks for double the default cover, and 0
        // asks for none.
        CLOUD_COVERAGE = builder
                .comment("Multiplier for how much of the sky the clouds cover.")
                .defineInRange("coverage", 1.0, 0.0, 2.0);
        // The Fast cloud setting takes two thirds of these steps.
        CLOUD_QUALITY = builder
                .comment("Steps the cloud shader takes through each layer. Fewer is cheaper and flatter.")
                .defineInRange("quality", 10, 4, 16);
        LOW_CLOUDS = builder
                .comment("Let low mist and the storm deck form under the main layer.")
                .define("low_clouds", true);
        CIRRUS = builder
                .comment("Thin high streaks above the main layer.")
                .define("cirrus", true);
        builder.pop();

        // The push and the define chain share one line here. The section still closes with the pop
        // after trail_intensity, as every other section does.
        builder.comment("Small effects in the world.").push("vfx");
        PROJECTILE_TRAILS = builder
                .comment("Arrows and tridents leave a fading streak behind them.")
                .define("projectile_trails", true);
        TRAIL_INTENSITY = builder
                .comment("How bright the trails are.")
                .defineInRange("trail_intensity", 1.0, 0.0, 2.0);
        builder.pop();

        builder.comment("Features that trade frames for looks.").push("performance");
        DYNAMIC_LIGHTS = builder
                .comment("Held and dropped light sources, burning entities and a few glowing mobs light their surroundings.")
                .define("dynamic_lights", true);
        // Both dynamic light enums default to BALANCED. Their constants are separate types, so a
        // stored value for one cannot be read as the other.
        DYNAMIC_LIGHTS_QUALITY = builder
                .comment("How many moving lights count at once: BALANCED 8, CINEMATIC 16.")
                .defineEnum("dynamic_lights_quality", DynamicLightQuality.BALANCED);
        // The default is FADE. RISE also uses chunk_rise_depth, which only matters when this
        // setting is RISE.
        CHUNK_ANIMATION = builder
                .comment("How new terrain arrives: VANILLA, FADE in, or RISE from below while fading in.")
                .defineEnum("chunk_animation", ChunkAnimation.FADE);
        CHUNK_ANIMATION_CURVE = builder
                .comment("The easing of the arrival: LINEAR, SINE or CUBIC.")
                .defineEnum("chunk_animation_curve", AnimationCurve.CUBIC);
        // 0 shows a section at once.
        CHUNK_ANIMATION_SECONDS = builder
                .comment("How long a section takes to arrive, in seconds.")
                .defineInRange("chunk_animation_seconds", 0.8, 0.0, 4.0);
        // The depth runs from 1 to 64 blocks, so a rising section always starts at least one block
        // below its place. At the default of 20, it climbs 20 blocks over the arrival time.
        CHUNK_RISE_DEPTH = builder
                .comment("How far below its place a rising section starts, in blocks.")
                .defineInRange("chunk_rise_depth", 20, 1, 64);
        builder.pop();

        builder.comment("How seasonal farming is shown.").push("farming");
        CROP_TOOLTIPS = builder
                .comment("List the seasons a seed or sapling grows in, and its frost hardiness, in its tooltip.")
                .define("crop_tooltips", true);
        builder.pop();

        // Every public static final handle must be assigned exactly once before this point, or the
        // class will not compile. Building after the last pop means no section is left open inside
        // the spec.
        SPEC = builder.build();
    }

    /**
     * Kept empty and private so the class is never instantiated. Everything is reached through the
     * static members.
     */
    private HorizonClientConfig() {
    }

    /**
     * Reads the value at call time instead of copying it when the class loads, so a reloaded
     * config reaches later calls. No check for an unloaded config happens here.
     */
    public static boolean auroraEnabled() {
        return AURORA.getAsBoolean();
    }

    /**
     * Returns the raw multiplier within 0 to 2. Unlike the aurora override, nothing here clamps it
     * to 1.
     */
    public static double auroraIntensity() {
        return AURORA_INTENSITY.getAsDouble();
    }

    /**
     * Returns a sample count already limited to 8 to 48 by the spec, so a shader loop using it
     * never receives zero or a negative count from here.
     */
    public static int auroraSteps() {
        return AURORA_STEPS.getAsInt();
    }
}
