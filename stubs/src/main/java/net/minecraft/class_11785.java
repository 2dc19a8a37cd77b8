// Stand-in for Minecraft's class_11785 (RenderCommandQueue): takes custom geometry commands; inert here.
package net.minecraft;

public interface class_11785 {
    void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 custom);
}
