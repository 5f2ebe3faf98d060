/*
 * Declares only some of the real interface's vertex setters.
 */
package com.mojang.blaze3d.vertex;

import org.joml.Vector3fc;

/** Stand-in for Blaze3D's VertexConsumer. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(int argb);

    VertexConsumer setLight(int packed);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Vector3fc position) {
        return addVertex(position.x(), position.y(), position.z());
    }
}
