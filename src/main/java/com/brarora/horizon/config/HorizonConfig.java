/*
 * Declares the mod's NeoForge configuration. A static initializer walks one ModConfigSpec.Builder
 * through eight pushed sections: seasons, climate, effects, weather, snow, wet_ground, sandstorm
 * and farming. It keeps a handle to every value in a public static final field and builds SPEC
 * last. The weather section is filled by a helper that nests one subsection per season and bundles
 * that season's eight handles into a WeatherProfile. Static lookups map a Season to its
 * temperature offset, weather profile or sandstorm chance, turn the mode and start months into a
 * SeasonProvider for a GenesisCalendar, and report whether those months fit the calendar.
 */
package com.brarora.horizon.config;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonProvider;
import com.brarora.core.season.SeasonProviders;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static handles. Each field is assigned exactly once, inside the static block, which
 * Java requires for these final fields. Every getter call reads whatever value is loaded at that
 * moment, so callers see edits without re-reading fields.
 */
public final class HorizonConfig {

    /**
     * Built only after every value below has been defined and every section popped, so the
     * finished spec contains all of them under their dotted section paths.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Chooses which branch createSeasonProvider and fitsCalendar take. The four start months below
     * only matter when this is START_MONTHS.
     */
    public static final ModConfigSpec.EnumValue<Mode> MODE;
    public static final ModConfigSpec.IntValue SPRING_START_MONTH;
    public static final ModConfigSpec.IntValue SUMMER_START_MONTH;
    public static final ModConfigSpec.IntValue AUTUMN_START_MONTH;
    public static final ModConfigSpec.IntValue WINTER_START_MONTH;

    /**
     * Offsets added to a biome's base temperature, read back through temperatureFor. Each is
     * limited to -2.0..2.0.
     */
    public static final ModConfigSpec.DoubleValue SPRING_TEMPERATURE;
    public static final ModConfigSpec.DoubleValue SUMMER_TEMPERATURE;
    public static final ModConfigSpec.DoubleValue AUTUMN_TEMPERATURE;
    public static final ModConfigSpec.DoubleValue WINTER_TEMPERATURE;
    public static final ModConfigSpec.DoubleValue TEMPERATURE_TRANSITION;

    public static final ModConfigSpec.BooleanValue EFFECTS_ENABLED;
    public static final ModConfigSpec.BooleanValue WEATHER_ENABLED;
    public static final ModConfigSpec.BooleanValue SEASONAL_SPAWNS;

    /**
     * These are not config values themselves. Each groups the eight handles registered under
     * weather.<season> by the private weatherProfile helper.
     */
    public static final WeatherProfile SPRING_WEATHER;
    public static final WeatherProfile SUMMER_WEATHER;
    public static final WeatherProfile AUTUMN_WEATHER;
    public static final WeatherProfile WINTER_WEATHER;

    public static final ModConfigSpec.BooleanValue SNOW_ENABLED;
    public static final ModConfigSpec.BooleanValue SNOW_UNDER_TREES;
    public static final ModConfigSpec.IntValue SNOW_MAX_LAYERS;
    public static final ModConfigSpec.DoubleValue SNOW_LAYER_CHANCE;
    public static final ModConfigSpec.DoubleValue SNOW_UNDER_TREES_CHANCE;
    public static final ModConfigSpec.DoubleValue THAW_CHANCE;
    public static final ModConfigSpec.IntValue SNOW_RADIUS;
    public static final ModConfigSpec.IntValue SNOW_ATTEMPTS_PER_TICK;
    public static final ModConfigSpec.BooleanValue SNOW_FOOTPRINTS;
    public static final ModConfigSpec.BooleanValue ICICLES;
    public static final ModConfigSpec.DoubleValue ICICLE_CHANCE;

    public static final ModConfigSpec.BooleanValue PUDDLES_ENABLED;
    public static final ModConfigSpec.DoubleValue PUDDLE_MIN_INTENSITY;
    public static final ModConfigSpec.DoubleValue PUDDLE_CHANCE;
    public static final ModConfigSpec.DoubleValue PUDDLE_DRY_CHANCE;
    public static final ModConfigSpec.IntValue PUDDLE_RADIUS;
    public static final ModConfigSpec.IntValue PUDDLE_ATTEMPTS_PER_TICK;
    public static final ModConfigSpec.BooleanValue GLAZE_ENABLED;
    public static final ModConfigSpec.BooleanValue MUD_ENABLED;
    public static final ModConfigSpec.DoubleValue MUD_MIN_INTENSITY;
    public static final ModConfigSpec.DoubleValue MUD_CHANCE;

    public static final ModConfigSpec.BooleanValue SANDSTORM_ENABLED;
    public static final ModConfigSpec.DoubleValue SANDSTORM_SPRING_CHANCE;
    public static final ModConfigSpec.DoubleValue SANDSTORM_SUMMER_CHANCE;
    public static final ModConfigSpec.DoubleValue SANDSTORM_AUTUMN_CHANCE;
    public static final ModConfigSpec.DoubleValue SANDSTORM_WINTER_CHANCE;
    public static final ModConfigSpec.IntValue SANDSTORM_MIN_MINUTES;
    public static final ModConfigSpec.IntValue SANDSTORM_MAX_MINUTES;
    public static final ModConfigSpec.BooleanValue SAND_RESIDUE;
    public static final ModConfigSpec.IntValue SAND_RESIDUE_MAX_LAYERS;
    public static final ModConfigSpec.DoubleValue SAND_RESIDUE_CHANCE;
    public static final ModConfigSpec.DoubleValue SAND_EROSION_CHANCE;

    public static final ModConfigSpec.BooleanValue FARMING_ENABLED;
    public static final ModConfigSpec.EnumValue<OutOfSeason> OUT_OF_SEASON;
    public static final ModConfigSpec.DoubleValue SLOW_GROWTH;
    public static final ModConfigSpec.DoubleValue WITHER_CHANCE;
    public static final ModConfigSpec.BooleanValue FROST_DAMAGE;
    public static final ModConfigSpec.DoubleValue FROST_KILL_CHANCE;
    public static final ModConfigSpec.IntValue GREENHOUSE_HEIGHT;
    public static final ModConfigSpec.DoubleValue GREENHOUSE_GROWTH;
    public static final ModConfigSpec.IntValue UNDERGROUND_LEVEL;
    public static final ModConfigSpec.BooleanValue UNLISTED_CROPS;
    public static final ModConfigSpec.BooleanValue BLOCK_BONE_MEAL;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FARMING_DIMENSIONS;

    /**
     * Stored under seasons.mode with EVEN_SPLIT as its default, and compared with == in both
     * calendar methods.
     */
    public enum Mode {
        /** Divide whatever year length is configured into four equal blocks. */
        EVEN_SPLIT,
        /** Use the month boundaries below. May not fit a shorter year. */
        START_MONTHS
    }

    /** One season's weather settings. */
    public record WeatherProfile(
        ModConfigSpec.DoubleValue rainChance,
        ModConfigSpec.DoubleValue thunderChance,
        ModConfigSpec.IntValue minMinutes,
        ModConfigSpec.IntValue maxMinutes,
        ModConfigSpec.DoubleValue minIntensity,
        ModConfigSpec.DoubleValue maxIntensity,
        ModConfigSpec.DoubleValue wind,
        ModConfigSpec.DoubleValue galeChance
    ) {
    }

    /**
     * Read through OUT_OF_SEASON, which defaults to STOP. The farming section pairs SLOW with
     * SLOW_GROWTH and WITHER with WITHER_CHANCE; STOP has no setting of its own.
     */
    public enum OutOfSeason {
        /** Crops simply wait for their season. */
        STOP,
        /** Crops grow at a small fraction of their speed. */
        SLOW,
        /** Crops may die, like a plant left in the wrong season. */
        WITHER
    }

    static {
        // The single builder shared by every section. Each push must be matched by a pop before
        // the next top-level section, or the later keys would be nested inside the earlier one.
        var builder = new ModConfigSpec.Builder();

        // --- Seasons ---------------------------------------------------------

        builder.comment(
            "How the months of the Genesis year become seasons.",
            "EVEN_SPLIT divides whatever calendar is configured into four equal blocks,",
            "so it keeps working if the number of months changes.",
            "START_MONTHS uses the explicit boundaries below instead."
        ).push("seasons");

        // The comment call comes before the define so the text attaches to this key; the same
        // comment-then-define order holds for every value below.
        MODE = builder.comment("EVEN_SPLIT or START_MONTHS.")
            .defineEnum("mode", Mode.EVEN_SPLIT);
        // All four months share the range 1..1000, so no lower-bound check is needed elsewhere.
        // The defaults 1, 4, 7 and 10 put each season's first month three months after the
        // previous one's in a twelve-month year.
        SPRING_START_MONTH = builder.comment("First month of spring. Only used in START_MONTHS mode.")
            .defineInRange("spring_start_month", 1, 1, 1000);
        SUMMER_START_MONTH = builder.comment("First month of summer. Only used in START_MONTHS mode.")
            .defineInRange("summer_start_month", 4, 1, 1000);
        AUTUMN_START_MONTH = builder.comment("First month of autumn. Only used in START_MONTHS mode.")
            .defineInRange("autumn_start_month", 7, 1, 1000);
        WINTER_START_MONTH = builder.comment("First month of winter. Only used in START_MONTHS mode.")
            .defineInRange("winter_start_month", 10, 1, 1000);

        // Closes the seasons section so that the climate keys are not nested under it.
        builder.pop();

        // --- Climate ---------------------------------------------------------

        builder.comment(
            "Seasonal temperature, added to every biome's vanilla temperature.",
            "Vanilla turns rain into snow below 0.15. For reference: plains 0.8,",
            "forest 0.7, jungle 0.95, taiga 0.25. Deserts, badlands and savannas never",
            "receive rain or snow whatever the temperature, because they have no precipitation.",
            "Warming never thaws a naturally frozen biome."
        ).push("climate");

        // Worked example with the section's own reference values: plains 0.8 plus the winter
        // offset -1.0 gives -0.2, below the 0.15 snow line, while taiga 0.25 plus the autumn
        // offset -0.35 gives -0.10, already snowy before winter.
        SPRING_TEMPERATURE = builder
            .comment(
                "Temperature offset through spring: mild, and warming.",
                "Spring starts at winter's value and slides to this one over its first",
                "part, so the thaw is something that happens rather than something that",
                "has happened."
            )
            .defineInRange("spring_offset", -0.08, -2.0, 2.0);
        // Plains at 0.8 plus this 0.30 comes to 1.1 in summer, the highest of the four default
        // offsets.
        SUMMER_TEMPERATURE = builder
            .comment(
                "Temperature offset through summer: the warm end of the year.",
                "About five degrees above the annual mean, which is enough to keep snow",
                "off everything but the peaks and to make a desert genuinely punishing."
            )
            .defineInRange("summer_offset", 0.30, -2.0, 2.0);
        AUTUMN_TEMPERATURE = builder
            .comment(
                "Temperature offset through autumn: the cold, wet end of the year.",
                "Colder than spring on purpose. Autumn is the season of long grey rain in",
                "this mod - see the weather section, where it has the highest rain chance",
                "and the longest spells - and a raw autumn is what makes winter's arrival",
                "a deepening rather than a surprise."
            )
            .defineInRange("autumn_offset", -0.35, -2.0, 2.0);
        // The default -1.0 is the coldest offset; any biome whose base temperature is below 1.15
        // ends up under the 0.15 snow line.
        WINTER_TEMPERATURE = builder
            .comment("Temperature offset through winter. -1.0 brings snow to every biome that has precipitation.")
            .defineInRange("winter_offset", -1.0, -2.0, 2.0);
        // Limited to 0..1 as a fraction. For example, 0.4 of a 30-day autumn is the last 12 days;
        // 0.0 means no gradual slide at all.
        TEMPERATURE_TRANSITION = builder
            .comment(
                "Fraction of the warmer season spent sliding towards its colder neighbour.",
                "0.4 means the last 40% of autumn cools gradually, so cold biomes whiten first,",
                "then plains, then forests, and winter arrives already snowy instead of all at once."
            )
            .defineInRange("transition", 0.4, 0.0, 1.0);

        builder.pop();

        // --- Effects ---------------------------------------------------------

        builder.comment(
            "World behaviour driven by the current season.",
            "Toggle the whole set in game with: /genesis season effects <on|off>"
        ).push("effects");

        // Master switch over the other effect toggles; weather and spawns each also have their own
        // flag below.
        EFFECTS_ENABLED = builder
            .comment("Master switch for every seasonal world effect.")
            .define("enabled", true);
        WEATHER_ENABLED = builder
            .comment(
                "Let the season decide the weather.",
                "Summer stays mostly clear, winter and autumn are wet, spring is changeable."
            )
            .define("weather", true);
        SEASONAL_SPAWNS = builder
            .comment(
                "Animals follow the year: fewer are born through autumn and winter, and",
                "spring groups are larger. Applied by turning away a share of the spawns",
                "vanilla was already about to make, so there is no second spawn loop.",
                "Monsters are never touched - the danger of a night is not weather."
            )
            .define("seasonal_spawns", true);

        builder.pop();

        // --- Weather ---------------------------------------------------------

        builder.comment(
            "What each season's weather is like. A spell of weather is rolled once per calendar day",
            "and whenever the season turns: first whether it is wet, then whether it storms, how long",
            "it lasts, how hard it rains or snows, and how strongly the wind blows.",
            "Intensity 0 is a drizzle or light flurry, 1 a downpour or blizzard; wind 0 is calm, 1 a gale."
        ).push("weather");

        // Arguments follow the WeatherProfile component order: rain chance, thunder chance,
        // minimum and maximum spell minutes, minimum and maximum intensity, wind, and gale chance.
        // In the autumn row, for example, 55% of spells are wet and each lasts 8 to 18 minutes.
        SPRING_WEATHER = weatherProfile(builder, "spring", 0.40, 0.25, 4, 9, 0.15, 0.60, 0.35, 0.22);
        SUMMER_WEATHER = weatherProfile(builder, "summer", 0.15, 0.45, 3, 7, 0.40, 1.00, 0.30, 0.08);
        AUTUMN_WEATHER = weatherProfile(builder, "autumn", 0.55, 0.15, 8, 18, 0.25, 0.75, 0.50, 0.30);
        WINTER_WEATHER = weatherProfile(builder, "winter", 0.65, 0.08, 10, 20, 0.20, 0.90, 0.55, 0.26);

        // Closes the weather section after all four per-season subsections, which the helper has
        // already popped.
        builder.pop();

        // --- Snow ------------------------------------------------------------

        builder.comment(
            "Snow cover. The first layer is laid by vanilla wherever it is cold enough and",
            "snowing; these settings add depth through winter, snow under tree canopies,",
            "and a gradual thaw once it warms up."
        ).push("snow");

        SNOW_ENABLED = builder
            .comment("Deepen snow through winter and thaw it afterwards.")
            .define("enabled", true);
        SNOW_UNDER_TREES = builder
            .comment("Let snow reach the ground beneath leaves, both while snowing and in newly generated chunks.")
            .define("under_trees", true);
        // Kept within 1..8 layers; the default of 3 is the depth the footprint setting below
        // presses down to two.
        SNOW_MAX_LAYERS = builder
            .comment("Deepest the snow grows by late winter, in layers. One layer is a sixteenth of a block per two.")
            .defineInRange("max_layers", 3, 1, 8);
        // Each chance in this section applies per sampled column, so how fast the effect shows
        // depends on both this value and the sample count set by attempts_per_tick.
        SNOW_LAYER_CHANCE = builder
            .comment("Chance that a sampled snowy column gains a layer. Lower is slower.")
            .defineInRange("layer_chance", 0.06, 0.0, 1.0);
        SNOW_UNDER_TREES_CHANCE = builder
            .comment("Chance that a sampled column under a canopy receives snow while snowing.")
            .defineInRange("under_trees_chance", 0.35, 0.0, 1.0);
        THAW_CHANCE = builder
            .comment("Chance that a sampled column loses a layer of snow once it is too warm to hold it.")
            .defineInRange("thaw_chance", 0.30, 0.0, 1.0);
        // Shares the key name radius with the wet_ground section. That is allowed because keys are
        // unique only within their section path.
        SNOW_RADIUS = builder
            .comment("Horizontal radius around each player, in blocks, that the snow effects act on.")
            .defineInRange("radius", 48, 8, 128);
        // A worked cost: ten online players at the default 4 gives 40 columns sampled per tick. 0
        // is allowed and samples nothing.
        SNOW_ATTEMPTS_PER_TICK = builder
            .comment("Columns sampled per player per tick. Cost scales with players, not world size.")
            .defineInRange("attempts_per_tick", 4, 0, 64);
        SNOW_FOOTPRINTS = builder
            .comment(
                "Press deep snow down a layer wherever something walks over it, leaving a trail.",
                "Never clears a column: a footprint takes three layers to two, and stops at one,",
                "so fresh cover is left exactly as it was. Snowfall fills the trail back in."
            )
            .define("footprints", true);
        ICICLES = builder
            .comment(
                "Grow icicles under overhangs where it is freezing, and drip and drop them",
                "once it thaws. Uses the same sampled columns the snow does, so it costs",
                "nothing extra per tick."
            )
            .define("icicles", true);
        ICICLE_CHANCE = builder
            .comment("Chance that a sampled column under an overhang grows or extends an icicle.")
            .defineInRange("icicle_chance", 0.08, 0.0, 1.0);

        builder.pop();

        // --- Puddles ---------------------------------------------------------

        builder.comment(
            "Rain wets the ground: puddles collect on open, solid ground and bare earth under",
            "them turns to mud in a downpour. Both dry out when the weather clears, and a",
            "drying puddle takes its own mud back to dirt, so the world is left as it was."
        ).push("wet_ground");

        // The section key is wet_ground, while the fields are named after puddles and mud.
        PUDDLES_ENABLED = builder
            .comment("Let rain leave puddles.")
            .define("puddles", true);
        // Compared with MUD_MIN_INTENSITY at 0.70: at an intensity of 0.5, puddles may collect but
        // dirt stays dirt. Below 0.40, puddles dry instead.
        PUDDLE_MIN_INTENSITY = builder
            .comment("How hard it has to rain before puddles collect, 0 to 1. Below this they dry out instead.")
            .defineInRange("min_intensity", 0.40, 0.0, 1.0);
        PUDDLE_CHANCE = builder
            .comment("Chance that a sampled column gains a puddle, scaled by how hard it is raining.")
            .defineInRange("chance", 0.12, 0.0, 1.0);
        PUDDLE_DRY_CHANCE = builder
            .comment("Chance that a sampled puddle dries up once the rain has eased off.")
            .defineInRange("dry_chance", 0.25, 0.0, 1.0);
        // Defaults to 40 blocks, a little smaller than the snow radius, although the two share the
        // same 8..128 range.
        PUDDLE_RADIUS = builder
            .comment("Horizontal radius around each player, in blocks, that puddles form and dry in.")
            .defineInRange("radius", 40, 8, 128);
        PUDDLE_ATTEMPTS_PER_TICK = builder
            .comment("Columns sampled per player per tick. Cost scales with players, not world size.")
            .defineInRange("attempts_per_tick", 4, 0, 64);
        GLAZE_ENABLED = builder
            .comment(
                "Freezing rain: where rain falls on ground that is already at or below 0 C, it",
                "leaves a film of ice instead of a puddle. The film melts once the ground warms",
                "up again, so nothing is left behind. It is not slippery - ice a player can skid",
                "on is a survival mechanic and belongs in the survival mod."
            )
            .define("freezing_rain", true);
        // Mud also depends on PUDDLES_ENABLED in practice, since its chance is described as
        // applying to dirt under a new puddle.
        MUD_ENABLED = builder
            .comment(
                "Turn bare dirt under a puddle to mud in a downpour. Only dirt and coarse dirt are",
                "affected, and only mud that still has one of those puddles on it ever turns back,",
                "so mud a player placed is never touched."
            )
            .define("mud", true);
        // Defaults above the puddle threshold, so mud can only form during rain that is already
        // heavy enough for puddles.
        MUD_MIN_INTENSITY = builder
            .comment("How hard it has to rain before dirt turns to mud, 0 to 1.")
            .defineInRange("mud_min_intensity", 0.70, 0.0, 1.0);
        MUD_CHANCE = builder
            .comment("Chance that dirt under a new puddle turns to mud.")
            .defineInRange("mud_chance", 0.25, 0.0, 1.0);

        builder.pop();

        // --- Sandstorms ------------------------------------------------------

        builder.comment(
            "Sandstorms in deserts and badlands, which never see rain or snow.",
            "A storm is rolled once per Genesis day and whenever the season turns.",
            "Start one by hand with: /genesis weather sandstorm start"
        ).push("sandstorm");

        // The four seasonal chances below are read through sandstormChanceFor, one value per
        // Season.
        SANDSTORM_ENABLED = builder
            .comment("Allow sandstorms at all.")
            .define("enabled", true);
        SANDSTORM_SPRING_CHANCE = builder
            .comment("Chance per Genesis day of a sandstorm in spring.")
            .defineInRange("spring_chance", 0.15, 0.0, 1.0);
        SANDSTORM_SUMMER_CHANCE = builder
            .comment("Chance per Genesis day of a sandstorm in summer.")
            .defineInRange("summer_chance", 0.35, 0.0, 1.0);
        SANDSTORM_AUTUMN_CHANCE = builder
            .comment("Chance per Genesis day of a sandstorm in autumn.")
            .defineInRange("autumn_chance", 0.25, 0.0, 1.0);
        SANDSTORM_WINTER_CHANCE = builder
            .comment("Chance per Genesis day of a sandstorm in winter.")
            .defineInRange("winter_chance", 0.05, 0.0, 1.0);
        // The minimum and maximum are range-checked separately within 1..120, so each reaches
        // consumers as its own value.
        SANDSTORM_MIN_MINUTES = builder
            .comment("Shortest a sandstorm lasts, in real minutes.")
            .defineInRange("min_minutes", 3, 1, 120);
        SANDSTORM_MAX_MINUTES = builder
            .comment("Longest a sandstorm lasts, in real minutes.")
            .defineInRange("max_minutes", 8, 1, 120);
        SAND_RESIDUE = builder
            .comment("Leave thin drifts of sand behind during a storm, which erode again afterwards.")
            .define("residue", true);
        // Sand drifts use their own layer cap, kept in 1..8 like the snow cap but defaulting to 2.
        SAND_RESIDUE_MAX_LAYERS = builder
            .comment("Deepest a sand drift grows, in layers.")
            .defineInRange("residue_max_layers", 2, 1, 8);
        SAND_RESIDUE_CHANCE = builder
            .comment("Chance that a sampled desert column gains a layer of sand during a storm.")
            .defineInRange("residue_chance", 0.25, 0.0, 1.0);
        SAND_EROSION_CHANCE = builder
            .comment("Chance that a sampled drift loses a layer once the storm has passed.")
            .defineInRange("erosion_chance", 0.08, 0.0, 1.0);

        builder.pop();

        // --- Farming ---------------------------------------------------------

        builder.comment(
            "Seasonal agriculture. Every crop, sapling and growing plant has a climate profile",
            "(data map genesis_horizon:crop_climate) saying how well it grows in each season",
            "and which temperatures it tolerates. Growth is season x local temperature, so the",
            "same crop does well in a warm valley and struggles on a cold mountain.",
            "Inspect any block with: /genesis crop"
        ).push("farming");

        // Gates every farming setting in this section; FARMING_DIMENSIONS further limits which
        // dimensions it covers.
        FARMING_ENABLED = builder
            .comment("Let seasons and temperature decide how crops grow.")
            .define("enabled", true);
        OUT_OF_SEASON = builder
            .comment(
                "What happens to a crop that cannot grow right now.",
                "STOP: it waits for its season. SLOW: it creeps along at slow_growth.",
                "WITHER: it may die, like a plant left in the wrong season."
            )
            .defineEnum("out_of_season", OutOfSeason.STOP);
        SLOW_GROWTH = builder
            .comment("Growth rate used for out-of-season crops in SLOW mode, as a fraction of normal.")
            .defineInRange("slow_growth", 0.15, 0.0, 1.0);
        WITHER_CHANCE = builder
            .comment("Chance per growth attempt that an out-of-season crop dies in WITHER mode.")
            .defineInRange("wither_chance", 0.05, 0.0, 1.0);
        FROST_DAMAGE = builder
            .comment("Frost kills tender crops (potatoes, melons, pumpkins...) left exposed below freezing.")
            .define("frost_damage", true);
        FROST_KILL_CHANCE = builder
            .comment("Chance per growth attempt that frost kills an exposed tender crop.")
            .defineInRange("frost_kill_chance", 0.20, 0.0, 1.0);
        // Measured upward from the crop, kept within 1..64 blocks and defaulting to 16.
        GREENHOUSE_HEIGHT = builder
            .comment(
                "How far above a crop greenhouse glass (tag genesis_horizon:greenhouse_glass) still counts.",
                "Crops under glass are sheltered: they grow in any season at a steady temperature, and never freeze."
            )
            .defineInRange("greenhouse_height", 16, 1, 64);
        // The only growth fraction whose range reaches 2.0, so glass can be set to beat the crop's
        // best season; the default 0.9 stays just under it.
        GREENHOUSE_GROWTH = builder
            .comment("Growth rate under glass, as a fraction of the crop's best season.")
            .defineInRange("greenhouse_growth", 0.9, 0.0, 2.0);
        // Spans -64..320, the full height range a value here can take.
        UNDERGROUND_LEVEL = builder
            .comment("Crops below this height with no view of the sky are sheltered, like in a greenhouse.")
            .defineInRange("underground_level", 48, -64, 320);
        UNLISTED_CROPS = builder
            .comment("Give crops without a profile (for example from other mods) a generic temperate profile.")
            .define("unlisted_crops", true);
        BLOCK_BONE_MEAL = builder
            .comment("Bone meal cannot force a crop that is unable to grow in the current conditions.")
            .define("block_bone_meal", true);
        // The default list holds only the overworld. The supplier gives the value a newly added
        // list entry starts with, and the validator accepts any String element. An empty list
        // passes too, which leaves no dimension under seasonal farming.
        FARMING_DIMENSIONS = builder
            .comment("Dimensions where seasonal farming applies. Other dimensions grow as in vanilla.")
            .defineListAllowEmpty(
                "dimensions",
                List.of("minecraft:overworld"),
                () -> "minecraft:overworld",
                value -> value instanceof String
            );

        // This pop closes farming, the last pushed section, so the builder is back at the root
        // when build runs.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * A private constructor with no body: the class is only a holder for static handles and
     * lookups.
     */
    private HorizonConfig() {
    }

    /**
     * Returns the loaded offset for the season as a float. For example, with the defaults, AUTUMN
     * yields -0.35f.
     */
    public static float temperatureFor(Season season) {
        // The cast applies to the value of the whole switch. The switch compiles without a default
        // only because these four cases cover every Season constant.
        return (float) switch (season) {
            case SPRING -> SPRING_TEMPERATURE.getAsDouble();
            case SUMMER -> SUMMER_TEMPERATURE.getAsDouble();
            case AUTUMN -> AUTUMN_TEMPERATURE.getAsDouble();
            case WINTER -> WINTER_TEMPERATURE.getAsDouble();
        };
    }

    /** Registers one season's weather table under its own subsection. */
    private static WeatherProfile weatherProfile(
        ModConfigSpec.Builder builder,
        String season,
        double rainChance,
        double thunderChance,
        int minMinutes,
        int maxMinutes,
        double minIntensity,
        double maxIntensity,
        double wind,
        double galeChance
    ) {
        // Opens weather.<season>, so the same eight key names can repeat for each season without
        // clashing.
        builder.push(season);

        // Java evaluates constructor arguments left to right, so the keys are defined, and appear
        // in the file, in the same order as the record components. Each default comes from the
        // matching parameter.
        var profile = new WeatherProfile(
            builder.comment("Chance that a spell of weather is rain or snow rather than clear.")
                .defineInRange("rain_chance", rainChance, 0.0, 1.0),
            builder.comment("Chance that a wet spell is a thunderstorm (a blizzard where it snows).")
                .defineInRange("thunder_chance", thunderChance, 0.0, 1.0),
            builder.comment("Shortest spell of weather, in real minutes.")
                .defineInRange("spell_min_minutes", minMinutes, 1, 240),
            builder.comment("Longest spell of weather, in real minutes.")
                .defineInRange("spell_max_minutes", maxMinutes, 1, 240),
            builder.comment("Lightest precipitation a wet spell can have.")
                .defineInRange("min_intensity", minIntensity, 0.0, 1.0),
            builder.comment("Heaviest precipitation a wet spell can have.")
                .defineInRange("max_intensity", maxIntensity, 0.0, 1.0),
            builder.comment("Typical wind strength; rain, heavy snow and storms blow harder.")
                .defineInRange("wind", wind, 0.0, 1.0),
            builder.comment(
                "Chance that a dry spell blows a gale instead of being calm: strong wind with",
                "no rain in it, tearing leaves and dust off the ground. Shorter than an",
                "ordinary clear spell, because a blow comes through and passes."
            ).defineInRange("gale_chance", galeChance, 0.0, 1.0)
        );

        // Must close the season subsection before returning; otherwise the next season's keys
        // would nest inside this one.
        builder.pop();
        return profile;
    }

    /**
     * Public overload, separate from the private builder helper by its single Season parameter. It
     * returns the handle record, not values, so callers read the current settings through it.
     */
    public static WeatherProfile weatherProfile(Season season) {
        return switch (season) {
            case SPRING -> SPRING_WEATHER;
            case SUMMER -> SUMMER_WEATHER;
            case AUTUMN -> AUTUMN_WEATHER;
            case WINTER -> WINTER_WEATHER;
        };
    }

    /**
     * Returns the loaded sandstorm chance for the season, 0.0..1.0. With the defaults, summer
     * gives 0.35 and winter 0.05.
     */
    public static double sandstormChanceFor(Season season) {
        return switch (season) {
            case SPRING -> SANDSTORM_SPRING_CHANCE.getAsDouble();
            case SUMMER -> SANDSTORM_SUMMER_CHANCE.getAsDouble();
            case AUTUMN -> SANDSTORM_AUTUMN_CHANCE.getAsDouble();
            case WINTER -> SANDSTORM_WINTER_CHANCE.getAsDouble();
        };
    }

    /**
     * Builds a provider from the current mode. EVEN_SPLIT ignores the calendar entirely;
     * START_MONTHS hands the four loaded months to SeasonProviders.byStartMonths.
     */
    public static SeasonProvider createSeasonProvider(GenesisCalendar calendar) {
        // Mode is read once here, so a later change takes effect only when a new provider is
        // created.
        if (MODE.get() == Mode.EVEN_SPLIT) {
            return SeasonProviders.equalQuarters();
        }
        // Only IllegalArgumentException is caught; any other exception from byStartMonths
        // propagates to the caller.
        try {
            return SeasonProviders.byStartMonths(
                calendar,
                SPRING_START_MONTH.getAsInt(),
                SUMMER_START_MONTH.getAsInt(),
                AUTUMN_START_MONTH.getAsInt(),
                WINTER_START_MONTH.getAsInt()
            );
        } catch (IllegalArgumentException e) {
            // Boundaries the calendar rejects: fall back to equal quarters.
            return SeasonProviders.equalQuarters();
        }
    }

    /** Whether the month boundaries actually fit the configured calendar. */
    public static boolean fitsCalendar(GenesisCalendar calendar) {
        // Even split divides whatever month count the calendar has, so it is reported as fitting
        // without consulting the calendar.
        if (MODE.get() == Mode.EVEN_SPLIT) {
            return true;
        }
        // Checks only that every start month is within monthsPerYear; the 1..1000 range already
        // guarantees each is at least 1. The relative order of the four months is not compared
        // here. For example, an eight-month calendar with the default winter start 10 returns
        // false.
        int months = calendar.monthsPerYear();
        return SPRING_START_MONTH.getAsInt() <= months
            && SUMMER_START_MONTH.getAsInt() <= months
            && AUTUMN_START_MONTH.getAsInt() <= months
            && WINTER_START_MONTH.getAsInt() <= months;
    }
}
