/*
 * Tints a ring of sky around the horizon after each sky pass, using vanilla's position-colour
 * shaders with translucent blending. The ring mesh is built once and cached: white vertices whose
 * alpha rises from 0 at −10 degrees to 1 at the peak and falls back to 0 at +16 degrees. Each
 * frame reads the band colour attribute, scales its alpha by the fog strength setting and records
 * that as the last strength. If it clears the floor, the ring is drawn in one pass with that
 * colour and alpha supplied through the dynamic transform uniforms.
 */
package com.brarora.horizon.client.sky;

import com.brarora.horizon.client.HorizonClientConfig;
import com.brarora.horizon.sky.HorizonAttributes;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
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
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * The band of sky around the horizon, tinted with the horizon band colour attribute.
 *
 * <p>A ring of quads around the camera, drawn after the sky pass, fading in from below the
 * horizon up to a peak and fading out above it.
 */
public final class HorizonBandRenderer {
	private static final float RADIUS = 100.0F;
	/**
	 * Columns around the ring, 360/48 = 7.5 degrees each; every column has two quads, so 96 quads
	 * and 576 indices.
	 */
	private static final int SEGMENTS = 48;

	// Degrees above the nominal horizon.
	private static final float BOTTOM_DEGREES = -10.0F;
	/**
	 * The band spans 26 degrees of pitch, from 10 below the horizon to 16 above.
	 */
	private static final float TOP_DEGREES = 16.0F;
	// Where the colour sits on the falloff, as a fraction of the way up.
	private static final float PEAK = 0.45F;

	// Below this alpha the band is not drawn.
	private static final float MINIMUM_ALPHA = 0.004F;

	@Nullable
	private static RenderPipeline pipeline;
	/**
	 * Built on the first drawn frame together with indexCount, then reused.
	 */
	@Nullable
	private static GpuBuffer vertexBuffer;
	private static int indexCount;

	/** Band alpha computed in the last frame. */
	private static volatile float lastStrength;

	private HorizonBandRenderer() {
	}

	public static void register(final IEventBus modEventBus) {
		modEventBus.addListener(RegisterRenderPipelinesEvent.class, HorizonBandRenderer::onRegisterPipelines);
		NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.AfterSky.class, HorizonBandRenderer::onRenderSky);
	}

	/**
	 * Zero when the atmosphere setting is off, there is no level or the pipeline is missing;
	 * otherwise this frame's alpha, even if it fell below the draw floor.
	 */
	public static float lastStrength() {
		return lastStrength;
	}

	private static void onRegisterPipelines(final RegisterRenderPipelinesEvent event) {
		// The vertex format carries a colour so each vertex's alpha can shape the fade.
		pipeline = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
				.withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/horizon_band"))
				.withVertexShader(Identifier.withDefaultNamespace("core/position_color"))
				.withFragmentShader(Identifier.withDefaultNamespace("core/position_color"))
				.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).withCull(false)
				// No depth test, no depth write.
				.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false))
				.withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS).build();
		event.registerPipeline(pipeline);
	}

	private static void onRenderSky(final RenderLevelStageEvent.AfterSky event) {
		final RenderPipeline currentPipeline = pipeline;
		final Minecraft minecraft = Minecraft.getInstance();
		if (currentPipeline == null || minecraft.level == null
				|| !HorizonClientConfig.ATMOSPHERE.getAsBoolean()) {
			// Reset so a disabled band reports zero instead of an earlier frame's value.
			lastStrength = 0.0F;
			return;
		}

		final int colour = minecraft.gameRenderer.getMainCamera().attributeProbe().getValue(
				HorizonAttributes.HORIZON_BAND_COLOR.get(), minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false));
		// Strength rides in the colour's own alpha, scaled by the fog strength setting.
		final float alpha = ARGB.alphaFloat(colour) * (float) HorizonClientConfig.FOG_STRENGTH.getAsDouble();
		lastStrength = alpha;
		// A colour alpha of 128/255 ≈ 0.5 with a fog strength of 0.5 gives about 0.25, which is
		// drawn; a fully transparent colour gives 0 and is skipped.
		if (alpha < MINIMUM_ALPHA) {
			return;
		}
		draw(currentPipeline, event.getModelViewMatrix(), colour, alpha);
	}

	private static void draw(final RenderPipeline currentPipeline, final Matrix4fc modelView, final int colour, final float alpha) {
		final GpuBuffer vertices = vertices();
		final RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
		final GpuBuffer indexBuffer = indices.getBuffer(indexCount);
		final GpuTextureView colourTarget = Minecraft.getInstance().getMainRenderTarget().getColorTextureView();
		final GpuTextureView depthTarget = Minecraft.getInstance().getMainRenderTarget().getDepthTextureView();
		// The colour vector carries the band's RGB and the scaled alpha; the offset vector is zero
		// and the texture matrix identity.
		final GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f(modelView),
				new Vector4f(ARGB.redFloat(colour), ARGB.greenFloat(colour), ARGB.blueFloat(colour), alpha), new Vector3f(),
				new Matrix4f());
		// No clear values, so the band blends onto the sky already in the target.
		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "Genesis horizon band", colourTarget, OptionalInt.empty(), depthTarget, OptionalDouble.empty())) {
			pass.setPipeline(currentPipeline);
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DynamicTransforms", transforms);
			pass.setVertexBuffer(0, vertices);
			pass.setIndexBuffer(indexBuffer, indices.type());
			pass.drawIndexed(0, 0, indexCount, 1);
		}
	}

	private static GpuBuffer vertices() {
		GpuBuffer existing = vertexBuffer;
		if (existing != null) {
			return existing;
		}
		final float bottom = BOTTOM_DEGREES * (float) (Math.PI / 180.0);
		final float top = TOP_DEGREES * (float) (Math.PI / 180.0);
		// lerp(0.45, −10°, 16°) = −10 + 0.45 × 26 = 1.7 degrees, just above the horizon.
		final float peak = Mth.lerp(PEAK, bottom, top);
		final int quads = SEGMENTS * 2;
		final int vertexSize = DefaultVertexFormat.POSITION_COLOR.getVertexSize();
		// Sized for exactly 96 quads of four vertices.
		try (ByteBufferBuilder bytes = ByteBufferBuilder.exactlySized(quads * 4 * vertexSize)) {
			final BufferBuilder builder = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
			for (int segment = 0; segment < SEGMENTS; segment++) {
				final float yaw0 = (float) (segment * Math.PI * 2.0 / SEGMENTS);
				final float yaw1 = (float) ((segment + 1) * Math.PI * 2.0 / SEGMENTS);
				// Lower half fades in up to the peak, upper half fades out above it.
				addQuad(builder, yaw0, yaw1, bottom, peak, 0.0F, 1.0F);
				// The two quads share the peak edge at alpha 1, so the fade is continuous across
				// it.
				addQuad(builder, yaw0, yaw1, peak, top, 1.0F, 0.0F);
			}
			try (MeshData mesh = builder.buildOrThrow()) {
				indexCount = quads * 6;
				existing = RenderSystem.getDevice().createBuffer(() -> "Genesis horizon band", GpuBuffer.USAGE_VERTEX,
						mesh.vertexBuffer());
				vertexBuffer = existing;
				return existing;
			}
		}
	}

	/**
	 * Corners go lower-left, upper-left, upper-right, lower-right, with the lower edge at alphaLow
	 * and the upper at alphaHigh so alpha is interpolated up the quad.
	 */
	private static void addQuad(
			final BufferBuilder builder,
			final float yaw0,
			final float yaw1,
			final float pitchLow,
			final float pitchHigh,
			final float alphaLow,
			final float alphaHigh
	) {
		addVertex(builder, yaw0, pitchLow, alphaLow);
		addVertex(builder, yaw0, pitchHigh, alphaHigh);
		addVertex(builder, yaw1, pitchHigh, alphaHigh);
		addVertex(builder, yaw1, pitchLow, alphaLow);
	}

	private static void addVertex(final BufferBuilder builder, final float yaw, final float pitch, final float alpha) {
		final float horizontal = Mth.cos(pitch) * RADIUS;
		// At −10 degrees the bottom edge sits about 17 units below the camera, and at 16 degrees
		// the top edge about 28 above.
		final float y = Mth.sin(pitch) * RADIUS;
		// White vertices leave the hue to the colour passed in the transform uniforms; the vertex
		// alpha only shapes the falloff.
		builder.addVertex(Mth.sin(yaw) * horizontal, y, Mth.cos(yaw) * horizontal)
				.setColor(ARGB.colorFromFloat(alpha, 1.0F, 1.0F, 1.0F));
	}
}
