// Replacement of the author's library (rimulib): PostFx, a mod's per-frame world and HUD hooks, written from its callers.
package cyou.rimuru.rimulib.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_332;
import net.minecraft.class_4184;

/** Hooks a mod's post-processing into each frame. */
public final class PostFx {
    /** Runs once per rendered frame, after the world, with the frame's camera. */
    @FunctionalInterface
    public interface World {
        void render(class_4184 camera, float partialTick);
    }

    /** Draws the mod's part of the HUD. */
    @FunctionalInterface
    public interface Hud {
        void render(class_332 graphics, float partialTick);
    }

    private PostFx() {
    }

    /**
     * Calls {@code world} every frame. {@code hud} is not called here: the library's own HUD pass is not part of this
     * replacement, and the mods draw their HUD themselves.
     */
    public static void register(String modId, World world, Hud hud) {
        WorldRenderEvents.LAST.register(context ->
                world.render(context.camera(), context.tickCounter().method_60637(true)));
    }
}
