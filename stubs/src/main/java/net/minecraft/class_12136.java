// Stand-in for Minecraft's class_12136 (SamplerCache): one repeating sampler per filter mode.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.textures.FilterMode;

public class class_12136 {
    private final Map<FilterMode, class_12137> repeating = new EnumMap<>(FilterMode.class);

    /** The repeating sampler with that filter. */
    public class_12137 method_75297(FilterMode filter) {
        return repeating.computeIfAbsent(filter, f -> new class_12137(f, true));
    }
}
