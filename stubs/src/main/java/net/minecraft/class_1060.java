// Stand-in for Minecraft's class_1060 (TextureManager): textures by id; the block atlas is an atlas, any other id a plain texture.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, key -> key.equals(class_1059.field_5275) ? new class_1059(key)
                : new class_1044(new class_10868(key.toString())) { });
    }
}
