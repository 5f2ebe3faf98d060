package net.minecraft.world.level.levelgen.feature.configurations;

/** Stand-in for Minecraft's FeatureConfiguration: the settings a feature is placed with. */
public interface FeatureConfiguration {
}
