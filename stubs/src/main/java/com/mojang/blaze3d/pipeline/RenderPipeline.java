package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.VertexFormat;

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

    /** Keeps the location and vertex format, the parts read back; the rest describes a pipeline that is never compiled. */
    public static class Builder {
        Identifier location;
        VertexFormat vertexFormat;

        Builder apply(Builder o) {
            if (o.location != null) location = o.location;
            if (o.vertexFormat != null) vertexFormat = o.vertexFormat;
            return this;
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            return this;
        }

        public Builder withVertexShader(String shader) {
            return withVertexShader(Identifier.withDefaultNamespace(shader));
        }

        public Builder withFragmentShader(Identifier shader) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        /**
         * The mode is dropped here; Blaze3D's pipeline keeps it for getVertexFormatMode().
         */
        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            vertexFormat = format;
            return this;
        }

        public Builder withSampler(String name) {
            return this;
        }

        public Builder withUniform(String name, UniformType type) {
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(new Builder().apply(this));
        }

        /**
         * Builds whatever was set, where Blaze3D's build throws if the location, either shader or
         * the vertex format is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(new Builder().apply(this));
        }
    }
}
