// Stand-in for blaze3d's RenderPipeline: holds a pipeline's settings; nothing is compiled or drawn.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_2960;

public final class RenderPipeline {
    private final class_2960 location;
    private final class_2960 vertexShader;
    private final class_2960 fragmentShader;
    private final List<String> samplers;
    private final BlendFunction blend;
    private final boolean depthWrite;
    private final boolean cull;
    private final VertexFormat vertexFormat;
    private final VertexFormat.class_5596 drawMode;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
        this.samplers = List.copyOf(b.samplers);
        this.blend = b.blend;
        this.depthWrite = b.depthWrite;
        this.cull = b.cull;
        this.vertexFormat = b.vertexFormat;
        this.drawMode = b.drawMode;
    }

    /** A builder that starts from the snippets' settings. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        // Only each snippet's samplers are copied here; blaze3d's builder also takes a snippet's
        // other settings, such as its shaders, uniforms and blend.
        for (Snippet snippet : snippets) builder.samplers.addAll(snippet.samplers());
        return builder;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    /** A shared part of several pipelines (here only its name and samplers). */
    public record Snippet(String name, List<String> samplers) {
    }

    public static final class Builder {
        private class_2960 location;
        private class_2960 vertexShader;
        private class_2960 fragmentShader;
        private final List<String> samplers = new ArrayList<>();
        private BlendFunction blend;
        private boolean depthWrite = true;
        private boolean cull = true;
        private VertexFormat vertexFormat;
        private VertexFormat.class_5596 drawMode;

        private Builder() {
        }

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(class_2960 shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(class_2960 shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            this.blend = blend;
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            this.depthWrite = depthWrite;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 drawMode) {
            this.vertexFormat = format;
            this.drawMode = drawMode;
            return this;
        }

        public RenderPipeline build() {
            if (location == null) throw new IllegalStateException("A render pipeline needs a location");
            return new RenderPipeline(this);
        }
    }
}
