// Replacement of the author's library (rimulib): Subject, what a cutscene films, written from its callers.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_243;

/** The one a cutscene films: its position and facing, with helpers that place points around it. */
public interface Subject {
    /** Height of the eyes above the feet (a player's). */
    double EYE_HEIGHT = 1.62;

    class_243 feet(float partialTick);

    /** The direction the subject faces. */
    class_243 forward();

    default class_243 eye(float partialTick) {
        return feet(partialTick).method_1031(0.0, EYE_HEIGHT, 0.0);
    }

    /** The level direction to the subject's right (forward × up). */
    default class_243 right() {
        class_243 f = forward();
        class_243 r = new class_243(-f.field_1350, 0.0, f.field_1352);
        return r.method_1027() < 1.0E-8 ? new class_243(-1.0, 0.0, 0.0) : r.method_1029();
    }

    /** {@code origin} moved {@code right} to the right, {@code up} up and {@code ahead} along {@link #forward()}. */
    default class_243 frame(class_243 origin, double right, double up, double ahead) {
        return origin.method_1019(right().method_1021(right)).method_1031(0.0, up, 0.0)
                .method_1019(forward().method_1021(ahead));
    }

    /** The point the subject is about; its feet unless it says otherwise. */
    default class_243 target() {
        return feet(1.0F);
    }
}
