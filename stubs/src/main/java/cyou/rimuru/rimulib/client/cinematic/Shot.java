// Replacement of the author's library (rimulib): Shot, one camera shot of a cutscene, written from its callers.
package cyou.rimuru.rimulib.client.cinematic;

/**
 * One shot from tick {@code from} to tick {@code to} of its cutscene. Its lens gives the camera pose at a progress
 * {@code frac} (0..1 over the shot). This replacement does not move the camera, so it keeps only the shot's end.
 */
public final class Shot {
    /** The camera of a shot at a partial tick and a progress through the shot. */
    @FunctionalInterface
    public interface Lens {
        CameraPose pose(Subject subject, float partialTick, float frac);
    }

    private final int to;

    private Shot(int from, int to) {
        if (to < from) throw new IllegalArgumentException("Shot ends (" + to + ") before it starts (" + from + ")");
        this.to = to;
    }

    /** A shot that starts on a cut. */
    public static Shot cut(int from, int to, Lens lens) {
        return new Shot(from, to);
    }

    /** A shot eased in from the previous one over {@code n} ticks (no easing without a camera here). */
    public static Shot sweep(int from, int to, int n, Lens lens) {
        return new Shot(from, to);
    }

    /** The tick the shot ends. */
    int to() {
        return to;
    }
}
