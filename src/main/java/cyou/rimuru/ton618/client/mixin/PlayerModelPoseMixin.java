/*
 * Runs after the player model applies its own animation for a render state. It reads the
 * CasterPose that AvatarPoseMixin stored there and moves three rotation angles of each of two
 * parts toward the pose's angles by the pose's alpha. A missing pose or an alpha of zero or less
 * leaves the vanilla angles, and an alpha of 1 replaces them.
 */
package cyou.rimuru.ton618.client.mixin;

import cyou.rimuru.ton618.client.fx.CasterPose;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blends the arms of the player model towards the cast pose stored in the
 * render state, weighted by the pose's alpha.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_591.class)
abstract class PlayerModelPoseMixin {

	@Inject(method = "method_62110", at = @At("TAIL"))
	private void ton618$castPose(class_10055 state, CallbackInfo info) {
		CasterPose pose = state.getData(CasterPose.DATA_KEY);
		if (pose == null || pose.alpha() <= 0.0f) {
			return;
		}
		// The double cast lets the mixin reach the part fields declared on class_572 for this
		// model instance.
		class_572 self = (class_572) (Object) this;
		float alpha = pose.alpha();
		// One pose carries angles for both arms: field_3401 is the right arm and field_27433 the left.
		ton618$apply(self.field_3401, pose.rightPitch(), pose.rightYaw(), pose.rightRoll(), alpha);
		ton618$apply(self.field_27433, pose.leftPitch(), pose.leftYaw(), pose.leftRoll(), alpha);
	}

	private static void ton618$apply(class_630 part, float pitch, float yaw, float roll, float alpha) {
		// A NaN first angle skips the part, so the pose can drive one part while leaving the other
		// as vanilla set it.
		if (Float.isNaN(pitch)) {
			return;
		}
		// With alpha 0.25, a current angle of 0 and a target of 2 gives 0.5.
		part.field_3654 = class_3532.method_16439(alpha, part.field_3654, pitch);
		part.field_3675 = class_3532.method_16439(alpha, part.field_3675, yaw);
		part.field_3674 = class_3532.method_16439(alpha, part.field_3674, roll);
	}
}
