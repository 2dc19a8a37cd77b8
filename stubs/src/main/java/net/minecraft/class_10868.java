// Stand-in for Minecraft's class_10868 (GlTexture): a GPU texture with an OpenGL id, made up here (no GPU).
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

import com.mojang.blaze3d.textures.GpuTexture;

public class class_10868 extends GpuTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int glId = NEXT_ID.getAndIncrement();

    public class_10868(String label) {
        super(label);
    }

    public int method_68427() {
        return glId;
    }
}
