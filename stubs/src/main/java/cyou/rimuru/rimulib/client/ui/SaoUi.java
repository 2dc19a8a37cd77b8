// Replacement of the author's library (rimulib): SaoUi, the library menu's setup, written from its callers.
package cyou.rimuru.rimulib.client.ui;

import cyou.rimuru.rimulib.client.magic.SkillKeys;

/** Sets up the library menu (the mods' {@code WhiteSpaceSource} entries), opened with {@link SkillKeys#menu}. */
public final class SaoUi {
    private SaoUi() {
    }

    /** Registers the menu key; call during client init. */
    public static void init() {
        SkillKeys.register();
    }
}
