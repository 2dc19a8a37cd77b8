/*
 * Keeps a process-wide ultra flag and applies it in two places: shader uniforms and post-pass
 * settings. load reads the flag from the mod's properties, and setEnabled writes it back and saves
 * straight away. applyUniforms and boostPasses read the static flag on every call, so a toggle
 * takes effect on the next frame they run.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.RimuConfig;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.client.render.Uniforms;
import cyou.rimuru.ton618.Ton618Mod;

import java.util.List;

/**
 * Ultra mode: an optional high-quality rendering profile, off by default and stored under
 * the "ultra" key of the mod's properties file.
 */
public final class UltraMode {

    /** Sampling factor passed to the shaders in the "Ultra" uniform. */
    static final float ULTRA_SAMPLING = 2f;
    /** Minimum post-effect priority while ultra is active. */
    static final float ULTRA_PRIORITY = 15f;
    /** Bloom minimums applied when the effects' tape is off. */
    static final float ULTRA_BLOOM = 3f;
    static final float ULTRA_BLOOM_RADIUS = 1.6f;
    static final float ULTRA_BLOOM_WIDE = 1f;
    static final String NOISE_TEXTURE = "ultra/noise.png";
    /** Toggle, default off. */
    public static boolean ultraEnabled;

    private UltraMode() {}

    /**
     * A missing key reads as false.
     */
    public static void load() { ultraEnabled = config().getBoolean("ultra", false); }

    public static boolean isEnabled() { return ultraEnabled; }

    public static void setEnabled(boolean enabled) {
        ultraEnabled = enabled;
        // Every toggle is persisted at once.
        config().set("ultra", enabled).save();
    }

    private static RimuConfig config() { return Ton618Mod.MOD.properties("ton618.properties"); }

    static void applyUniforms(Uniforms u) {
        // The first component is the on/off flag and the second is the sampling factor.
        u.f4("Ultra", ultraEnabled ? 1f : 0f, ULTRA_SAMPLING, 0f, 0f);
        // The noise texture is only bound while ultra is on.
        if (ultraEnabled) u.texture("UltraNoise", NOISE_TEXTURE);
    }

    /**
     * While ultra is on and a space or world pass is present, raises the effect priority
     * and, where the effects' tape is off, the bloom settings.
     */
    static void boostPasses(List<PostPass> passes, ScreenFx fx) {
        if (!ultraEnabled) return;
        // Only the "ton_space" and "ton_world" programs trigger the boost.
        boolean hdrWorld = passes.stream().anyMatch(pass -> pass.program().equals("ton_space")
                || pass.program().equals("ton_world"));
        if (!hdrWorld) return;
        // Math.max only raises values, so settings already above the minimums stay as they are.
        fx.priority = Math.max(fx.priority, ULTRA_PRIORITY);
        if (fx.tape <= 0f) {
            fx.bloom = Math.max(fx.bloom, ULTRA_BLOOM);
            fx.bloomRadius = Math.max(fx.bloomRadius, ULTRA_BLOOM_RADIUS);
            fx.bloomWide = Math.max(fx.bloomWide, ULTRA_BLOOM_WIDE);
        }
    }
}
