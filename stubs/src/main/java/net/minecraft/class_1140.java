// Stand-in for Minecraft's class_1140 (SoundSystem): keeps the sounds that play; there is no audio.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1140 {
    /** The stand-in has no audio data: a sound that neither repeats nor ticks is taken to end after this many ticks. */
    static final int ONE_SHOT_TICKS = 60;
    /** What plays, in the order it started. */
    private final Map<class_1113, Source> field_18950 = new LinkedHashMap<>();

    /** Starts a sound; false when it is not played (an unticked sound at volume 0, as in the game). */
    boolean play(class_1113 sound) {
        if (!(sound instanceof class_1117) && sound.method_4781() <= 0.0F) return false;
        field_18950.put(sound, new Source());
        return true;
    }

    boolean isPlaying(class_1113 sound) {
        return field_18950.containsKey(sound);
    }

    public void method_19753(class_1113 sound) {
        field_18950.remove(sound);
    }

    /** Pauses every playing sound whose category is not one of these. */
    void pauseAllExcept(class_3419... categories) {
        List<class_3419> keep = Arrays.asList(categories);
        for (Map.Entry<class_1113, Source> e : field_18950.entrySet()) {
            if (!keep.contains(e.getKey().method_4774())) e.getValue().paused = true;
        }
    }

    void resumeAll() {
        for (Source source : field_18950.values()) source.paused = false;
    }

    void stopAll() {
        field_18950.clear();
    }

    /** Ticks the moving sounds and drops those that are done, and ends unpaused one-shot sounds after their length. */
    void tick() {
        for (class_1113 sound : new ArrayList<>(field_18950.keySet())) {
            Source source = field_18950.get(sound);
            if (source == null) continue;
            if (sound instanceof class_1117 ticking) {
                if (!ticking.method_4793()) ticking.method_16896();
                if (ticking.method_4793()) method_19753(sound);
            } else if (!source.paused && !sound.method_4786() && ++source.age >= ONE_SHOT_TICKS) {
                method_19753(sound);
            }
        }
    }

    /** What plays now, in the order it started (the host's view, for tests). */
    public List<class_1113> playing() {
        return List.copyOf(field_18950.keySet());
    }

    /** Whether a playing sound is paused (the host's view, for tests). */
    public boolean isPaused(class_1113 sound) {
        Source source = field_18950.get(sound);
        return source != null && source.paused;
    }

    /** A playing sound's channel: paused or not, and how long it has played. */
    public static final class Source {
        private boolean paused;
        private int age;
    }
}
