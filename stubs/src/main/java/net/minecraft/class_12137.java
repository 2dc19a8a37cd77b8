// Stand-in for Minecraft's class_12137 (GpuSampler): a sampler's filter and wrap; nothing samples here.
package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;

public record class_12137(FilterMode filter, boolean repeat) {
}
