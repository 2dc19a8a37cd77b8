// Stand-in for blaze3d's BlendFunction: how a pipeline blends, by name.
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String name) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
}
