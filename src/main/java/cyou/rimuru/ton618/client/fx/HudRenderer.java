/*
 * Draws a fading HUD marker on the sun: corner brackets around its projected screen position plus
 * two short text labels. Strength comes from OrbitMath.approachFade and the cutscene weight, and
 * the OrbitMath camera state at the cutscene time maps the sun's position to normalized screen
 * coordinates. Those coordinates are then scaled to the overlay size.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.client.text.Overlay;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

final class HudRenderer {
    private static final int SUN_COLOR = 0x7fe2ff;
    private static final int LABEL_COLOR = 0xffd6dc;

    static void render(class_332 g, RenderContext ctx, float time, float weight, boolean finite) {
        // The weight term is 0 at or below 0.1875, 0.5 at weight 0.5, and full from 0.8125
        // upward; the result multiplies the approach fade.
        float alpha = OrbitMath.approachFade(time, finite) * class_3532.method_15363(weight * 1.6F - 0.3F, 0.0F, 1.0F);
        if (alpha <= 0.01F) {
            return;
        }

        FxTextureRegistry.CameraState view = OrbitMath.stateFor(time, finite);
        // In the finite case the sun is taken at spiral progress 0 instead of the current one, as
        // in OrbitMath.emitCameraUniforms.
        FxTextureRegistry.Vec3 sun = OrbitMath.positionAt(finite ? 0.0 : OrbitMath.unitProgress(time));
        double[] p = project(view, sun.sub(view.heliocentric()));
        // Skips drawing when the projection gives no point or when the point lies well off screen,
        // allowing a wider horizontal margin (1.9) than vertical (1.05).
        if (p == null || Math.abs(p[0]) > 1.9 || Math.abs(p[1]) > 1.05) {
            return;
        }

        class_327 font = ctx.client().field_1772;
        int width = Overlay.width(g);
        int height = Overlay.height(g);
        // Both axes are scaled by half the height, so the horizontal coordinate is in height units
        // and keeps the aspect ratio.
        int x = (int) (width / 2.0 + p[0] * height / 2.0);
        int y = (int) (height / 2.0 - p[1] * height / 2.0);
        // Bracket size is the sun's apparent radius (its radius in AU over the distance p[2]) in
        // pixels, so it falls as p[2] grows and as the field of view widens, plus a 6-pixel base,
        // clamped to 7..160; the max guards against dividing by zero.
        int size = (int) class_3532.method_15350(0.004650467260962158 / Math.max(p[2], 1.0E-30) / Math.tan(Math.toRadians(view.fov()) * 0.5) * height / 2.0 + 6.0, 7.0, 160.0);
        int a = (int) (alpha * 255.0F);
        // Packs the alpha byte above the 24-bit RGB color to form ARGB.
        int bright = a << 24 | SUN_COLOR;
        TextRenderer.drawCorners(g, x, y, size, bright);
        TextRenderer.drawScaled(g, font, "SUN", x + size + 4, y - 9, bright, 1.0F);
        // The second label uses 55% of the marker alpha, so it draws dimmer than the first.
        TextRenderer.drawScaled(g, font, "G2V", x + size + 4, y + 1, (int) (a * 0.55F) << 24 | LABEL_COLOR, 1.0F);
    }

    /**
     * Projects a camera-relative point: x and y in units of the half view height (fov is
     * vertical), then the distance. Null when the point is not in front of the camera.
     */
    private static double[] project(FxTextureRegistry.CameraState view, FxTextureRegistry.Vec3 rel) {
        double depth = rel.dot(view.forward());
        if (depth <= 0.0) {
            return null;
        }
        double k = 1.0 / (depth * Math.tan(Math.toRadians(view.fov()) * 0.5));
        return new double[]{rel.dot(view.right()) * k, rel.dot(view.up()) * k, rel.length()};
    }

    private HudRenderer() {
    }
}
