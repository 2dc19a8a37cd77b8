/*
 * Makes the sound engine report an almost-zero volume for any category that HoleEffects marks as
 * silenced.
 */
package cyou.rimuru.ton618.client.mixin;

import cyou.rimuru.ton618.client.fx.HoleEffects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1140;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns the volume of sound categories that {@link HoleEffects#isSilenced}
 * reports down to a near-silent floor.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
abstract class SoundEngineMixin {

    /**
     * The category may be null and is passed straight to isSilenced.
     */
    @Inject(method = "method_4850", at = @At("HEAD"), cancellable = true)
    private void ton618$hush(@Nullable class_3419 category, CallbackInfoReturnable<Float> ci) {
        if (HoleEffects.isSilenced(category)) {
            // A tiny positive volume, rather than zero, replaces the result, so sounds in the
            // category are not counted as silent by this value.
            ci.setReturnValue(0.0001f);
        }
    }
}
