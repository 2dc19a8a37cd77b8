// Replacement of the author's library (rimulib): Cutscene, a titled list of shots, written from its callers.
package cyou.rimuru.rimulib.client.cinematic;

import java.util.List;

/**
 * A cutscene of a subject: its title and subtitle (shown while it plays), their colour and its shots. It lasts until
 * its last shot ends. {@code unknown} (always 0 from the callers) has no known meaning and is not kept.
 */
public final class Cutscene {
    private final Subject subject;
    private final String title;
    private final String subtitle;
    private final int color;
    private final int length;
    private int priority;
    private boolean fullFrame;

    public Cutscene(Subject subject, String title, String subtitle, int color, int unknown, List<Shot> shots) {
        this.subject = subject;
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.length = shots.stream().mapToInt(Shot::to).max().orElse(0);
    }

    /** Cuts straight into the cutscene; this replacement never blends the camera, so it only returns this. */
    public Cutscene hardCut() {
        return this;
    }

    /** Shows the full frame, without letterbox bars. */
    public Cutscene fullFrame() {
        this.fullFrame = true;
        return this;
    }

    /** A cutscene of lower priority cannot interrupt this one. */
    public Cutscene priority(int priority) {
        this.priority = priority;
        return this;
    }

    Subject subject() {
        return subject;
    }

    String title() {
        return title;
    }

    String subtitle() {
        return subtitle;
    }

    int color() {
        return color;
    }

    /** Ticks until the last shot ends. */
    int length() {
        return length;
    }

    int priority() {
        return priority;
    }

    boolean isFullFrame() {
        return fullFrame;
    }
}
