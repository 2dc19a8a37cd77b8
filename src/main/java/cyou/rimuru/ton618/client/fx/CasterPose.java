/*
 * Carries a caster's arm angles, the left arm's optional, and opacity as render-state data stored
 * under DATA_KEY.
 */
package cyou.rimuru.ton618.client.fx;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/**
 * A caster's pose carried as render state data: the right arm's pitch, yaw and roll, the left
 * arm's (NaN when unset) and alpha.
 */
public record CasterPose(float rightPitch, float rightYaw, float rightRoll, float leftPitch, float leftYaw,
                         float leftRoll, float alpha) {

    public static final RenderStateDataKey<CasterPose> DATA_KEY =
        RenderStateDataKey.create(() -> "ton618:caster_pose");

    /** Marks a left arm angle as not set. */
    public static final float UNSET = Float.NaN;

    /**
     * Returns a copy with only alpha replaced.
     */
    public CasterPose withAlpha(float alpha) {
        return new CasterPose(this.rightPitch, this.rightYaw, this.rightRoll, this.leftPitch, this.leftYaw,
                this.leftRoll, alpha);
    }

    /** Right arm only: the left arm unset, fully opaque. */
    public static CasterPose of(float rightPitch, float rightYaw, float rightRoll) {
        // Unset angles are NaN, which never equals itself, so readers must test them with
        // Float.isNaN rather than ==.
        return new CasterPose(rightPitch, rightYaw, rightRoll, UNSET, UNSET, UNSET, 1.0F);
    }
}
