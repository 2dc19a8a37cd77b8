/*
 * Builds the TON 618 camera cutscene as an ordered list of shots. Each shot is a lambda that turns
 * the subject, a partial tick p and a factor r into a camera pose: eye, focus point, field of view
 * and roll. The three opening beats are shared. The fx's bounded flag then picks one of two
 * endings: the two approach shots, which return early, or the jet shots followed by the final
 * circling sweep. Jet framing reads the pull direction on every frame. The approach shots capture
 * their positions from the fx once, when the cutscene is built.
 */
package cyou.rimuru.ton618.client.cinematic;

import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.client.cinematic.Shot;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.ton618.client.fx.Ton618Fx;
import cyou.rimuru.ton618.hole.BlackHole;
import cyou.rimuru.ton618.hole.DevouredWorld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** The TON 618 cast as a {@link Cutscene}: two close shots on the subject, a rising sweep, then
 *  either the bounded approach shots or the jet shots ending in a circling sweep. */
public final class TonCutscenes {

    private TonCutscenes() {}

    /**
     * Blends linearly from a at p = 0 to b at p = 1, so lerp(0.5, 1.35, 1.20) gives 1.275. Nothing
     * clamps p, so values outside 0..1 extrapolate.
     */
    private static double lerp(float p, double a, double b) {
        return a + (b - a) * p;
    }

    /** Horizontal unit vector of the pull direction. */
    private static Vec3 horizontalDirection() {
        Vec3 dir = DevouredWorld.pullDirection;
        return new Vec3(dir.x, 0.0, dir.z).normalize();
    }

    public static Cutscene buildCutscene(Subject subject, Ton618Fx fx) {
        BlackHole hole = BlackHole.TON_618;
        List<Shot> shots = new ArrayList<>();

        // Beat 1 (0-10): close framing on the subject, drifting slightly in.
        shots.add(Shot.cut(0, 10, (target, p, r) -> {
            Vec3 point = target.feet(p);
            Vec3 focus = target.frame(point, 0.36, 1.38, 0.62);
            return new CameraPose(target.frame(point, lerp(r, 1.35, 1.20), lerp(r, 1.70, 1.60),
                    lerp(r, 2.10, 1.85)), focus, 40.0f, 0.0f);
        }));

        // Beat 2 (10-24): pull back and up from the eye with an eased rise, widening the field of view.
        shots.add(Shot.cut(10, 24, (target, p, r) -> {
            Vec3 point = target.eye(p);
            // Squaring r makes the pull-back start slowly. At r = 0.5, eased is 0.25, so the third
            // offset is 1.10 + 6.40 * 0.25 = 2.70 rather than the halfway value of 4.30.
            float eased = r * r;
            Vec3 eye = target.frame(point, lerp(r, 0.15, 0.60), lerp(eased, 0.05, 2.60),
                    lerp(eased, 1.10, 7.50));
            Vec3 focus = point.add(0.0, lerp(r, 0.0, -0.40), 0.0);
            return new CameraPose(eye, focus, (float) lerp(r, 44.0, 62.0), 0.0f);
        }));

        // Beat 3 (24-58): cubic rise high above the subject, rolling up to 28 degrees.
        int impact = 58;
        shots.add(Shot.sweep(24, impact, 3, (target, p, r) -> {
            Vec3 point = target.feet(p);
            // Cubic growth keeps the camera low for most of the beat: rise is 8 at r = 0, 88 at r
            // = 0.5 and 648 at r = 1, where the forward set-back reaches 1.2 + 648 * 0.020 =
            // 14.16.
            double rise = 8.0 + 640.0 * r * r * r;
            Vec3 camera = point.add(target.forward().scale(1.2 + rise * 0.020))
                    .add(0.0, rise, 0.0);
            Vec3 focus = point.add(target.right().scale(Math.sin(r * 2.0) * 0.010 * rise));
            return new CameraPose(camera, focus, (float) lerp(r, 70.0, 62.0),
                    (float) lerp(r, 0.0, 28.0));
        }));

        // Both branches build the same Cutscene. This one returns before the final sweep is
        // appended, so the circling sweep plays only in jet mode.
        if (fx.bounded) {
            // Bounded mode ends with the approach shots.
            addApproachShots(fx, shots, impact);
            return new Cutscene(subject, hole.positiveAccent, hole.animationDuration,
                    hole.gestureDuration, 0, shots).hardCut().fullFrame().priority(2);
        } else {
            // Jet mode: hold high above the subject, then frame the subject against the pull direction.
            shots.add(Shot.cut(impact, 414, (target, p, r) -> {
                Vec3 eye = target.feet(p).add(0.0, 660.0, 0.0);
                return new CameraPose(eye, eye.add(target.forward().scale(10.0)).add(0.0, 30.0, 0.0),
                        70.0f, 0.0f);
            }));
            shots.add(Shot.cut(414, 476, (target, p, r) -> {
                Vec3 point = target.feet(p);
                Vec3 dir = horizontalDirection();
                // Turns the flat direction 90 degrees in the horizontal plane, taking (x, z) to
                // (-z, x), to get a sideways vector.
                Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
                Vec3 eye = point.add(dir.scale(-lerp(r, 2.90, 2.40))).add(side.scale(lerp(r, 0.90, 0.70)))
                        .add(0.0, lerp(r, 0.55, 0.80), 0.0);
                Vec3 focus = point.add(0.0, 1.5, 0.0)
                        .add(DevouredWorld.pullDirection.scale(40.0));
                return new CameraPose(eye, focus, (float) lerp(r, 64.0, 58.0),
                        (float) lerp(r, -3.0, 0.0));
            }));
        }

        // Final jet shot (476-530): arc around the subject while closing in, looking along the pull direction.
        shots.add(Shot.sweep(476, 530, 12, (target, p, r) -> {
            Vec3 point = target.feet(p);
            Vec3 dir = horizontalDirection();
            Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
            // Across the shot the camera swings from 20 to 62 degrees off the line behind the
            // subject while closing from 3.40 to 1.60 blocks. At r = 0 the offset is about -3.19
            // along the direction and 1.16 to the side; at r = 1 it is about -0.75 and 1.41.
            double angle = Math.toRadians(lerp(r, 20.0, 62.0));
            double distance = lerp(r, 3.40, 1.60);
            Vec3 eye = point.add(dir.scale(-Math.cos(angle)).add(side.scale(Math.sin(angle)))
                    .scale(distance)).add(0.0, lerp(r, 1.20, 1.90), 0.0);
            Vec3 focus = point.add(0.0, 1.6, 0.0).add(DevouredWorld.pullDirection.scale(60.0));
            return new CameraPose(eye, focus, (float) lerp(r, 60.0, 70.0), 0.0f);
        }));

        return new Cutscene(subject, hole.positiveAccent, hole.animationDuration,
                hole.gestureDuration, 0, shots).hardCut().fullFrame().priority(2);
    }

    /** The bounded-mode shots: a descent from high above the emission point toward a set-back
     *  approach position, then a settle beside the subject facing the shell. */
    private static void addApproachShots(Ton618Fx fx, List<Shot> shots, int impact) {
        // Every position here is read from fx once, when the shots are built, and the lambdas
        // capture it. Only progressAt is sampled per frame.
        Vec3 emission = fx.getCenter();
        Vec3 shell = fx.liftedCenter;
        // Adding drop to the approach height places the approach 0.40 * setback above the shell's
        // height rather than above the emission point.
        double drop = shell.y - emission.y;
        Vec3 flat = new Vec3(fx.getOrigin().x - emission.x, 0.0, fx.getOrigin().z - emission.z);
        // Under one block apart, the corridor falls back to +Z, so normalising never sees a
        // near-zero vector.
        Vec3 corridor = flat.lengthSqr() < 1.0 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
        // Scales the set-back with distance but holds it between 24 and 220: distance 100 gives
        // 55, 20 gives 24 and 500 gives 220.
        double setback = Mth.clamp(0.55 * fx.devourRadius, 24.0, 220.0);
        Vec3 approach = emission.add(corridor.scale(setback)).add(0.0, 0.40 * setback + drop, 0.0);
        Vec3 wide = emission.add(corridor.scale(40.0)).add(0.0, 650.0, 0.0);

        // impact-434: descend from the wide position to the approach position once progress passes 330.
        shots.add(Shot.cut(impact, 434, (target, p, r) -> {
            // The descent starts once progress reaches 330 and completes by 366. The square root
            // front-loads it, and the next line's smoothstep eases both ends. At progress 334.5
            // the ratio 0.125 becomes about 0.354, then 0.287 after smoothing.
            float s = (float) Math.pow(Mth.clamp((fx.progressAt(p) - 330.0f) / 36.0f, 0.0f, 1.0f), 0.5);
            s = s * s * (3.0f - 2.0f * s);
            Vec3 eye = wide.lerp(approach, s);
            return new CameraPose(eye, shell, (float) lerp(s, 70.0, 68.0), 0.0f);
        }));
        // 434-470: over the subject's shoulder, looking toward the shell.
        shots.add(Shot.cut(434, 470, (target, p, r) -> {
            Vec3 point = target.feet(p);
            Vec3 toShell = new Vec3(shell.x - point.x, 0.0, shell.z - point.z);
            // When the subject is within one block of the shell horizontally, the shot looks back
            // along the reversed corridor instead.
            Vec3 sight = toShell.lengthSqr() < 1.0 ? corridor.scale(-1.0) : toShell.normalize();
            Vec3 side = new Vec3(-sight.z, 0.0, sight.x);
            Vec3 eye = point.add(sight.scale(-2.80)).add(side.scale(0.80)).add(0.0, 1.70, 0.0);
            return new CameraPose(eye, point.add(0.0, 1.2, 0.0).add(sight.scale(30.0)), 64.0f, 0.0f);
        }));
    }
}
