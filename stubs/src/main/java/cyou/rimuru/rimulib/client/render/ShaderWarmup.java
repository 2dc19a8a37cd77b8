// Replacement of the author's library (rimulib): ShaderWarmup, a mod's shader warm-up hook, written from its callers.
package cyou.rimuru.rimulib.client.render;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Keeps each mod's warm-up hook (program name -> loaded). The author's library calls it ahead of use; this
 * replacement has no loading screen to do that in, so the passes load their programs when first rendered.
 */
public final class ShaderWarmup {
    private static final Map<String, Predicate<String>> HOOKS = new HashMap<>();

    private ShaderWarmup() {
    }

    public static void register(String modId, Predicate<String> warm) {
        HOOKS.put(modId, warm);
    }
}
