// Stand-in for blaze3d's RenderSystem: the sampler cache and the model-view matrix (identity here; nothing is drawn).
package com.mojang.blaze3d.systems;

import net.minecraft.class_12136;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final class_12136 SAMPLER_CACHE = new class_12136();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();

    private RenderSystem() {
    }

    public static class_12136 getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static Matrix4fc getModelViewMatrix() {
        return MODEL_VIEW;
    }
}
