/*
 * Pushes entities away from the hole in waves driven by the spell's tick. At TRIGGER_TICK a
 * one-off tip-over push runs. At each Impact's trigger, strike queues every entity in range with
 * the tick the expanding ring reaches it. Each later tick launches due entries outward, scaled by
 * closeness. A strength of zero means no hole: only the tip-over push runs, across every dimension
 * except the devoured one.
 */
package cyou.rimuru.ton618.hole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1530;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_6025;
import net.minecraft.class_6335;
import net.minecraft.class_8113;
import net.minecraft.class_8150;

public final class Shockwave {
    public static final int TRIGGER_TICK = 272;

    /**
     * A ring's radius is baseRadius + radiusPerStrength × strength, and the ring crosses it in
     * duration ticks. At strength 200, TOUCHDOWN spans 348 blocks over 30 ticks, so an entity 174
     * away is struck at tick 345. BLAST triggers at 434.
     */
    public enum Impact {
        TOUCHDOWN(Singularity.TOUCHDOWN_TICK, 30, 1.5, 48, 0.5, 0.9, 0.3, 0.2, 0.3f),
        BLAST(Singularity.RELEASE_TICK + 6, 44, 2.5, 64, 0.8, 1.6, 0.45, 0.3, 1.0f);

        public final int triggerTick;
        public final int duration;
        private final double radiusPerStrength;
        private final double baseRadius;
        private final double pushBase;
        private final double pushPerStrength;
        private final double liftBase;
        private final double liftPerStrength;
        public final float volume;

        Impact(int triggerTick, int duration, double radiusPerStrength, double baseRadius,
               double pushBase, double pushPerStrength, double liftBase, double liftPerStrength,
               float volume) {
            this.triggerTick = triggerTick;
            this.duration = duration;
            this.radiusPerStrength = radiusPerStrength;
            this.baseRadius = baseRadius;
            this.pushBase = pushBase;
            this.pushPerStrength = pushPerStrength;
            this.liftBase = liftBase;
            this.liftPerStrength = liftPerStrength;
            this.volume = volume;
        }

        public double radiusAt(double strength) {
            return strength * radiusPerStrength + baseRadius;
        }

        /** The radius the wave's edge has reached at {@code tick}. */
        public double edgeRadiusAt(double tick, double strength) {
            return radiusAt(strength) * class_3532.method_15350((tick - triggerTick) / duration, 0.0, 1.0);
        }

        /** Inverse: the tick when the edge reaches {@code dist}. */
        public double tickAt(double dist, double strength) {
            // The result is fractional; strike rounds it to a whole tick with method_15384.
            return triggerTick + dist / radiusAt(strength) * duration;
        }

        /**
         * Returns the first impact whose window holds the tick, or null. The windows 330–359 and
         * 434–477 never overlap.
         */
        public static Impact forTick(double tick) {
            for (Impact impact : values()) {
                if (tick >= impact.triggerTick && tick < impact.triggerTick + impact.duration) {
                    return impact;
                }
            }
            return null;
        }
    }

    private static final double TIP_OVER_SPEED = 0.85;

    /** Push factor: full up to {@code strength}, fading to zero over the next 4 × strength + 64 blocks. */
    public static double falloff(double distance, double strength) {
        // At strength 200 the factor is 1 up to 200, 0.731 at 432, and 0 from 1064 on. The range
        // of 5 × strength + 64 in pushOutward is exactly that zero point.
        return class_3532.method_15350(1.0 - (distance - strength) / (4.0 * strength + 64.0), 0.0, 1.0);
    }

    private final class_3218 world;
    private final class_243 center;
    private final double strength;
    private final List<PendingImpact> pending = new ArrayList<>();

    public Shockwave(class_3218 world, class_243 center, double strength) {
        this.world = world;
        this.center = center;
        this.strength = strength;
    }

    void tick(int tick, class_3222 player) {
        if (tick == TRIGGER_TICK) {
            pushOutward(player);
        }
        // The tip-over push above runs even without a hole; impacts and the queue only exist when
        // there is one.
        if (strength <= 0) {
            return;
        }
        for (Impact impact : Impact.values()) {
            if (tick == impact.triggerTick) {
                strike(impact, player);
            }
        }
        // Entries whose entity was removed or changed world are dropped. Others wait until due,
        // then launch only if still pushable, and are removed either way.
        pending.removeIf(pi -> {
            if (pi.entity.method_31481() || pi.entity.method_73183() != world) {
                return true;
            }
            if (tick < pi.tick) {
                return false;
            }
            if (isPushable(pi.entity, player)) {
                class_243 out = new class_243(pi.entity.method_23317() - center.field_1352, 0.0,
                        pi.entity.method_23321() - center.field_1350).method_1029();
                launch(pi.entity, out.method_1021(pi.kind.pushBase + pi.kind.pushPerStrength * pi.closeness),
                        pi.kind.liftBase + pi.kind.liftPerStrength * pi.closeness);
            }
            return true;
        });
    }

    private void pushOutward(class_3222 player) {
        class_243 out = new class_243(-Ton618Devourer.DIRECTION.field_1352, 0.0,
                -Ton618Devourer.DIRECTION.field_1350).method_1029();
        if (strength <= 0) {
            // Without a hole the wave reaches every entity in every other dimension.
            for (class_3218 level : world.method_8503().method_3738()) {
                if (level.method_27983() == Ton618Devourer.DEVOURED_WORLD) {
                    continue;
                }
                for (class_1297 entity : level.method_27909()) {
                    if (isPushable(entity, player)) {
                        launch(entity, out.method_1021(TIP_OVER_SPEED), 0.36);
                    }
                }
            }
            return;
        }
        // The search is a square; falloff, on horizontal distance, zeroes anything beyond range.
        double range = 5.0 * strength + 64.0;
        for (class_1297 entity : world.method_8333(null, searchBox(range),
                entity -> isPushable(entity, player))) {
            double factor = falloff(distanceFromCenter(entity), strength);
            if (factor > 0) {
                launch(entity, out.method_1021(TIP_OVER_SPEED * factor), 0.36 * factor);
            }
        }
    }

    /**
     * Uses full 3D distance, unlike pushOutward. Closeness is 1 − dist / radius: at radius 348 and
     * dist 174 it is 0.5. TOUCHDOWN then pushes 0.5 + 0.9 × 0.5 = 0.95 and lifts 0.3 + 0.2 × 0.5 =
     * 0.4.
     */
    private void strike(Impact impact, class_3222 player) {
        double radius = impact.radiusAt(strength);
        for (class_1297 entity : world.method_8333(null, searchBox(radius),
                entity -> isPushable(entity, player))) {
            double dist = entity.method_73189().method_1022(center);
            if (dist > radius) {
                continue;
            }
            pending.add(new PendingImpact(entity, impact, class_3532.method_15384(impact.tickAt(dist, strength)),
                    1.0 - dist / radius));
        }
    }

    private class_238 searchBox(double range) {
        return new class_238(
                center.field_1352 - range, world.method_31607(), center.field_1350 - range,
                center.field_1352 + range, world.method_31600() + 64, center.field_1350 + range);
    }

    private double distanceFromCenter(class_1297 entity) {
        double dx = entity.method_23317() - center.field_1352;
        double dz = entity.method_23321() - center.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Adds to the current velocity rather than replacing it, so waves stack with existing motion.
     */
    private static void launch(class_1297 entity, class_243 horizontal, double lift) {
        entity.method_18799(entity.method_18798().method_1031(horizontal.field_1352, lift, horizontal.field_1350));
        entity.field_6037 = true;
        entity.method_38785();
    }

    /**
     * Stricter than Singularity.isCapturable: it also skips entities with field_5960 and three
     * more entity classes. It spares tamed animals by comparing method_35057 to the caster by
     * reference.
     */
    private static boolean isPushable(class_1297 entity, class_3222 player) {
        if (entity.method_31481() || entity.method_7325() || entity.method_5765()
                || entity.field_5960 || entity instanceof class_6335
                || entity instanceof class_1530 || entity instanceof class_8113
                || entity instanceof class_8150) {
            return false;
        }
        if (entity instanceof class_3222 other && other.method_68878()) {
            return false;
        }
        if (player == null) {
            return true;
        }
        return entity != player && !entity.method_5794(player)
                // Tamed animals owned by the caster are spared.
                && !(entity instanceof class_6025 animal
                        && animal.method_35057() == player);
    }

    /** closeness runs from 0 to 1. */
    private record PendingImpact(class_1297 entity, Impact kind, int tick, double closeness) {
    }
}
