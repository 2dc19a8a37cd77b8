// Replacement of the author's library (rimulib): Overlay, the HUD drawing frame, written from its callers.
package cyou.rimuru.rimulib.client.text;

import net.minecraft.class_332;

/** Brackets a mod's HUD drawing; the screen size is the draw context's scaled size. */
public final class Overlay {
    private Overlay() {
    }

    /** Starts an overlay; nothing to set up in this replacement. */
    public static void begin(class_332 graphics) {
    }

    /** Ends an overlay; nothing to restore in this replacement. */
    public static void end(class_332 graphics) {
    }

    public static int width(class_332 graphics) {
        return graphics.method_51421();
    }

    public static int height(class_332 graphics) {
        return graphics.method_51443();
    }
}
