// Replacement of the author's library (rimulib): CameraPose, one camera placement of a cutscene, written from its callers.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_243;

/** Where the camera is, the point it looks at, its field of view and its roll (degrees). */
public record CameraPose(class_243 eye, class_243 lookAt, float fov, float roll) {
}
