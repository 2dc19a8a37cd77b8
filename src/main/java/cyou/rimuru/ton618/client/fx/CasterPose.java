/*
 * Carries a caster's position, optional orientation and opacity as render-state data stored under
 * DATA_KEY.
 */
package cyou.rimuru.ton618.client.fx;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/**
 * A caster's pose carried as render state data: position, optional yaw, pitch and roll
 * (NaN when unset) and alpha.
 */
public record CasterPose(float x, float y, float z, float yaw, float pitch, float roll, float alpha) {

    public static final RenderStateDataKey<CasterPose> DATA_KEY =
        RenderStateDataKey.create(() -> "ton618:caster_pose");

    /** Marks yaw, pitch or roll as not set. */
    public static final float UNSET = Float.NaN;

    /**
     * Returns a copy with only alpha replaced.
     */
    public CasterPose withAlpha(float alpha) {
        return new CasterPose(this.x, this.y, this.z, this.yaw, this.pitch, this.roll, alpha);
    }

    /** Position only: yaw, pitch and roll unset, fully opaque. */
    public static CasterPose of(float x, float y, float z) {
        // Unset angles are NaN, which never equals itself, so readers must test them with
        // Float.isNaN rather than ==.
        return new CasterPose(x, y, z, UNSET, UNSET, UNSET, 1.0F);
    }
}
