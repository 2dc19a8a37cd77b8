// Stand-in for Minecraft's class_332 (DrawContext): keeps the strings drawn and the fills of one frame, in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    /** Text with no alpha is not drawn, as in the game. */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text != null && (color >>> 24) != 0) texts.add(text);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** The scaled window is 427 x 240 here. */
    public int method_51421() {
        return 427;
    }

    public int method_51443() {
        return 240;
    }

    /** The strings drawn so far this frame. */
    public List<String> texts() {
        return List.copyOf(texts);
    }

    /** The rectangles filled so far this frame. */
    public List<Fill> fills() {
        return List.copyOf(fills);
    }

    /** A filled rectangle, corners ordered, with its ARGB colour. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }
}
