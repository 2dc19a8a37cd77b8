/*
 * Groups the client, partial tick and camera position handed to effect rendering.
 */
package cyou.rimuru.ton618.client.fx;

import net.minecraft.class_243;
import net.minecraft.class_310;

public record RenderContext(class_310 client, float partialTick, class_243 cameraPos) {
}
