/*
 * Draws a fading HUD marker on the sun: corner brackets around its projected screen position plus
 * two short text labels. Strength comes from the envelope visibility and the env value, and the
 * envelope's projection view maps the sun direction to normalized screen coordinates. Those
 * coordinates are then scaled to the overlay size.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.client.text.Overlay;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;

final class SunLabelRenderer {
    private static final int SUN_COLOR = 0x7fe2ff;
    private static final int LABEL_COLOR = 0xffd6dc;

    static void renderSun(GuiGraphicsExtractor g, FxContext ctx, float pt, float env, boolean mirrored) {
        // The env term is 0 at or below 0.1875, 0.5 at env 0.5, and full from 0.8125 upward; the
        // result multiplies the envelope visibility.
        float alpha = Envelope.visibility(pt, mirrored) * Mth.clamp(env * 1.6F - 0.3F, 0.0F, 1.0F);
        if (alpha <= 0.01F) {
            return;
        }

        Projection.ProjectionView view = Envelope.view(pt, mirrored);
        // In the mirrored case the sun direction is taken at angle 0 instead of the current sun
        // angle.
        double[] p = view.project(Envelope.sunDirection(mirrored ? 0.0 : Envelope.sunAngle(pt)).transform(view.orientation()));
        // Skips drawing when the projection gives no point or when the point lies well off screen,
        // allowing a wider horizontal margin (1.9) than vertical (1.05).
        if (p == null || Math.abs(p[0]) > 1.9 || Math.abs(p[1]) > 1.05) {
            return;
        }

        Font font = ctx.minecraft().font;
        int width = Overlay.width(g);
        int height = Overlay.height(g);
        // Both axes are scaled by half the height, so the horizontal coordinate is in height units
        // and keeps the aspect ratio.
        int x = (int) (width / 2.0 + p[0] * height / 2.0);
        int y = (int) (height / 2.0 - p[1] * height / 2.0);
        // Bracket size falls as p[2] grows and as the field of view widens, plus a 6-pixel base,
        // clamped to 7..160; the max guards against dividing by zero.
        int size = (int) Mth.clamp(0.004650467260962158 / Math.max(p[2], 1.0E-30) / Math.tan(Math.toRadians(view.fov()) * 0.5) * height / 2.0 + 6.0, 7.0, 160.0);
        int a = (int) (alpha * 255.0F);
        // Packs the alpha byte above the 24-bit RGB color to form ARGB.
        int bright = a << 24 | SUN_COLOR;
        DrawUtil.drawCorners(g, x, y, size, bright);
        DrawUtil.drawScaledText(g, font, "SUN", x + size + 4, y - 9, bright, 1.0F);
        // The second label uses 55% of the marker alpha, so it draws dimmer than the first.
        DrawUtil.drawScaledText(g, font, "G2V", x + size + 4, y + 1, (int) (a * 0.55F) << 24 | LABEL_COLOR, 1.0F);
    }

    private SunLabelRenderer() {
    }
}
