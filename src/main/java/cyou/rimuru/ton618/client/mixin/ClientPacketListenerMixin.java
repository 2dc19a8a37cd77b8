/*
 * Wraps the client's handling of a respawn packet with TonEffect's forced flag. The head injection
 * raises the flag only on the client thread and only when the target dimension is the devoured
 * world, and the return injection always lowers it.
 */
package cyou.rimuru.ton618.client.mixin;

import cyou.rimuru.ton618.client.fx.TonEffect;
import cyou.rimuru.ton618.hole.Ton618Devourer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2724;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sets the forced flag while a respawn into the devoured world is handled on
 * the client thread.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
abstract class ClientPacketListenerMixin {

	@Inject(method = "method_11117", at = @At("HEAD"))
	private void ton618$moveStart(class_2724 packet, CallbackInfo info) {
		// Both conditions must hold; a call off the client thread or into any other dimension
		// leaves the flag untouched.
		if (class_310.method_1551().method_18854()
				&& packet.comp_1728().comp_1554() == Ton618Devourer.DEVOURED_WORLD) {
			TonEffect.setForced(true);
		}
	}

	/** Cleared after every respawn packet. */
	@Inject(method = "method_11117", at = @At("RETURN"))
	private void ton618$moveEnd(class_2724 packet, CallbackInfo info) {
		// Runs on every normal return whatever the dimension, so the flag does not outlive the
		// handler.
		TonEffect.setForced(false);
	}
}
