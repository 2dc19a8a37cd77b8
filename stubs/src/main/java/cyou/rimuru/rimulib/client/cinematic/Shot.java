// Replacement of the author's library (rimulib): Shot, one camera shot of a cutscene, written from its callers.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_3532;

/**
 * One shot from tick {@code from} to tick {@code to} of its cutscene. Its lens gives the camera pose at a progress
 * {@code frac} (0..1 over the shot); a sweep eases in from the end of the shot before over its first {@code n} ticks.
 */
public final class Shot {
    /** The camera of a shot at a partial tick and a progress through the shot. */
    @FunctionalInterface
    public interface Lens {
        CameraPose pose(Subject subject, float partialTick, float frac);
    }

    private final int from;
    private final int to;
    private final int n;
    private final Lens lens;

    private Shot(int from, int to, int n, Lens lens) {
        if (to < from) throw new IllegalArgumentException("Shot ends (" + to + ") before it starts (" + from + ")");
        this.from = from;
        this.to = to;
        this.n = n;
        this.lens = lens;
    }

    /** A shot that starts on a cut. */
    public static Shot cut(int from, int to, Lens lens) {
        return new Shot(from, to, 0, lens);
    }

    /** A shot eased in from the previous one over {@code n} ticks. */
    public static Shot sweep(int from, int to, int n, Lens lens) {
        return new Shot(from, to, n, lens);
    }

    /** The tick the shot ends. */
    int to() {
        return to;
    }

    /** The lens at cutscene tick {@code t}, at the progress through the shot. */
    CameraPose pose(Subject subject, float partialTick, float t) {
        return lens.pose(subject, partialTick, class_3532.method_15363((t - from) / (to - from), 0.0F, 1.0F));
    }

    /** How far the shot has eased in at cutscene tick {@code t}: 1 for a cut, a smoothstep over a sweep's n ticks. */
    float easeIn(float t) {
        if (n == 0) return 1.0F;
        float f = class_3532.method_15363((t - from) / n, 0.0F, 1.0F);
        return f * f * (3.0F - 2.0F * f);
    }
}
