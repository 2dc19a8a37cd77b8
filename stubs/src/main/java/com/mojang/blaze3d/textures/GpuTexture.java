// Stand-in for blaze3d's GpuTexture: a texture on the GPU, here only its label.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture {
    private final String label;

    protected GpuTexture(String label) {
        this.label = label;
    }
}
