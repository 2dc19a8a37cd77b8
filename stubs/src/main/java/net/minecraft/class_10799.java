// Stand-in for Minecraft's class_10799 (RenderPipelines): registers pipelines and holds the shared snippets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    /** Public here; the game keeps them private (the real build reaches them with an access widener). */
    public static final RenderPipeline.Snippet field_60125 = new RenderPipeline.Snippet("transforms_and_projection", List.of()); // TRANSFORMS_AND_PROJECTION_SNIPPET
    public static final RenderPipeline.Snippet field_60126 = new RenderPipeline.Snippet("globals", List.of()); // GLOBALS_SNIPPET
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();

    private class_10799() {
    }

    public static RenderPipeline method_67887(RenderPipeline pipeline) {
        PIPELINES.add(pipeline);
        return pipeline;
    }
}
