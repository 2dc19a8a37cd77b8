// Replacement of the author's library (rimulib): Cutscene, a titled list of shots, written from its callers.
package cyou.rimuru.rimulib.client.cinematic;

import java.util.List;

import net.minecraft.class_4184;

/**
 * A cutscene of a subject: its title and subtitle (shown while it plays), their colour and its shots. It lasts until
 * its last shot ends. {@code unknown} (always 0 from the callers) has no known meaning and is not kept.
 */
public final class Cutscene {
    private final Subject subject;
    private final String title;
    private final String subtitle;
    private final int color;
    private final List<Shot> shots;
    private final int length;
    private int priority;
    private boolean fullFrame;

    public Cutscene(Subject subject, String title, String subtitle, int color, int unknown, List<Shot> shots) {
        this.subject = subject;
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
        this.shots = List.copyOf(shots);
        this.length = shots.stream().mapToInt(Shot::to).max().orElse(0);
    }

    /**
     * Cuts straight into the first shot, with no blend from the player's view; this replacement starts every
     * cutscene so, so it only returns this.
     */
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

    /**
     * Puts the camera where the shot at cutscene tick {@code t} (the first that has not ended) puts it; a sweep
     * blends from the end of the shot before while it eases in.
     */
    void film(class_4184 camera, float t, float partialTick) {
        int i = 0;
        while (i < shots.size() - 1 && t >= shots.get(i).to()) i++;
        CameraPose pose = shots.get(i).pose(subject, partialTick, t);
        float blend = i == 0 ? 1.0F : shots.get(i).easeIn(t);
        CameraPose before = blend < 1.0F ? shots.get(i - 1).pose(subject, partialTick, shots.get(i - 1).to()) : pose;
        camera.update(before.eye().method_35590(pose.eye(), blend), before.lookAt().method_35590(pose.lookAt(), blend));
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
