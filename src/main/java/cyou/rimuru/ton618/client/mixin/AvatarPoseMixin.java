/*
 * Hooks the end of a player renderer's render-state extraction, so each state carries the cast
 * pose that EffectManager returns for that entity's id at the current partial tick, for
 * PlayerModelPoseMixin to read back.
 */
package cyou.rimuru.ton618.client.mixin;

import cyou.rimuru.ton618.client.fx.CasterPose;
import cyou.rimuru.ton618.client.fx.EffectManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
abstract class AvatarPoseMixin {

	/** Stores the cast pose for the rendered entity in its render state. */
	@Inject(method = "method_62604", at = @At("TAIL"))
	private void ton618$castPose(class_11890 entity, class_10055 state, float partialTick,
			CallbackInfo info) {
		// Set on every extraction, so a value from an earlier frame is always overwritten by the
		// current lookup.
		state.setData(CasterPose.DATA_KEY, EffectManager.findPose(entity.method_5628(), partialTick));
	}
}
