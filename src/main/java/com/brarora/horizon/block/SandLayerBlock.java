/*
 * Surface layer block that takes all its behaviour from the vanilla snow layer unchanged; it adds
 * only its own codec, which codec() returns in place of the parent's.
 */
package com.brarora.horizon.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Fine sand surface layer block.
 * It reuses vanilla snow-layer behavior.
 */
public class SandLayerBlock extends SnowLayerBlock {
    public static final MapCodec<SandLayerBlock> CODEC = simpleCodec(SandLayerBlock::new);

    public SandLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SnowLayerBlock> codec() {
        return (MapCodec) CODEC;
    }
}
