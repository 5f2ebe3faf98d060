/*
 * Declares pipelines with vertex shaders and samplers but no fragment shaders, which every vanilla
 * pipeline among these names.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's RenderPipelines: the snippets and pipelines named here, and the registry. */
public final class RenderPipelines {
    /** Every pipeline registered, by location. */
    public static final Map<Identifier, RenderPipeline> REGISTERED = new LinkedHashMap<>();
    public static final RenderPipeline.Snippet MATRICES_PROJECTION_SNIPPET = RenderPipeline.builder()
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER).buildSnippet();
    public static final RenderPipeline.Snippet POST_PROCESSING_SNIPPET = RenderPipeline.builder()
            .withVertexFormat(DefaultVertexFormat.EMPTY, VertexFormat.Mode.TRIANGLES)
            .withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, false)).buildSnippet();
    /**
     * Uses a format with normals, where vanilla's GUI textured pipeline takes position, texture
     * and colour only.
     */
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withVertexShader("core/position_tex_color").withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL, VertexFormat.Mode.QUADS).build());
    public static final RenderPipeline TRANSLUCENT_PARTICLE = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/translucent_particle"))
            .withVertexShader("core/particle").withSampler("Sampler0").withSampler("Sampler2")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.PARTICLE, VertexFormat.Mode.QUADS).build());
    public static final RenderPipeline WEATHER_DEPTH_WRITE = register(weather("weather_depth_write", true));
    public static final RenderPipeline WEATHER_NO_DEPTH_WRITE = register(weather("weather_no_depth_write", false));

    private RenderPipelines() {
    }

    private static RenderPipeline weather(String name, boolean depthWrite) {
        return RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withVertexShader("core/particle").withSampler("Sampler0").withSampler("Sampler2")
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).withCull(false)
                .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, depthWrite))
                .withVertexFormat(DefaultVertexFormat.PARTICLE, VertexFormat.Mode.QUADS).build();
    }

    /** A later pipeline at the same location replaces the earlier one (the host may register again). */
    public static RenderPipeline register(RenderPipeline pipeline) {
        REGISTERED.put(pipeline.getLocation(), pipeline);
        return pipeline;
    }
}
