// Stand-in for Minecraft's class_1044 (AbstractTexture): a texture and its GPU texture.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

public abstract class class_1044 {
    private final GpuTexture glTexture;

    protected class_1044(GpuTexture glTexture) {
        this.glTexture = glTexture;
    }

    public GpuTexture method_68004() {
        return glTexture;
    }
}
