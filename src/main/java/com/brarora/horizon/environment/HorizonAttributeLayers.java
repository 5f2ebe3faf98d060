package com.brarora.horizon.environment;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.climate.GenesisDrought;
import com.brarora.core.climate.GenesisTemperature;
import com.brarora.core.environment.GenesisAttributeLayers;
import com.brarora.core.season.Season;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.weather.GenesisWeather;
import com.brarora.core.world.GenesisTimeApi;
import com.brarora.horizon.client.weather.ClientSandstorm;
import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.effects.DryBiomes;
import com.brarora.horizon.effects.SandstormController;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.attribute.SpatialAttributeInterpolator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.world.NeoForgeEnvironmentAttributes;

import org.jspecify.annotations.Nullable;

/**
 * Horizon's seasonal environment attribute layers: bees stay in their hives when it freezes,
 * in rough weather, outside the season's working hours and in sandstorms; damp ground burns
 * fires out faster; and the weather is drawn by Horizon's renderer.
 *
 * <p>No layers are added in dimensions that have no weather.
 */
public final class HorizonAttributeLayers {

    /** The id of Horizon's weather renderer, set as the custom weather effects. */
    public static final Identifier WEATHER_RENDERER = Identifier.fromNamespaceAndPath("genesis_horizon", "weather");
    /** The id of Horizon's layered clouds, set as the custom clouds. */
    public static final Identifier CLOUD_RENDERER = Identifier.fromNamespaceAndPath("genesis_horizon", "clouds");

    /**
     * Null until register binds a controller; staysIn reads this field on every evaluation, so a
     * later register call also changes what existing layers see.
     */
    @Nullable private static SandstormController sandstorm;

    private HorizonAttributeLayers() {}

    /**
     * Bind the server-side sandstorm controller and register the seasonal layer group.
     * Without a controller the server reads the sandstorm strength as zero.
     */
    public static void register(SandstormController controller) {
        sandstorm = controller;
        GenesisAttributeLayers.register(
                Identifier.fromNamespaceAndPath("genesis_horizon", "seasonal"),
                HorizonAttributeLayers::addLayers);
    }

    private static void addLayers(EnvironmentAttributeSystem.Builder builder, Level level) {
        // Dimensions without weather get none of the four layers, so bees, weather effects, clouds and
        // fire burnout keep their incoming values there.
        if (!level.canHaveWeather()) return;

        // Every check is joined to the incoming value with OR, so this layer can keep bees in but
        // never let them out. The cheap checks run before the sandstorm biome lookup.
        builder.addPositionalLayer(EnvironmentAttributes.BEES_STAY_IN_HIVE,
                (Boolean value, Vec3 pos, SpatialAttributeInterpolator interpolator) -> {
                    boolean stay = value;
                    return stay
                            || GenesisTemperature.isFreezing(level, BlockPos.containing(pos))
                            || tooRoughToFly(level)
                            || staysIn(level, pos);
                });

        // Ignores the incoming value and replaces any earlier custom weather effects with
        // Horizon's renderer.
        builder.addConstantLayer(NeoForgeEnvironmentAttributes.CUSTOM_WEATHER_EFFECTS,
                base -> WEATHER_RENDERER);
        builder.addConstantLayer(NeoForgeEnvironmentAttributes.CUSTOM_CLOUDS,
                base -> CLOUD_RENDERER);

        builder.addPositionalLayer(EnvironmentAttributes.INCREASED_FIRE_BURNOUT,
                (Boolean value, Vec3 pos, SpatialAttributeInterpolator interpolator) -> {
                    boolean burnout = value;
                    // Like the bee layer, this only ever turns burnout on; it never clears an
                    // incoming true.
                    return burnout || smothers(level, pos);
                });
    }

    /**
     * Whether {@code pos} is in ground damp enough to burn a fire out faster.
     */
    private static boolean smothers(Level level, Vec3 pos) {
        // With effects off, burnout is left to the incoming value.
        if (!HorizonConfig.EFFECTS_ENABLED.getAsBoolean()) return false;
        // Only a world that is not in drought smothers fires.
        if (GenesisDrought.worldDryness(level) > WET_ENOUGH_DRYNESS) return false;
        // Strictly above 0.5, so ground at exactly 0.5 humidity does not smother.
        return GenesisTemperature.humidityAt(level, BlockPos.containing(pos)) > DAMP_HUMIDITY;
    }

    /**
     * Too rough a day to fly in: heavy rain, a strong wind, or a time of day outside the
     * season's working hours.
     */
    private static boolean tooRoughToFly(Level level) {
        // Rain counts as intensity times rain level. For example, 0.5 × 1.0 = 0.5 > 0.35 keeps
        // bees in, while 0.7 × 0.5 = 0.35 does not, because the test is strict. Wind must also be
        // strictly above 0.55.
        if (GenesisWeather.intensity(level) * level.getRainLevel(1.0f) > HIVE_RAIN
                || GenesisWeather.wind(level) > HIVE_WIND) return true;
        // The client reads its synced clock, the server the world's own.
        GenesisTime now = level.isClientSide() ? ClientGenesisTime.getTime() : GenesisTimeApi.getTime(level.getServer());
        Season season = level.isClientSide() ? ClientGenesisTime.getSeason() : GenesisTimeApi.getSeason(level.getServer());
        // With no clock or season yet, the hours never keep bees in; only rain and wind count.
        if (now == null || season == null) return false;

        // The working day is centred on noon.
        float halfDay = workingDay(season) * 0.5f;
        // Summer gives half a day of 0.35, so bees work while dayProgress is between 0.15 and
        // 0.85. Winter gives 0.08, so only 0.42 to 0.58.
        return Math.abs(now.dayProgress() - 0.5) > halfDay;
    }

    /**
     * The fraction of the day bees work in the given season.
     */
    private static float workingDay(Season season) {
        // The switch has no default, so a new Season constant needs its own case here.
        return switch (season) {
            case SPRING -> SPRING_WORKING_DAY;
            case SUMMER -> SUMMER_WORKING_DAY;
            case AUTUMN -> AUTUMN_WORKING_DAY;
            case WINTER -> WINTER_WORKING_DAY;
        };
    }

    /**
     * Whether a sandstorm keeps bees in at {@code pos}: a strong enough storm in a biome that has
     * sandstorms. Without a bound controller the server reads a strength of zero.
     */
    private static boolean staysIn(Level level, Vec3 pos) {
        SandstormController controller = sandstorm;
        // The client reads its synced strength. The controller is copied to a local so that the
        // null check and the call see the same object.
        float strength = level.isClientSide() ? ClientSandstorm.strength()
                : controller == null ? 0.0f : controller.getStrength();
        // Needs a storm strictly above 0.25 and a biome with sandstorms; neither alone keeps bees
        // in.
        return strength > 0.25f
                && DryBiomes.hasSandstorms(level.getBiome(BlockPos.containing(pos)));
    }

    /**
     * A world dryness of 0.1 or less counts as wet enough to smother fires.
     */
    private static final float WET_ENOUGH_DRYNESS = 0.1f;
    private static final float DAMP_HUMIDITY = 0.5f;
    private static final float HIVE_RAIN = 0.35f;
    private static final float HIVE_WIND = 0.55f;

    // The working day per season, as a fraction of the day centred on noon.
    private static final float SPRING_WORKING_DAY = 0.62f;
    private static final float SUMMER_WORKING_DAY = 0.70f;
    private static final float AUTUMN_WORKING_DAY = 0.30f;
    private static final float WINTER_WORKING_DAY = 0.16f;
}
