// Replacement of the author's library (rimulib): CutsceneKeys, the cutscene key binding, written from its callers.
package cyou.rimuru.rimulib.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

/**
 * The cutscene's key binding (skip, Backspace by default). Registered only, so it shows among the game's keys;
 * this replacement has no key presses to act on.
 */
public final class CutsceneKeys {
    private static final class_304 SKIP = new class_304("key.rimulib.cutscene.skip", 259, "key.categories.rimulib");
    private static boolean registered;

    private CutsceneKeys() {
    }

    /** Registers the binding once; later calls do nothing. */
    public static void register() {
        if (registered) return;
        registered = true;
        KeyBindingHelper.registerKeyBinding(SKIP);
    }
}
