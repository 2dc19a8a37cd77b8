// Replacement of the author's library (rimulib): FxTextures, texture preloading for post passes, written from its callers.
package cyou.rimuru.rimulib.client.render;

/** Preloads textures that post passes bind by path. */
public final class FxTextures {
    private FxTextures() {
    }

    /** Asks for the texture ahead of use; textures are inert in this replacement, so there is nothing to load. */
    public static void request(String path) {
    }
}
