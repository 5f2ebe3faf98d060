package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for Blaze3D's RenderPipeline: a described pipeline, never compiled. */
public class RenderPipeline {
    private final Builder values;

    private RenderPipeline(Builder values) {
        this.values = values;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.apply(snippet.values());
        return builder;
    }

    public Identifier getLocation() {
        return values.location;
    }

    public VertexFormat getVertexFormat() {
        return values.vertexFormat;
    }

    public Builder toBuilder() {
        return new Builder().apply(values);
    }

    /** Shared settings a pipeline builder starts from. */
    public record Snippet(Builder values) {
    }

    public static class Builder {
        Identifier location, vertexShader, fragmentShader;
        ColorTargetState colorTargetState;
        DepthStencilState depthStencilState;
        VertexFormat vertexFormat;
        VertexFormat.Mode mode;
        Boolean cull;
        final List<String> samplers = new ArrayList<>();
        final Map<String, UniformType> uniforms = new LinkedHashMap<>();

        Builder apply(Builder o) {
            if (o.location != null) location = o.location;
            if (o.vertexShader != null) vertexShader = o.vertexShader;
            if (o.fragmentShader != null) fragmentShader = o.fragmentShader;
            if (o.colorTargetState != null) colorTargetState = o.colorTargetState;
            if (o.depthStencilState != null) depthStencilState = o.depthStencilState;
            if (o.vertexFormat != null) vertexFormat = o.vertexFormat;
            if (o.mode != null) mode = o.mode;
            if (o.cull != null) cull = o.cull;
            samplers.addAll(o.samplers);
            uniforms.putAll(o.uniforms);
            return this;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            vertexShader = shader;
            return this;
        }

        public Builder withVertexShader(String shader) {
            return withVertexShader(Identifier.withDefaultNamespace(shader));
        }

        public Builder withFragmentShader(Identifier shader) {
            fragmentShader = shader;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            vertexFormat = format;
            this.mode = mode;
            return this;
        }

        public Builder withSampler(String name) {
            samplers.add(name);
            return this;
        }

        public Builder withUniform(String name, UniformType type) {
            uniforms.put(name, type);
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(new Builder().apply(this));
        }

        public RenderPipeline build() {
            return new RenderPipeline(new Builder().apply(this));
        }
    }
}
