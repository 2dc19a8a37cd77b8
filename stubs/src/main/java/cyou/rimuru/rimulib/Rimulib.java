// Replacement of the author's library (rimulib): Rimulib, the registration entry point, written from its callers.
package cyou.rimuru.rimulib;

import java.util.HashMap;
import java.util.Map;

/** Hands out one {@link RimuMod} per mod id. Needs no game state, so a static initialiser may call it. */
public final class Rimulib {
    private static final Map<String, RimuMod> MODS = new HashMap<>();

    private Rimulib() {
    }

    /** The mod's handle; a second call with the same id returns the same handle. */
    public static synchronized RimuMod register(String modId, Class<?> modClass) {
        return MODS.computeIfAbsent(modId, RimuMod::new);
    }
}
