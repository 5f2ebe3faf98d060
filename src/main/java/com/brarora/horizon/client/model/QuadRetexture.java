package com.brarora.horizon.client.model;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;

/**
 * Copies a baked quad onto another sprite of the same atlas: each vertex keeps its place within
 * the sprite, so a face drawn with part of a texture is drawn with the same part of the new one.
 */
public final class QuadRetexture {

    private QuadRetexture() {
    }

    /** The quad with its UVs moved from {@code from} to {@code to}, on {@code layer} with {@code tintIndex}. */
    public static BakedQuad onto(BakedQuad quad, TextureAtlasSprite from, TextureAtlasSprite to,
                                 ChunkSectionLayer layer, int tintIndex) {
        BakedQuad.MaterialInfo info = quad.materialInfo();
        return new BakedQuad(quad.position0(), quad.position1(), quad.position2(), quad.position3(),
                move(quad.packedUV0(), from, to), move(quad.packedUV1(), from, to),
                move(quad.packedUV2(), from, to), move(quad.packedUV3(), from, to),
                quad.direction(),
                new BakedQuad.MaterialInfo(to, layer, tintIndex, info.shade(), info.lightEmission()));
    }

    private static long move(long packed, TextureAtlasSprite from, TextureAtlasSprite to) {
        // Relative position within the source sprite, 0..1 on each axis.
        float u = (UVPair.unpackU(packed) - from.getU0()) / (from.getU1() - from.getU0());
        float v = (UVPair.unpackV(packed) - from.getV0()) / (from.getV1() - from.getV0());
        return UVPair.pack(to.getU0() + u * (to.getU1() - to.getU0()), to.getV0() + v * (to.getV1() - to.getV0()));
    }
}
