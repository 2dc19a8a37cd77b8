// Stand-in for Minecraft's class_1059 (SpriteAtlasTexture): a 16 x 16 grid of sprites; a sprite id takes the next free cell when first asked for.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1059 extends class_1044 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
    private static final int CELLS = 16;
    private final Map<class_2960, class_1058> sprites = new HashMap<>();

    public class_1059(class_2960 id) {
        super(new class_10868(id.toString()));
    }

    /** The sprite of that id; the grid's last cell stands for every sprite past the 256th (the game's missing sprite). */
    public class_1058 method_4608(class_2960 id) {
        return sprites.computeIfAbsent(id, key -> {
            int cell = Math.min(sprites.size(), CELLS * CELLS - 1);
            float u = (cell % CELLS) / (float) CELLS, v = (cell / CELLS) / (float) CELLS;
            return new class_1058(u, v, u + 1.0F / CELLS, v + 1.0F / CELLS);
        });
    }
}
