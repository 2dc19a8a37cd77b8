// Stand-in for Minecraft's class_10515 (SpecialModelRenderer): an item model drawn by code, with its unbaked form.
package net.minecraft;

import java.util.function.Consumer;

import com.mojang.serialization.MapCodec;

import org.joml.Vector3fc;

public interface class_10515<T> {
    /** The model's corner points (for its bounds). */
    void method_72175(Consumer<Vector3fc> output);

    /** Unbaked: the codec-loaded form that bakes into a renderer. */
    interface class_10516 {
        class_10515<?> method_65698(class_11695 context);

        MapCodec<? extends class_10516> method_65696();
    }

    /** BakeContext: what baking may use (nothing here). */
    record class_11695() {
    }
}
