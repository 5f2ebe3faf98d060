package com.brarora.horizon.client.atmosphere;

import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * The particle layer drawn with the soft particle shader.
 *
 * <p>The pipeline is the translucent particle pipeline with the fragment shader
 * {@code core/soft_particle}, a less-or-equal depth test and no depth writes.
 */
public final class SoftParticleRendering {
    private static volatile SingleQuadParticle.Layer layer = SingleQuadParticle.Layer.TRANSLUCENT;

    private SoftParticleRendering() {
    }

    /** Hooks the pipeline registration; the layer is built once the registry has it. */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterRenderPipelinesEvent.class, SoftParticleRendering::onRegisterPipelines);
    }

    private static void onRegisterPipelines(RegisterRenderPipelinesEvent event) {
        RenderPipeline soft = RenderPipelines.TRANSLUCENT_PARTICLE.toBuilder()
                .withLocation(Identifier.fromNamespaceAndPath("genesis_horizon", "pipeline/soft_particle"))
                .withFragmentShader(Identifier.fromNamespaceAndPath("genesis_horizon", "core/soft_particle"))
                .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
                .build();
        event.registerPipeline(soft);
        layer = new SingleQuadParticle.Layer(true, TextureAtlas.LOCATION_PARTICLES, soft);
    }

    /** The soft layer, or the plain translucent layer before registration. */
    public static SingleQuadParticle.Layer layer() {
        return layer;
    }
}
