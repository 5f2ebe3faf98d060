/*
 * Builds shader pipelines and static vertex buffers for a flat quad and a sphere, then draws them
 * into the main render target. Each pipeline comes from builder, which fixes the namespace, the
 * projection-matrix snippet, no culling, a depth test that always passes without depth writes, and
 * QUADS mode. Buffers from quad or sphere go to draw with a quad count that must match their
 * geometry: 1 for quad, rings * sectors for sphere. draw then takes six indices per quad from the
 * shared sequential index buffer, so each quad becomes two triangles.
 */
package com.brarora.horizon.client.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Shared plumbing for the sky renderers: shader pipelines registered by
 * identifier, a quad and a sphere as GPU buffers, and one draw helper that
 * owns the render-pass setup.
 */
final class SkyDraw {
	private SkyDraw() {}

	static RenderPipeline pipeline(String name, String vertex, String fragment, BlendFunction blend, VertexFormat format) {
		return builder(name, vertex, fragment, blend, format).build();
	}

	/** The unbuilt form of {@link #pipeline}, for callers that add their own settings. */
	static RenderPipeline.Builder builder(
			String name,
			String vertex,
			String fragment,
			BlendFunction blend,
			VertexFormat format
	) {
		// The depth test always passes and depth writes are off, so the sky covers whatever is
		// already drawn and leaves the depth buffer untouched. Culling is off, so faces seen from
		// inside the sphere draw whatever their winding.
		return RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
				.withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/" + name))
				.withVertexShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/" + vertex))
				.withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/" + fragment))
				.withColorTargetState(new ColorTargetState(blend))
				.withCull(false)
				.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
				.withVertexFormat(format, VertexFormat.Mode.QUADS);
	}

	/** An upward unit quad at the origin (y = 0, x/z in -1..1) with plane UVs. */
	static GpuBuffer quad(String label) {
		int stride = DefaultVertexFormat.POSITION_TEX.getVertexSize();
		// The buffer holds exactly the four POSITION_TEX vertices of one quad, so any extra vertex
		// here would need a larger size.
		try (ByteBufferBuilder buffer = ByteBufferBuilder.exactlySized(4 * stride)) {
			BufferBuilder quad = new BufferBuilder(buffer, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
			quad.addVertex(-1.0F, 0.0F, -1.0F).setUv(0.0F, 0.0F);
			quad.addVertex(1.0F, 0.0F, -1.0F).setUv(1.0F, 0.0F);
			quad.addVertex(1.0F, 0.0F, 1.0F).setUv(1.0F, 1.0F);
			quad.addVertex(-1.0F, 0.0F, 1.0F).setUv(0.0F, 1.0F);
			try (MeshData mesh = quad.buildOrThrow()) {
				return RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, mesh.vertexBuffer());
			}
		}
	}

	/** A sphere of radius 100 around the origin, built from quads. */
	static GpuBuffer sphere(String label, int rings, int sectors) {
		int stride = DefaultVertexFormat.POSITION.getVertexSize();
		// Sized for four vertices per cell of the rings by sectors grid, which matches the nested
		// loop exactly.
		try (ByteBufferBuilder buffer = ByteBufferBuilder.exactlySized(rings * sectors * 4 * stride)) {
			BufferBuilder out = new BufferBuilder(buffer, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
			for (int u = 0; u < rings; u++) {
				// theta sweeps the full circle around the y axis, while phi below runs from -π/2
				// to π/2, pole to pole. For example, rings = 4 gives theta steps of π/2.
				float theta0 = u * Mth.TWO_PI / rings;
				float theta1 = (u + 1) * Mth.TWO_PI / rings;
				for (int v = 0; v < sectors; v++) {
					float phi0 = -Mth.HALF_PI + v * Mth.PI / sectors;
					float phi1 = -Mth.HALF_PI + (v + 1) * Mth.PI / sectors;
					// The four corners of one grid cell, in order around its edge. Winding does
					// not matter because the pipelines disable culling.
					spherePoint(out, theta0, phi0);
					spherePoint(out, theta0, phi1);
					spherePoint(out, theta1, phi1);
					spherePoint(out, theta1, phi0);
				}
			}
			try (MeshData mesh = out.buildOrThrow()) {
				return RenderSystem.getDevice().createBuffer(() -> label, GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, mesh.vertexBuffer());
			}
		}
	}

	private static void spherePoint(BufferBuilder out, float theta, float phi) {
		// cos(phi) shrinks the horizontal radius toward the poles. At phi = ±π/2 it is 0, so the
		// vertex sits at (0, ±100, 0) and the polar cells collapse to triangles.
		float cp = Mth.cos(phi) * 100.0F;
		out.addVertex(Mth.sin(theta) * cp, Mth.sin(phi) * 100.0F, Mth.cos(theta) * cp);
	}

	static void draw(String label, RenderPipeline pipeline, GpuBuffer vertices, int quads, GpuBufferSlice dynamics) {
		draw(label, pipeline, vertices, quads, dynamics, null, null);
	}

	static void draw(
			String label,
			RenderPipeline pipeline,
			GpuBuffer vertices,
			int quads,
			GpuBufferSlice dynamics,
			@Nullable GpuTextureView texture,
			@Nullable GpuSampler sampler
	) {
		Minecraft minecraft = Minecraft.getInstance();
		// The shared QUADS index buffer is grown to at least quads * 6 indices. For example, one
		// quad needs 6 indices: two triangles over its four vertices.
		RenderSystem.AutoStorageIndexBuffer sequential = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
		GpuBuffer indices = sequential.getBuffer(quads * 6);
		// Empty clear values mean the pass draws over the current colour and depth contents
		// instead of clearing them.
		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> label,
				minecraft.getMainRenderTarget().getColorTextureView(),
				OptionalInt.empty(),
				minecraft.getMainRenderTarget().getDepthTextureView(),
				OptionalDouble.empty()
		)) {
			pass.setPipeline(pipeline);
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DynamicTransforms", dynamics);
			// The texture is bound only when both the view and the sampler are given. If either is
			// null, nothing is bound to Sampler0.
			if (texture != null && sampler != null) {
				pass.bindTexture("Sampler0", texture, sampler);
			}
			pass.setVertexBuffer(0, vertices);
			pass.setIndexBuffer(indices, sequential.type());
			pass.drawIndexed(0, 0, quads * 6, 1);
		}
	}

	/**
	 * Hermite ramp from 0 below edge0 to 1 above edge1. For example, edge0 = 0, edge1 = 1, x =
	 * 0.25 gives t = 0.25 and 0.0625 * 2.5 = 0.15625.
	 */
	static float smoothstep(float edge0, float edge1, float x) {
		float t = Math.clamp((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}
}
