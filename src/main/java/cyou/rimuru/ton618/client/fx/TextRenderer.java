/*
 * Static helpers for 2D HUD drawing: L-shaped corner brackets built from two filled rectangles,
 * and text drawn scaled about its own top-left corner or centred on a point.
 */
package cyou.rimuru.ton618.client.fx;

import net.minecraft.class_327;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

final class TextRenderer {
    /**
     * Draws one bracket with its corner at (ox, oy): a horizontal bar len long and a vertical bar
     * len long, each one pixel thick when dx and dy are ±1, with the signs choosing which way the
     * arms point. The min/max pairs keep each fill rectangle ordered when an arm points left or
     * up.
     */
    static void fillBracket(class_332 g, int ox, int oy, int len, int dx, int dy, int color) {
        g.method_25294(Math.min(ox, ox + dx * len), oy, Math.max(ox, ox + dx * len), oy + dy, color);
        g.method_25294(ox, Math.min(oy, oy + dy * len), ox + dx, Math.max(oy, oy + dy * len), color);
    }

    static void drawCorners(class_332 g, int x, int y, int s, int color) {
        // Arm length is a third of the half-size, never below 3, so s = 12 gives 4-pixel arms; the
        // four calls point each bracket inward toward (x, y).
        int r = Math.max(3, s / 3);
        fillBracket(g, x - s, y - s, r, 1, 1, color);
        fillBracket(g, x + s, y - s, r, -1, 1, color);
        fillBracket(g, x - s, y + s, r, 1, -1, color);
        fillBracket(g, x + s, y + s, r, -1, -1, color);
    }

    static void drawScaled(class_332 g, class_327 font, String s, int x, int y, int color, float scale) {
        // Translating before scaling makes the scale act about (x, y), so the text is drawn at the
        // local origin; the push/pop pair leaves the pose as it was.
        Matrix3x2fStack ps = g.method_51448();
        ps.pushMatrix();
        ps.translate(x, y);
        ps.scale(scale, scale);
        g.method_51433(font, s, 0, 0, color, false);
        ps.popMatrix();
    }

    static void drawCentered(class_332 g, class_327 font, String s, int cx, int y, int color, float scale) {
        // Half the scaled width, truncated, so a 30-pixel string at scale 0.5 moves left by 7.
        int halfWidth = (int) (font.method_1727(s) * scale / 2.0F);
        drawScaled(g, font, s, cx - halfWidth, y, color, scale);
    }

    private TextRenderer() {
    }
}
