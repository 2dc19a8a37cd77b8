// Stand-in for Minecraft's class_10517 (SpecialModelTypes): the codecs of special item models, by id.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public final class class_10517 {
    public static final class_5699.class_10388<class_2960, MapCodec<? extends class_10515.class_10516>> field_55453 =
            new class_5699.class_10388<>(); // ID_MAPPER

    private class_10517() {
    }
}
