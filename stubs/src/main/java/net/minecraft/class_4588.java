// Stand-in for Minecraft's class_4588 (VertexConsumer): where a vertex's position, texture and colour go.
package net.minecraft;

public interface class_4588 {
    class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z);

    class_4588 method_22913(float u, float v);

    class_4588 method_22915(float red, float green, float blue, float alpha);
}
