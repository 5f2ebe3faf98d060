/*
 * Turns one season's weather config into a profile and rolls weather spells from it. Each roll
 * picks a duration, then either a dry spell with moderate wind or an occasional shorter gale, or a
 * rain spell whose thunder, intensity and wind are rolled together. Config minutes become ticks,
 * and inverted minimum and maximum bounds are raised so ranges never run backwards.
 */
package com.brarora.horizon.effects;

import com.brarora.core.season.Season;
import com.brarora.horizon.config.HorizonConfig;

import net.minecraft.util.RandomSource;

public record SeasonWeatherProfile(
        double rainChance,
        double thunderChance,
        int minSpellTicks,
        int maxSpellTicks,
        float minIntensity,
        float maxIntensity,
        float wind,
        double galeChance
) {

    private static final int TICKS_PER_MINUTE = 20 * 60;


    private static final float GALE_FLOOR = 0.62F;

    private static final float GALE_DURATION_SHARE = 0.45F;

    public static SeasonWeatherProfile forSeason(Season season) {
        HorizonConfig.WeatherProfile config = HorizonConfig.weatherProfile(season);
        int min = config.minMinutes().getAsInt();
        int max = Math.max(min, config.maxMinutes().getAsInt());
        float minIntensity = (float) config.minIntensity().getAsDouble();
        float maxIntensity = (float) Math.max(minIntensity, config.maxIntensity().getAsDouble());
        return new SeasonWeatherProfile(
                config.rainChance().getAsDouble(),
                config.thunderChance().getAsDouble(),
                min * TICKS_PER_MINUTE,
                max * TICKS_PER_MINUTE,
                minIntensity,
                maxIntensity,
                (float) config.wind().getAsDouble(),
                config.galeChance().getAsDouble());
    }

    
    public WeatherSpell roll(RandomSource random) {
        // Example: 6000 to 12000 ticks gives nextInt(6001), so 6000 to 12000. Math.max keeps the
        // bound positive.
        int duration = minSpellTicks + random.nextInt(Math.max(1, maxSpellTicks - minSpellTicks + 1));
        // A draw at or above rainChance produces a dry spell.
        if (random.nextDouble() >= rainChance) {
            boolean gale = random.nextDouble() < galeChance;
            // Ordinary dry wind is 0.4 to 0.8 times the base wind.
            float dryWind = gale ? galeWind(random) : wind * (0.4F + 0.4F * random.nextFloat());
            return new WeatherSpell(gale ? galeDuration(duration) : duration, false, false, 0.0F, dryWind);
        }
        boolean thunder = random.nextDouble() < thunderChance;
        float intensity = rollIntensity(random, thunder);
        return new WeatherSpell(duration, true, thunder, intensity, windFor(random, intensity, thunder));
    }

    // Thunder skews the roll towards heavy rain, plain rain towards light rain.
    public float rollIntensity(RandomSource random, boolean thundering) {
        float roll = random.nextFloat();
        // Example: a roll of 0.5 gives t = 0.75 with thunder and t = 0.25 without.
        float t = thundering ? 1.0F - (1.0F - roll) * (1.0F - roll) : roll * roll;
        return minIntensity + (maxIntensity - minIntensity) * t;
    }

    
    public float windFor(RandomSource random, float intensity, boolean thundering) {
        // Example: wind 0.5 at intensity 1 with thunder gives 0.5 × 1.2 + 0.25 = 0.85, jittered by
        // up to ±0.05, then clamped to 0 to 1.
        float value = wind * (0.6F + 0.6F * intensity) + (thundering ? 0.25F : 0.0F)
                + (random.nextFloat() - 0.5F) * 0.1F;
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    
    private float galeWind(RandomSource random) {
        // The product of two draws skews low, so most gales sit near the 0.62 floor.
        return Math.min(1.0F, GALE_FLOOR + (1.0F - GALE_FLOOR) * random.nextFloat() * random.nextFloat());
    }

    
    private static int galeDuration(int duration) {
        // A gale keeps 45 percent of the rolled duration, but never less than a minute. Example:
        // 6000 ticks becomes 2700.
        return Math.max(TICKS_PER_MINUTE, Math.round(duration * GALE_DURATION_SHARE));
    }

    public record WeatherSpell(int durationTicks, boolean raining, boolean thundering, float intensity, float wind) { }
}
