/*
 * Takes over the HUD draw. At its start it chooses between a cutscene HUD, a film-mode HUD and
 * vanilla; at its end it layers the mod's overlays on top. A cancel at the start stops the end
 * hook from running, so each frame takes exactly one path.
 */
package cyou.rimuru.ton618.client.mixin;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.ton618.client.fx.FilmState;
import cyou.rimuru.ton618.client.fx.HoleEffects;
import cyou.rimuru.ton618.client.fx.HudOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
abstract class GuiMixin {

    /** Replaces the vanilla HUD while a cutscene hides it or film mode is active. */
    @Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
    private void ton618$film(class_332 graphics, float tickDelta, CallbackInfo ci) {
        // In a cutscene the hole effects go under the cutscene HUD, and vanilla is skipped
        // entirely.
        if (CutsceneDirector.hideHud()) {
            HoleEffects.renderBehindHud(graphics, tickDelta);
            CutsceneDirector.renderHud(graphics, tickDelta);
            ci.cancel();
        } else if (FilmState.isActive(class_310.method_1551())) {
            HoleEffects.renderAboveHud(graphics, tickDelta);
            ci.cancel();
        }
    }

    /** Draws the mod's overlays after the vanilla HUD. */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void ton618$hud(class_332 graphics, float tickDelta, CallbackInfo callback) {
        // This hook is reached only when neither branch above cancelled, and the draw order puts
        // the cutscene HUD on top.
        HoleEffects.renderAboveHud(graphics, tickDelta);
        HudOverlay.renderHud(graphics, tickDelta);
        CutsceneDirector.renderHud(graphics, tickDelta);
    }
}
