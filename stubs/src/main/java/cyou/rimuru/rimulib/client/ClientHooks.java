// Replacement of the author's library (rimulib): ClientHooks, per-frame camera and hand hooks, written from its callers.
package cyou.rimuru.rimulib.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_310;
import net.minecraft.class_4587;

/** Hooks a mod puts on the view: a camera shake applied to the frame's pose, and a test that hides the hand. */
public final class ClientHooks {
    /** Moves the view pose of one frame (e.g. rotates it for a camera shake). */
    @FunctionalInterface
    public interface Shake {
        void apply(class_4587 pose, float partialTick);
    }

    private static final List<Shake> SHAKES = new ArrayList<>();

    private ClientHooks() {
    }

    /** Applies {@code hook} to the frame's matrix stack once per rendered frame. */
    public static void shake(Shake hook) {
        if (SHAKES.isEmpty()) {
            WorldRenderEvents.LAST.register(context -> {
                float partialTick = context.tickCounter().method_60637(true);
                for (Shake shake : SHAKES) shake.apply(context.matrixStack(), partialTick);
            });
        }
        SHAKES.add(hook);
    }

    /** The first-person hand is hidden while any of these tests holds: the frame draws no held item then. */
    public static void hideHand(BooleanSupplier hidden) {
        class_310.method_1551().hideHand(hidden);
    }
}
