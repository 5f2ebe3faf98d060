package com.brarora.horizon.client.color;

import com.brarora.core.climate.BiomeDownfall;
import com.brarora.core.climate.GenesisDrought;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.biome.Biome;

/**
 * The drought’s <b>withering</b> tint.
 *
 * <p>Applied on top of the {@link SeasonalPalette} colour: grass and leaves are pulled toward a straw
 * colour, the more so the drier the world is and the less humid the biome they stand in.
 *
 * <p>The local humidity is read through the level's own tint sampling: {@link #HUMIDITY_RESOLVER}
 * <b>packs a biome's downfall into the low byte</b> of an opaque colour, so it is sampled and cached like
 * any other biome tint.
 */
public final class DroughtColours {

    /** Straw — the colour a withering block is pulled toward, per kind. */
    private static final int GRASS_STRAW = 0xC6B573;
    private static final int LEAF_STRAW = 0xA39A63;

    /**
     * How far toward straw a block is pulled at full bite. Lower for leaves, so they dull rather than
     * brown.
     */
    private static final float GRASS_STRENGTH = 0.55F;
    private static final float LEAF_STRENGTH = 0.28F;

    /**
     * The resolver humidity is sampled through. A method reference held once, so every sample goes
     * through the same resolver instance.
     */
    public static final ColorResolver HUMIDITY_RESOLVER = DroughtColours::packHumidity;

    private DroughtColours() {}

    /**
     * Pack a biome’s downfall into the tint’s <b>low byte</b>; the rest stays opaque. Biomes without
     * precipitation pack zero.
     */
    private static int packHumidity(final Biome biome, final double x, final double z) {
        final float humidity = biome.hasPrecipitation() ? BiomeDownfall.of(biome) : 0.0F;
        // Downfall is clamped to 0–1 and scaled to 0–255, so 0.4 packs as 102 (0xFF000066). The
        // opaque top byte keeps the value a valid tint for the level's tint cache.
        return 0xFF000000 | Math.round(Mth.clamp(humidity, 0.0F, 1.0F) * 255.0F);
    }

    /** The <i>bite</i> of the drought at {@code pos}: the worldwide dryness weighted by the local humidity. */
    public static float biteAt(final BlockAndTintGetter level, final BlockPos pos, final float worldwide) {
        // With no worldwide dryness there is no bite, and the tint lookup is skipped.
        if (worldwide <= 0.0F) {
            return 0.0F;
        }
        // Only the low byte carries humidity, so 102 reads back as 0.4.
        final float humidity = (level.getBlockTint(pos, HUMIDITY_RESOLVER) & 0xFF) / 255.0F;
        return worldwide * GenesisDrought.bite(humidity);
    }

    /**
     * Pull {@code rgb} toward the straw of its kind, by {@code bite} scaled by the kind's strength.
     */
    public static int wither(final int rgb, final SeasonalPalette.Kind kind, final float bite) {
        if (bite <= 0.0F) {
            return rgb;
        }
        final boolean grass = kind == SeasonalPalette.Kind.GRASS;
        final int target = grass ? GRASS_STRAW : LEAF_STRAW;
        // At bite 1, grass moves 0.55 of the way to straw and leaves 0.28. The clamp stops a bite
        // above 1 from overshooting the straw.
        final float amount = Mth.clamp(bite * (grass ? GRASS_STRENGTH : LEAF_STRENGTH), 0.0F, 1.0F);
        return blend(rgb, target, amount);
    }

    private static int blend(final int from, final int to, final float amount) {
        final int r = Math.round(Mth.lerp(amount, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
        final int g = Math.round(Mth.lerp(amount, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
        final int b = Math.round(Mth.lerp(amount, from & 0xFF, to & 0xFF));
        return (r << 16) | (g << 8) | b;
    }
}
