package com.brarora.horizon.client.render;

import com.brarora.core.client.ClientGenesisTime;
import com.brarora.core.season.Season;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * Smoothly-eased scene tint for the current biome: a hot, dry biome ({@link Mood#WARM}) warms
 * the picture while a frozen one ({@link Mood#COLD}) cools it. The tint glides over a couple of
 * seconds rather than snapping at the biome border, and the biome is only looked up every 15
 * updates, since it changes slowly.
 */
public final class ColourGrade {

    /** How a biome family is graded: a tint colour and how strongly it applies. */
    public enum Mood {
        NEUTRAL(1.00f, 1.00f, 1.00f, 0.00f),
        WARM(1.12f, 1.00f, 0.80f, 0.55f),
        COLD(0.86f, 0.97f, 1.12f, 0.50f),
        AMBER(1.15f, 0.96f, 0.76f, 0.45f);

        private final float red;
        private final float green;
        private final float blue;
        private final float strength;

        Mood(final float red, final float green, final float blue, final float strength) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.strength = strength;
        }

        public float red() {
            return this.red;
        }

        public float green() {
            return this.green;
        }

        public float blue() {
            return this.blue;
        }

        public float strength() {
            return this.strength;
        }
    }

    /** Seconds for the tint to ease onto a new biome (most of it within the first third). */
    private static final float EASE_SECONDS = 2.2f;

    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    private float strength;
    private Mood target = Mood.NEUTRAL;
    /**
     * It starts at zero, so the first update looks the biome up immediately.
     */
    private int lookupCountdown;

    /** Classify a biome family into a mood. Pure: only the booleans come from the biome tags. */
    public static Mood moodOf(final boolean hotAndDry, final boolean frozen, final boolean forest,
            @Nullable final Season season) {
        // A null season counts as not autumn.
        return moodOf(hotAndDry, frozen, forest, season == Season.AUTUMN);
    }

    /** The same classification with autumn supplied directly, usable without Minecraft tags. */
    public static Mood moodOf(final boolean hotAndDry, final boolean frozen, final boolean forest,
            final boolean autumn) {
        // Checks run in priority order. Frozen beats hot-and-dry, and both beat autumn forest, so
        // a biome tagged both snowy and desert grades COLD.
        if (frozen) {
            return Mood.COLD;
        }
        if (hotAndDry) {
            return Mood.WARM;
        }
        if (forest && autumn) {
            return Mood.AMBER;
        }
        return Mood.NEUTRAL;
    }

    /** Classify a biome (hot/dry, frozen, forest) into a mood. */
    public static Mood moodOf(final Holder<Biome> biome, @Nullable final Season season) {
        final Biome raw = biome.value();
        final float temperature = raw.getBaseTemperature();

        // Tags plus a temperature fallback.
        final boolean hotAndDry = biome.is(Tags.Biomes.IS_DESERT)
                || biome.is(BiomeTags.IS_BADLANDS)
                || biome.is(BiomeTags.IS_SAVANNA)
                || (temperature >= 1.5f && !raw.hasPrecipitation());
        final boolean frozen = biome.is(Tags.Biomes.IS_SNOWY)
                || biome.is(Tags.Biomes.IS_ICY)
                || temperature < 0.15f;
        final boolean forest = biome.is(BiomeTags.IS_FOREST) || biome.is(BiomeTags.IS_TAIGA);

        return moodOf(hotAndDry, frozen, forest, season);
    }

    /**
     * Ease toward the mood of the biome at {@code cameraPos}. The tint glides toward the target
     * ({@link #EASE_SECONDS}) with framerate-independent exponential smoothing, and the biome lookup
     * runs only every 15 calls.
     */
    public void update(final Level level, final BlockPos cameraPos, final float seconds) {
        // The countdown counts calls, not time, so how often the biome is looked up follows the
        // update rate.
        if (--this.lookupCountdown <= 0) {
            this.lookupCountdown = 15;
            this.target = moodOf(level.getBiome(cameraPos), ClientGenesisTime.getSeason());
        }

        // The time constant is EASE_SECONDS / 3 ≈ 0.73 s. The blend is the share of the remaining
        // gap closed this call, so many small steps match one large step. At 60 fps it is about
        // 0.022; after 2.2 s about 95% of the gap is closed. Zero seconds leaves the tint
        // unchanged.
        final float blend = 1.0f - (float) Math.exp(-seconds / (EASE_SECONDS / 3.0f));
        this.red += (this.target.red() - this.red) * blend;
        this.green += (this.target.green() - this.green) * blend;
        this.blue += (this.target.blue() - this.blue) * blend;
        this.strength += (this.target.strength() - this.strength) * blend;
    }

    /** Current eased tint colour. */
    public float red() {
        return this.red;
    }

    public float green() {
        return this.green;
    }

    public float blue() {
        return this.blue;
    }

    /** Current eased strength; zero when the tint is neutral. */
    public float strength() {
        return this.strength;
    }

}
