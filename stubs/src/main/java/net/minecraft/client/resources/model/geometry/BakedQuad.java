package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/** Stand-in for Minecraft's BakedQuad: four corners with packed UVs (see UVPair), a face and a material. */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction, MaterialInfo materialInfo) {

    public record MaterialInfo(TextureAtlasSprite sprite, ChunkSectionLayer layer, int tintIndex, boolean shade,
            int lightEmission) {
    }
}
