package com.brarora.core.environment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Local temperature contributors: each adds vanilla temperature units at a position, on top of
 * the biome, season and weather. A contributor registered again under the same id replaces it.
 */
public final class GenesisEnvironment {
    private static final Map<Identifier, Contributor> CONTRIBUTORS = new ConcurrentHashMap<>();

    /** What a contributor is told about the position. */
    public record Ctx(Base base) {}

    /** The plain facts of the position: its biome and whether it sees the sky. */
    public record Base(Holder<Biome> biome, boolean skyExposed) {}

    @FunctionalInterface
    public interface Contributor {
        float contribute(Level level, BlockPos pos, Ctx context);
    }

    private GenesisEnvironment() {}

    public static void registerContributor(Identifier id, Contributor contributor) {
        CONTRIBUTORS.put(id, contributor);
    }

    /** The sum of every contributor at {@code pos}, in vanilla temperature units. */
    public static float contribution(Level level, BlockPos pos, Ctx context) {
        float sum = 0f;
        for (Contributor contributor : CONTRIBUTORS.values()) {
            sum += contributor.contribute(level, pos, context);
        }
        return sum;
    }
}
