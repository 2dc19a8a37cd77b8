// Stand-in for Minecraft's class_11659 (OrderedRenderCommandQueue): where render commands are submitted by order; inert here.
package net.minecraft;

public interface class_11659 {
    class_11785 method_73529(int order);

    /** Custom: code that writes vertices for a submitted command. */
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 matrices, class_4588 vertexConsumer);
    }
}
