package com.brarora.horizon.client.atmosphere;

import com.brarora.horizon.weather.StormPalette;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

import org.jspecify.annotations.Nullable;

/**
 * The storm palette that wins for a biome, cached for the last biome asked about.
 *
 * <p>Precedence is the priority the palette declares: higher priority wins, and on
 * a tie the first palette found keeps its place.
 */
public final class StormPalettes {
    private static volatile @Nullable Holder<Biome> cachedBiome;
    private static volatile @Nullable StormPalette cachedPalette;

    private StormPalettes() {
    }

    /** The winning palette's colour for this definition, or the fallback. */
    public static int colourFor(RegistryAccess access, Holder<Biome> biome, Identifier definition, int otherwise) {
        StormPalette palette = paletteFor(access, biome);
        return palette == null ? otherwise : palette.colourFor(definition, otherwise);
    }

    /** The palette that wins here, or {@code null} when no palette covers the biome. */
    public static synchronized @Nullable StormPalette paletteFor(RegistryAccess access, Holder<Biome> biome) {
        if (biome.equals(cachedBiome)) {
            return cachedPalette;
        }
        StormPalette best = null;
        for (StormPalette candidate : StormPalette.loaded(access).values()) {
            if (candidate.covers(biome) && (best == null || candidate.priority() > best.priority())) {
                best = candidate;
            }
        }
        cachedBiome = biome;
        cachedPalette = best;
        return best;
    }

    /** Forgets the cached biome and palette. */
    public static synchronized void invalidate() {
        cachedBiome = null;
        cachedPalette = null;
    }
}
