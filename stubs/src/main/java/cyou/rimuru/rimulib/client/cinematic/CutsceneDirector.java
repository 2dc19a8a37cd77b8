// Replacement of the author's library (rimulib): CutsceneDirector, the cutscene clock and settings, written from its callers.
package cyou.rimuru.rimulib.client.cinematic;

import cyou.rimuru.rimulib.RimuConfig;
import cyou.rimuru.rimulib.Rimulib;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_638;

/**
 * Plays one cutscene at a time on the client world's clock: it starts at the world time of {@link #play} and lasts
 * until its last shot ends. While it plays, each frame's camera is put on its current shot, and the HUD is hidden and
 * its title is drawn.
 * Two player settings live in {@code rimulib.properties}: {@code films} (play my own cast's cutscene) and
 * {@code everyone} (ask the server to show my cutscene to everyone around).
 */
public final class CutsceneDirector {
    private static boolean films = true;
    private static boolean everyone;
    private static Cutscene playing;
    private static long start;

    static {
        // Registered when the client first loads the settings, ahead of the mods' world hooks, so they see the shot.
        WorldRenderEvents.LAST.register(context -> film(context.camera(), context.tickCounter().method_60637(true)));
    }

    private CutsceneDirector() {
    }

    /** Reads the settings from the library's properties file; missing values keep their defaults. */
    public static void load() {
        films = config().getBoolean("films", true);
        everyone = config().getBoolean("everyone", false);
    }

    /** Whether a cast of one's own plays its cutscene. */
    public static boolean automatic() {
        return films;
    }

    /** Whether one's cutscene is shown to everyone around. */
    public static boolean everyone() {
        return everyone;
    }

    /** Sets and saves the {@code films} setting (for the menu). */
    public static void setAutomatic(boolean value) {
        films = value;
        config().set("films", value).save();
    }

    /** Sets and saves the {@code everyone} setting (for the menu). */
    public static void setEveryone(boolean value) {
        everyone = value;
        config().set("everyone", value).save();
    }

    /** Starts the cutscene now, unless one of higher priority is playing. */
    public static void play(Cutscene cutscene) {
        Cutscene current = current();
        if (current != null && current.priority() > cutscene.priority()) return;
        playing = cutscene;
        start = now();
    }

    /** Stops the cutscene. */
    public static void clear() {
        playing = null;
    }

    public static boolean active() {
        return current() != null;
    }

    /** The HUD is hidden while a cutscene plays. */
    public static boolean hideHud() {
        return active();
    }

    /** 1 while a cutscene of this subject plays, else 0. */
    public static float weight(Subject subject) {
        Cutscene current = current();
        return current != null && current.subject() == subject ? 1.0F : 0.0F;
    }

    /** Ticks since the subject's cutscene started, or NaN when none of its cutscenes plays. */
    public static float time(Subject subject, float partialTick) {
        return weight(subject) > 0.0F ? (now() - start) + partialTick : Float.NaN;
    }

    /** Letterbox bars (unless full frame), then the title and subtitle low on the screen. */
    public static void renderHud(class_332 graphics, float partialTick) {
        Cutscene current = current();
        if (current == null) return;
        int width = graphics.method_51421();
        int height = graphics.method_51443();
        if (!current.isFullFrame()) {
            int bar = height / 10;
            graphics.method_25294(0, 0, width, bar, 0xFF000000);
            graphics.method_25294(0, height - bar, width, height, 0xFF000000);
        }
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_25300(font, current.title(), width / 2, height - 48, 0xFF000000 | current.color());
        graphics.method_25300(font, current.subtitle(), width / 2, height - 36, 0xFFE0E0E0);
    }

    /** Puts the camera on the playing cutscene's shot; with none, it stays where the frame put it. */
    private static void film(class_4184 camera, float partialTick) {
        Cutscene current = current();
        if (current != null) current.film(camera, (now() - start) + partialTick, partialTick);
    }

    /** The playing cutscene, or null; one that has ended, or that has no world to run on, is dropped. */
    private static Cutscene current() {
        if (playing != null && (world() == null || now() - start >= playing.length())) playing = null;
        return playing;
    }

    private static class_638 world() {
        class_310 client = class_310.method_1551();
        return client == null ? null : client.field_1687;
    }

    private static long now() {
        class_638 world = world();
        return world == null ? 0L : world.method_75260();
    }

    private static RimuConfig config() {
        return Rimulib.register("rimulib", CutsceneDirector.class).properties("rimulib.properties");
    }
}
