/*
 * Vanilla instead writes every transform into shared per-frame uniform storage and hands out
 * slices of it.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/** Stand-in for Minecraft's DynamicUniforms: each transform is laid out std140 into its own small buffer. */
public class DynamicUniforms {
    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colourModulator, Vector3fc modelOffset,
            Matrix4fc textureMatrix) {
        ByteBuffer data = Std140Builder.intoBuffer(ByteBuffer.allocate(160)).putMat4f(modelView)
                .putVec4(colourModulator.x(), colourModulator.y(), colourModulator.z(), colourModulator.w())
                .putVec4(modelOffset.x(), modelOffset.y(), modelOffset.z(), 0.0F).putMat4f(textureMatrix).get();
        return RenderSystem.getDevice().createBuffer(() -> "Dynamic transforms", 128, data).slice();
    }
}
