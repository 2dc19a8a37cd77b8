/*
 * Builds a cast cutscene as a list of shots, each a lambda that turns the subject's position, the
 * partial tick and the shot's 0..1 progress into a camera pose. Three opening shots cover ticks 0
 * to 58. effect.finite then picks one of two paths: a glide from high above onto the hole and a
 * shot behind the player, or a held overhead view, a rear seat aimed along
 * Ton618Devourer.DIRECTION and an orbit. Each shot starts where the previous one ends, and both
 * paths wrap the list in the same Cutscene setup.
 */
package cyou.rimuru.ton618.client.cinematic;

import cyou.rimuru.rimulib.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.client.cinematic.Shot;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.ton618.client.fx.TonEffect;
import cyou.rimuru.ton618.hole.Ton618Devourer;
import cyou.rimuru.ton618.hole.Ton618Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Builds the camera shots of the TON 618 cast cutscene.
 */
public final class CasterCutscenes {
    private CasterCutscenes() {
    }

    /**
     * Unclamped linear mix: f 0.5 between 1.35 and 1.20 gives 1.275, and an f outside 0..1
     * extrapolates.
     */
    private static double lerp(float f, double a, double b) {
        return a + (b - a) * f;
    }

    /** The horizontal, normalized part of the hole's direction. */
    private static class_243 flatDirection() {
        class_243 d = Ton618Devourer.DIRECTION;
        return new class_243(d.field_1352, 0.0D, d.field_1350).method_1029();
    }

    public static Cutscene build(Subject subject, TonEffect effect) {
        Ton618Skill skill = Ton618Skill.TON_618;

        List<Shot> shots = new ArrayList<>();

        shots.add(Shot.cut(0, 10, (s, partial, frac) -> {
            class_243 feet = s.feet(partial);
            class_243 look = s.frame(feet, 0.36, 1.38, 0.62);
            // The offsets ease from (1.35, 1.70, 2.10) to (1.20, 1.60, 1.85), so the camera closes
            // in a little on a fixed look point over ten ticks.
            return new CameraPose(s.frame(feet,
                lerp(frac, 1.35, 1.20), lerp(frac, 1.70, 1.60), lerp(frac, 2.10, 1.85)), look, 40, 0);
        }));
        shots.add(Shot.cut(10, 24, (s, partial, frac) -> {
            class_243 eye = s.eye(partial);
            // Squaring frac makes the rise and pull-back start slowly: at frac 0.5 the third
            // offset is 1.10 + 6.40 × 0.25 = 2.70 instead of 4.30, while the first offset still
            // moves linearly.
            float f2 = frac * frac;
            class_243 at = s.frame(eye, lerp(frac, 0.15, 0.60), lerp(f2, 0.05, 2.60), lerp(f2, 1.10, 7.50));
            return new CameraPose(at, eye.method_1031(0.0, lerp(frac, 0.0, -0.4), 0.0), (float) lerp(frac, 44, 62), 0);
        }));
        // The rising sweep: the camera climbs high above the player.
        int approachTick = 58;  // where the following shots take over
        shots.add(Shot.sweep(24, approachTick, 3, (s, partial, frac) -> {
            class_243 root = s.feet(partial);
            double dist = 8.0 + 640.0 * frac * frac * frac;  // cubic climb
            // Height and forward lead both come from dist: frac 0.5 gives dist 88 and a lead of
            // 2.96, and frac 1 gives 648 and 14.16.
            class_243 seat = root.method_1019(s.forward().method_1021(1.20 + dist * 0.02)).method_1031(0.0, dist, 0.0);
            // The aim drifts sideways by sin(2·frac)·0.01·dist, about 5.9 blocks at the top of the
            // climb, while roll grows to 28.
            class_243 at = root.method_1019(s.right().method_1021(Math.sin(frac * 2.0) * 0.01 * dist));
            return new CameraPose(seat, at, (float) lerp(frac, 70, 62), (float) lerp(frac, 0, 28));
        }));
        // Only finite effects get the approach glide, and this branch returns early; every other
        // effect falls through to the overhead, rear and orbit shots below.
        if (effect.finite) {
            // Glide down from high above onto the approach seat, then a shot behind the player.
            addApproachShots(effect, shots, approachTick);
            return new Cutscene(subject, skill.displayName, skill.shortName,
                skill.colorRgb, 0, shots)
                .hardCut().fullFrame().priority(2);
        }
        shots.add(Shot.cut(approachTick, 414, (s, partial, frac) -> {
            class_243 seat = s.feet(partial).method_1031(0.0, 660.0, 0.0);
            return new CameraPose(seat, seat.method_1019(s.forward().method_1021(10.0)).method_1031(0.0, 30.0, 0.0), 70, 0);
        }));
        // A 3/4 rear seat behind the player, looking along the hole's direction.
        shots.add(Shot.cut(414, 476, (s, partial, frac) -> {
            class_243 root = s.feet(partial);
            class_243 inward = flatDirection();
            class_243 flat = new class_243(-inward.field_1350, 0.0D, inward.field_1352);  // level, perpendicular to inward
            double back = lerp(frac, 2.90, 2.40);
            double side = lerp(frac, 0.90, 0.70);
            // The seat sits back blocks opposite inward and side blocks along flat, and rises from
            // 0.55 to 0.80 as it closes in.
            class_243 seat = root.method_1019(inward.method_1021(-back)).method_1019(flat.method_1021(side))
                .method_1031(0.0, lerp(frac, 0.55, 0.80), 0.0);
            class_243 at = root.method_1031(0.0, 1.50, 0.0).method_1019(Ton618Devourer.DIRECTION.method_1021(40.0));
            return new CameraPose(seat, at, (float) lerp(frac, 64, 58),
                (float) lerp(frac, -3, 0));   // rolls level
        }));
        // Orbits from 20° to 62° around the player while pushing in.
        shots.add(Shot.sweep(476, 530, 12, (s, partial, frac) -> {
            class_243 root = s.feet(partial);
            class_243 inward = flatDirection();
            class_243 flat = new class_243(-inward.field_1350, 0.0D, inward.field_1352);
            double ang = Math.toRadians(lerp(frac, 20, 62));
            double radius = lerp(frac, 3.40, 1.60);
            // The offset is radius times (−cos·inward + sin·flat): at frac 0 (20°, radius 3.40)
            // the seat is 3.20 behind and 1.16 aside, and at frac 1 (62°, radius 1.60) it is 0.75
            // behind and 1.41 aside.
            class_243 offset = inward.method_1021(-Math.cos(ang))
                .method_1019(flat.method_1021(Math.sin(ang))).method_1021(radius);
            class_243 seat = root.method_1019(offset).method_1031(0.0, lerp(frac, 1.20, 1.90), 0.0);
            class_243 at = root.method_1031(0.0, 1.60, 0.0).method_1019(Ton618Devourer.DIRECTION.method_1021(60.0));
            return new CameraPose(seat, at, (float) lerp(frac, 60, 70), 0);
        }));
        return new Cutscene(subject, skill.displayName, skill.shortName,
            skill.colorRgb, 0, shots)
            .hardCut().fullFrame().priority(2);
    }

    private static void addApproachShots(TonEffect effect, List<Shot> shots, int approachTick) {
        class_243 entryCenter = effect.getCenter();
        class_243 holeCenter = effect.offsetCenter;
        double heightFromEntry = holeCenter.field_1351 - entryCenter.field_1351;
        class_243 fromEntry = new class_243(effect.getPivot().field_1352 - entryCenter.field_1352,
            0.0D, effect.getPivot().field_1350 - entryCenter.field_1350);
        // A horizontal gap that measures under 1 falls back to the fixed direction (0, 0, 1), so a
        // near-zero vector is never normalized.
        class_243 outward = fromEntry.method_1027() < 1.0D
            ? new class_243(0.0D, 0.0D, 1.0D) : fromEntry.method_1029();
        // The start distance scales with the radius, kept within 24..220: radius 100 gives 55,
        // radius 20 gives 24 and radius 1000 gives 220.
        double distance = class_3532.method_15350(0.55D * effect.radius, 24.0D, 220.0D);
        class_243 startSeat = entryCenter.method_1019(outward.method_1021(distance))
            .method_1031(0.0D, (0.40D * distance) + heightFromEntry, 0.0D);
        class_243 endSeat = entryCenter.method_1019(outward.method_1021(40.0D)).method_1031(0.0D, 650.0D, 0.0D);
        shots.add(Shot.cut(approachTick, 434, (s, partial, frac) -> {
            // Timing comes from the effect's own clock, not frac: effect time 330 to 366 maps to
            // 0..1 before the square root, so time 339 gives 0.25 and then 0.5.
            float walked = (float) Math.pow(class_3532.method_15363((effect.getTimeAt(partial) - 330.0F) / 36.0F, 0.0F, 1.0F), 0.5D);
            walked = walked * walked * (3.0F - 2.0F * walked);  // smoothstep
            // walked 0 holds the camera at endSeat, 650 up, and walked 1 lands on startSeat;
            // smoothstep leaves 0.5 at 0.5, the midpoint.
            class_243 seat = endSeat.method_35590(startSeat, walked);
            return new CameraPose(seat, holeCenter, (float) lerp(walked, 70, 68), 0);
        }));
        shots.add(Shot.cut(434, 470, (s, partial, frac) -> {
            class_243 player = s.feet(partial);
            class_243 toHole = new class_243(holeCenter.field_1352 - player.field_1352, 0.0D,
                holeCenter.field_1350 - player.field_1350);
            // When the player stands almost on the hole's centre horizontally, the view direction
            // falls back to the reverse of outward.
            class_243 inward = toHole.method_1027() < 1.0D
                ? outward.method_1021(-1.0D) : toHole.method_1029();
            class_243 flat = new class_243(-inward.field_1350, 0.0D, inward.field_1352);
            // The seat is 2.80 behind, 0.80 aside and 1.70 up, and the aim point is 30 along
            // inward from 1.20 above the feet.
            class_243 seat = player.method_1019(inward.method_1021(-2.80D)).method_1019(flat.method_1021(0.80D))
                .method_1031(0.0D, 1.70D, 0.0D);
            return new CameraPose(seat, player.method_1031(0.0D, 1.20D, 0.0D).method_1019(inward.method_1021(30.0D)), 64, 0);
        }));
    }
}
