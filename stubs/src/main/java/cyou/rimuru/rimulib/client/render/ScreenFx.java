// Replacement of the author's library (rimulib): ScreenFx, the screen effects of one frame, written from its callers.
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen effects of one frame. Effects raise the fields (0 = off) and add colour flashes and vignettes;
 * {@link #reset()} starts a frame over.
 */
public final class ScreenFx {
    /** A colour ({@code 0xRRGGBB}) at a strength. */
    public record Tint(int rgb, float amount) {
    }

    public float shake, bloom, bloomRadius, bloomWide, tape, rewind, rewindTear, aberration, stepFps, zoomBlur,
            freeze, afterimage, desaturate, keepHot, contrast, synthetic, priority;
    private final List<Tint> flashes = new ArrayList<>();
    private final List<Tint> vignettes = new ArrayList<>();

    /** Adds a full-screen flash of the colour; a strength of 0 or less adds nothing. */
    public void addFlash(int rgb, float amount) {
        if (amount > 0.0F) flashes.add(new Tint(rgb, amount));
    }

    /** Adds an edge darkening (or tint) of the colour; a strength of 0 or less adds nothing. */
    public void addVignette(int rgb, float amount) {
        if (amount > 0.0F) vignettes.add(new Tint(rgb, amount));
    }

    public List<Tint> flashes() {
        return List.copyOf(flashes);
    }

    public List<Tint> vignettes() {
        return List.copyOf(vignettes);
    }

    /** Every field back to 0, no flashes or vignettes. */
    public void reset() {
        shake = bloom = bloomRadius = bloomWide = tape = rewind = rewindTear = aberration = stepFps = zoomBlur = 0.0F;
        freeze = afterimage = desaturate = keepHot = contrast = synthetic = priority = 0.0F;
        flashes.clear();
        vignettes.clear();
    }

    /** True when nothing would change the screen. */
    public boolean idle() {
        return shake == 0 && bloom == 0 && bloomRadius == 0 && bloomWide == 0 && tape == 0 && rewind == 0
                && rewindTear == 0 && aberration == 0 && stepFps == 0 && zoomBlur == 0 && freeze == 0
                && afterimage == 0 && desaturate == 0 && keepHot == 0 && contrast == 0 && synthetic == 0
                && priority == 0 && flashes.isEmpty() && vignettes.isEmpty();
    }

    /** A copy of this frame's values. */
    ScreenFx copy() {
        ScreenFx c = new ScreenFx();
        c.shake = shake; c.bloom = bloom; c.bloomRadius = bloomRadius; c.bloomWide = bloomWide; c.tape = tape;
        c.rewind = rewind; c.rewindTear = rewindTear; c.aberration = aberration; c.stepFps = stepFps;
        c.zoomBlur = zoomBlur; c.freeze = freeze; c.afterimage = afterimage; c.desaturate = desaturate;
        c.keepHot = keepHot; c.contrast = contrast; c.synthetic = synthetic; c.priority = priority;
        c.flashes.addAll(flashes);
        c.vignettes.addAll(vignettes);
        return c;
    }
}
