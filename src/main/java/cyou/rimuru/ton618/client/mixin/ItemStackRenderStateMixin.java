/*
 * Before each item render state is submitted, its display context is copied into a static field of
 * the held hole renderer, so that renderer can tell which context the item is being drawn in.
 */
package cyou.rimuru.ton618.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.ton618.client.item.HeldHoleRenderer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the display context of each submitted item render state to the held hole renderer.
 */
@Mixin(ItemStackRenderState.class)
abstract class ItemStackRenderStateMixin {

    /**
     * Shadow of the target's own display context field, read at the start of each submit.
     */
    @Shadow ItemDisplayContext displayContext;

    @Inject(method = "submit", at = @At("HEAD"))
    private void ton618$context(
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            int lightCoords,
            int overlayCoords,
            int outlineColors,
            CallbackInfo info) {
        // The static field is overwritten on every submit, so it holds the context of the most
        // recent one.
        HeldHoleRenderer.displayContext = displayContext;
    }
}
