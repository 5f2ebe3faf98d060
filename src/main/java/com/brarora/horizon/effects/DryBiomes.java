/*
 * Classifies biomes for the sand effects. A biome gets sandstorms only when it has no
 * precipitation and carries a desert, badlands or sandy tag. The other two helpers choose and
 * recognise the two sand-layer blocks that the storm code piles up and wears away.
 */
package com.brarora.horizon.effects;

import com.brarora.horizon.registry.HorizonRegistries;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

public final class DryBiomes {
    private DryBiomes() {}

    /**
     * Both conditions must hold, so a sandy-tagged biome that has precipitation still gets no
     * sandstorms.
     */
    public static boolean hasSandstorms(Holder<Biome> biome) {
        return !biome.value().hasPrecipitation()
                && (biome.is(Tags.Biomes.IS_DESERT) || biome.is(Tags.Biomes.IS_BADLANDS) || biome.is(Tags.Biomes.IS_SANDY));
    }

    // Badlands drift red sand, every other dry biome plain sand.
    public static BlockState residueFor(Holder<Biome> biome) {
        return biome.is(Tags.Biomes.IS_BADLANDS)
                ? HorizonRegistries.RED_SAND_LAYER.get().defaultBlockState()
                : HorizonRegistries.SAND_LAYER.get().defaultBlockState();
    }

    
    /**
     * Compares blocks rather than states, so a layer of any depth counts as residue.
     */
    public static boolean isResidue(BlockState state) {
        return state.getBlock() == HorizonRegistries.SAND_LAYER.get()
                || state.getBlock() == HorizonRegistries.RED_SAND_LAYER.get();
    }
}
