package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Stand-in for Minecraft's FeaturePlaceContext: where and with what a feature is placed. */
public record FeaturePlaceContext<FC extends FeatureConfiguration>(WorldGenLevel level, RandomSource random, BlockPos origin, FC config) {
}
