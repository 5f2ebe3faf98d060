package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Stand-in for Minecraft's Feature: something placed into the world with a configuration. */
public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configCodec;

    protected Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);
}
