// Stand-in for Minecraft's class_918 (ItemRenderer): draws a held item's special model, as its item definition names it.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_918 {
    private static final int FULL_BRIGHT = 15728880;
    private static final int NO_OVERLAY = 655360;
    /** Special renderers baked per item, or null for items whose definition names none. */
    private final Map<class_1792, class_10515<?>> baked = new HashMap<>();
    private int vertices;

    /**
     * Draws the stack in the player's right hand when its {@code assets/<ns>/items/<path>.json} is a
     * {@code minecraft:special} model whose type is registered in {@link class_10517#field_55453}; the submitted
     * geometry runs at once and its vertices are counted.
     */
    public void renderHeld(class_1799 stack) {
        vertices = 0;
        if (stack.method_7960()) return;
        class_10515<?> renderer = baked.computeIfAbsent(stack.method_7909(), class_918::bake);
        if (!(renderer instanceof class_10508 special)) return;
        class_4588 counter = new class_4588() {
            public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
                vertices++;
                return this;
            }

            public class_4588 method_22913(float u, float v) {
                return this;
            }

            public class_4588 method_22915(float red, float green, float blue, float alpha) {
                return this;
            }
        };
        class_11659 queue = order -> (matrices, layer, custom) -> custom.render(matrices.method_23760(), counter);
        special.method_65699(class_811.field_4322, new class_4587(), queue, FULL_BRIGHT, NO_OVERLAY, false, 0);
    }

    /** Vertices the held item's model wrote in the last frame. */
    public int vertices() {
        return vertices;
    }

    private static class_10515<?> bake(class_1792 item) {
        class_2960 id = class_7923.field_41178.method_10221(item);
        class_2960 file = class_2960.method_60655(id.method_12836(), "items/" + id.method_12832() + ".json");
        if (!class_3300.INSTANCE.exists("assets", file)) return null;
        try (var reader = new InputStreamReader(class_3300.INSTANCE.open(file), StandardCharsets.UTF_8)) {
            JsonObject model = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("model");
            if (!model.get("type").getAsString().equals("minecraft:special")) return null;
            class_2960 type = class_2960.method_60654(model.getAsJsonObject("model").get("type").getAsString());
            var codec = class_10517.field_55453.get(type);
            return codec == null ? null : codec.decode().method_65698(new class_10515.class_11695());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }
}
