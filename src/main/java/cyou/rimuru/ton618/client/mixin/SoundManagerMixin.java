/*
 * Replaces the sound manager's handling of this call while TonEffect reports a forced ambience:
 * every other playing sound is stopped through the shadowed engine, and vanilla handling is
 * cancelled. When no sound is forced, vanilla runs unchanged.
 */
package cyou.rimuru.ton618.client.mixin;

import cyou.rimuru.ton618.client.fx.TonEffect;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1144.class)
abstract class SoundManagerMixin {

	@Shadow
	@Final
	private class_1140 field_5590;

	/**
	 * While a forced sound is set, stops every other playing sound and skips
	 * the vanilla handling.
	 */
	@Inject(method = "method_4881", at = @At("HEAD"), cancellable = true)
	private void ton618$keepTrack(CallbackInfo info) {
		class_1113 forced = TonEffect.getForcedAmbience();
		if (forced != null) {
			// Iterates a snapshot, so the loop does not depend on changes that method_19753 may
			// make to the live map.
			for (class_1113 sound : List.copyOf(((SoundEngineAccess) field_5590).ton618$channels().keySet())) {
				// Compares by identity, so only the exact forced instance survives, not one that
				// is merely equal.
				if (sound != forced) {
					field_5590.method_19753(sound);
				}
			}
			info.cancel();
		}
	}
}
