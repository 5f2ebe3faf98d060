package com.brarora.horizon.worldgen;

import com.brarora.horizon.config.HorizonConfig;
import com.brarora.horizon.effects.SnowPlacement;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Lays one snow layer on the ground beneath leaf canopies in a newly generated chunk, wherever
 * the biome would snow there. Vanilla's freeze pass stops at the canopy top; this is the
 * worldgen half of {@link HorizonConfig#SNOW_UNDER_TREES}, using the same canopy probe as the
 * snowfall in SnowCoverController.
 */
public final class SnowUnderTreesFeature extends Feature<NoneFeatureConfiguration> {

    public SnowUnderTreesFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!HorizonConfig.SNOW_UNDER_TREES.getAsBoolean()) {
            return false;
        }
        final WorldGenLevel level = context.level();
        // The whole 16x16 chunk, whatever placement put the origin inside it.
        final int baseX = context.origin().getX() & ~15;
        final int baseZ = context.origin().getZ() & ~15;
        final BlockPos.MutableBlockPos ground = new BlockPos.MutableBlockPos();
        boolean placed = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                final int x = baseX + dx;
                final int z = baseZ + dz;
                final int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                if (SnowPlacement.findGroundBelowCanopy(level, x, z, surfaceY, ground)
                        && level.getBiome(ground).value().shouldSnow(level, ground)) {
                    // No neighbour updates while the chunk is still generating.
                    SnowPlacement.placeSnow(level, ground, Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
        }
        return placed;
    }
}
