/*
 * Both injections cancel vanilla drawing whenever TonEffect.getLoadingScreenFill() is non-zero. The
 * background hook first fills the whole screen using that value as the colour, and the text hook
 * just skips the screen's own rendering.
 */
package cyou.rimuru.ton618.client.mixin;

import cyou.rimuru.ton618.client.fx.TonEffect;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_3928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the sink overlay colour is set, fills the loading screen with it and
 * skips the vanilla background and text.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_3928.class)
abstract class LevelLoadingScreenMixin {

	@Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
	private void ton618$maskBackground(class_332 graphics, int mouseX, int mouseY, float timePassed,
			CallbackInfo info) {
		// Zero means no overlay; any other value is both the switch and the fill colour.
		int fillColor = TonEffect.getLoadingScreenFill();
		if (fillColor != 0) {
			graphics.method_25294(0, 0, graphics.method_51421(), graphics.method_51443(), fillColor);
			info.cancel();
		}
	}

	@Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
	private void ton618$maskText(class_332 graphics, int mouseX, int mouseY, float timePassed,
			CallbackInfo info) {
		if (TonEffect.getLoadingScreenFill() != 0) {
			// Reads the offset again rather than sharing state with the background hook, so each
			// hook decides independently.
			info.cancel();
		}
	}
}
