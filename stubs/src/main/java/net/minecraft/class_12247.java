// Stand-in for Minecraft's class_12247 (RenderSetup): a layer's pipeline, textures and flags, held only.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_12247 {
    private final RenderPipeline pipeline;
    private final Map<String, class_2960> textures;
    private final boolean translucent;

    private class_12247(class_12248 builder) {
        this.pipeline = builder.pipeline;
        // Only the texture ids are copied, so the samplers the builder gathers are dropped here,
        // unlike the game's setup, which keeps each texture's sampler for binding.
        this.textures = Map.copyOf(builder.textures);
        this.translucent = builder.translucent;
    }

    public static class_12248 method_75927(RenderPipeline pipeline) {
        return new class_12248(pipeline);
    }

    /** Builder. */
    public static final class class_12248 {
        private final RenderPipeline pipeline;
        private final Map<String, class_2960> textures = new LinkedHashMap<>();
        private final Map<String, Supplier<class_12137>> samplers = new LinkedHashMap<>();
        private boolean translucent;

        private class_12248(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        /** Binds a texture to a sampler slot, with the sampler it is read through. */
        public class_12248 method_76560(String name, class_2960 texture, Supplier<class_12137> sampler) {
            textures.put(name, texture);
            samplers.put(name, sampler);
            return this;
        }

        public class_12248 method_75937() {
            translucent = true;
            return this;
        }

        public class_12247 method_75938() {
            return new class_12247(this);
        }
    }
}
