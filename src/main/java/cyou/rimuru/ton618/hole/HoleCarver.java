/*
 * Drives one TON 618 hole over a fixed schedule of tick ages. Before TICK_BEGIN_PULL it loads
 * chunks around the landing site nearest-first. After that it advances a flatten carve whose reach
 * grows with age, while entities inside the radius are captured on exact ten-tick ages and drawn
 * along a rising spiral toward a point above the centre. When a captive's path ends, it is hit
 * through the erase policy: erased entities leave the pull, and survivors circle until
 * TICK_RELEASE, when they are set down beyond the rim and the caster is placed on the carved
 * floor. The captives map is the state shared by capture, pull and release.
 */
package cyou.rimuru.ton618.hole;

import cyou.rimuru.rimulib.api.CarveApi;
import cyou.rimuru.rimulib.erase.ErasePolicy;
import cyou.rimuru.rimulib.erase.Erasure;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_6025;
import net.minecraft.class_6335;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/**
 * Carves the hole with {@link CarveApi#flatten} and pulls nearby entities
 * into a spiral above it before erasing them.
 */
public final class HoleCarver {
    /**
     * Blocks of radius per unit of power; for example, a power of 0.25 gives a 100-block hole.
     */
    public static final float POWER_SCALE = 400F;
    public static final int TICK_LAND = 268;
    public static final int TICK_BEGIN_PULL_EARLY = 330;
    /**
     * From this age the carve advances instead of chunks being preloaded, and capture and pull
     * begin.
     */
    public static final int TICK_BEGIN_PULL = 344;
    /**
     * Captures happen only before this age, and pullRadius reaches the full radius here.
     */
    public static final int TICK_LAST_BURST = 392;
    /**
     * From this age pullRadius is unbounded.
     */
    public static final int TICK_MAX_CAPTURE = 400;

    /**
     * Survivors are released and the caster relocated on exactly this age.
     */
    public static final int TICK_RELEASE = 428;

    public static final int TICK_SETTLE = 470;
    public static final int TICK_END = 484;

    /** Damage types dealt by the hole. */
    private static final class_5321<class_8110> DEVOURED_KEY = class_5321.method_29179(
            class_7924.field_42534, id("ton618"));

    private static final class_5321<class_8110> HIT_KEY = class_5321.method_29179(
            class_7924.field_42534, id("ton618_hit"));

    /**
     * Erase policy for every captive's final hit, built from both damage types.
     */
    private static final ErasePolicy ERASE_POLICY = ErasePolicy.unmake(DEVOURED_KEY, HIT_KEY);

    /**
     * Tickets for the chunks the carve streams through, and for the chunks
     * loaded ahead of it before the carve begins.
     */
    private static final class_3230<class_1923> LANDING_TICKET = class_3230.method_14291(
            "ton618:landing", Comparator.comparingLong(class_1923::method_8324));
    /**
     * Unlike the carve ticket, this one carries a limit of 1200 ticks, so preloaded chunks are not
     * held indefinitely.
     */
    private static final class_3230<class_1923> LANDING_AHEAD_TICKET = class_3230.method_20628(
            "ton618:landing_ahead", Comparator.comparingLong(class_1923::method_8324), 1200);
    /**
     * At 48 chunks a tick, the 344 ticks before the pull could load 16512 chunks, but loading
     * stops at MAX_CHUNKS = 4225.
     */
    private static final int CHUNKS_PER_TICK = 48;
    private static final int MAX_CHUNKS = 65 * 65;
    /**
     * Minimum reach of the caster's aim; view distance × 16 is used instead when it is larger.
     */
    private static final double SEARCH_RANGE = 192.0;
    /**
     * How far ahead of the caster the hole lands when the aim hits no block.
     */
    private static final double MISS_DISTANCE = 128.0;

    private final class_3218 level;
    private final class_243 center;
    private final double radius;
    private final float damage;

    private final class_243 liftedCenter;

    /**
     * Block y of the centre, the surface from which the floor depth is measured.
     */
    private final int surfaceY;
    private final CarveApi.Cut cut;
    private final List<class_1923> chunks;
    /**
     * Index of the next chunk to preload; it only ever increases.
     */
    private int chunkCursor;
    /**
     * Keyed by identity so each entity object is captured once, whatever its equals does.
     */
    private final Map<class_1297, Captive> captives = new IdentityHashMap<>();

    /**
     * Sets up the carve for a hole of the tuned power, centred on
     * {@code center}.
     */
    public HoleCarver(class_3218 level, class_243 center, Tuning tuning) {
        this.level = level;
        this.center = center;

        this.radius = radiusFor(tuning.power());
        this.damage = tuning.damage();

        // Example: with radius 100, the lift is max(100 × 0.07 = 7, 3.33 × 1.6 = 5.33) = 7 blocks.
        this.liftedCenter = liftCenter(center, radius);

        this.surfaceY = class_3532.method_15357(center.field_1351);
        // One below the lowest buildable y; relocatePlayer treats a floor clamped to this value as
        // no floor.
        int bottom = level.method_31607() - 1;
        double limit = radius;

        // The height function gives altitudeAt the squared distance from each column's block
        // centre. The two streaming callbacks add and remove a LANDING_TICKET on the chunk passed
        // to them.
        this.cut = CarveApi.flatten(level, center, radius,
                        (x, z) -> {
                            double dx = x + 0.5 - center.field_1352;
                            double dz = z + 0.5 - center.field_1350;
                            return altitudeAt(surfaceY, bottom, limit, dx * dx + dz * dz);
                        }, null)
                .perTick(40)
                .named("TON618")
                .streaming(chunk -> level.method_14178().method_17297(LANDING_TICKET, chunk, 0, chunk),
                        chunk -> level.method_14178().method_17300(LANDING_TICKET, chunk, 0, chunk));

        // Chunks are loaded ahead nearest-first.
        class_1923 centerChunk = new class_1923(class_2338.method_49638(center));
        // Copied from the carve's chunk list and sorted by squared chunk distance from the centre
        // chunk; long arithmetic keeps the squares within range.
        this.chunks = new ArrayList<>(cut.chunks());
        this.chunks.sort(Comparator.comparingLong(chunk -> (long) (chunk.field_9181 - centerChunk.field_9181)
                * (chunk.field_9181 - centerChunk.field_9181)
                + (long) (chunk.field_9180 - centerChunk.field_9180) * (chunk.field_9180 - centerChunk.field_9180)));
    }

    /** Intentionally empty. */
    public static void warmUp() {}

    /** Whether the tuning's power is finite. */
    public static boolean hasFinitePower(Tuning tuning) {
        return !Float.isInfinite(tuning.power());
    }

    public static double radiusFor(float power) {
        return power * POWER_SCALE;
    }

    /**
     * Pull speed in blocks per tick, a thirtieth of the radius (3.33 for radius 100). It is also
     * the smallest spiral distance and sets the orbit size.
     */
    public static double perTickSpeed(double radius) {
        return radius / 30.0;
    }

    /** The point above the centre that captives are drawn up to. */
    public static class_243 liftCenter(class_243 center, double radius) {
        return center.method_1031(0.0, Math.max(radius * 0.07, perTickSpeed(radius) * 1.6), 0.0);
    }

    /**
     * Ray-casts from the caster without fluids. On a block hit, it walks down past blocks in two
     * tags and empty blocks, then returns the top of the first other block. Without a hit, it goes
     * MISS_DISTANCE along the caster's yaw and uses the surface height there if that chunk is loaded,
     * otherwise the caster's own block y.
     */
    public static class_243 findLandingSpot(class_3222 caster) {
        // A view distance of 10 gives 160, so 192 is used; a view distance of 16 gives 256.
        class_239 look = caster.method_5745(Math.max(SEARCH_RANGE,
                        caster.method_37908().method_8503().method_3760().method_14568() * 16.0),
                1.0F, false);
        class_3218 level = caster.method_51469();

        if (look.method_17783() == class_239.class_240.field_1332 && look instanceof class_3965 blockHit) {
            class_2338 site = blockHit.method_17777();
            // The walk never goes below the world's bottom y, even if every block on the way down
            // is skipped.
            while (site.method_10264() > level.method_31607()
                    && (level.method_8320(site).method_26164(class_3481.field_15475)
                    || level.method_8320(site).method_26164(class_3481.field_15503)
                    || level.method_8320(site).method_26215())) {
                site = site.method_10074();
            }
            return new class_243(site.method_10263() + 0.5, site.method_10264() + 1.0, site.method_10260() + 0.5);
        }

        double yawRadians = Math.toRadians(caster.method_36454());

        // Yaw 0 faces +z, so -sin and +cos give the forward direction; yaw 90 puts the site 128
        // blocks toward -x.
        class_2338 site = class_2338.method_49637(
                caster.method_23317() - Math.sin(yawRadians) * MISS_DISTANCE,
                0.0,
                caster.method_23321() + Math.cos(yawRadians) * MISS_DISTANCE);
        int y = level.method_22340(site)
                ? level.method_8624(class_2902.class_2903.field_13203, site.method_10263(), site.method_10260())
                : caster.method_31478();
        return new class_243(site.method_10263() + 0.5, y, site.method_10260() + 0.5);
    }

    /**
     * The hole's floor slopes: deepest under the centre, shallowest at the
     * rim, never below {@code bottomY}; outside the radius nothing is carved.
     */
    public static int altitudeAt(int surfaceY, int bottomY, double radius, double distanceSq) {
        // Integer.MIN_VALUE marks columns outside the radius, and relocatePlayer checks for it
        // too. Example: radius 100, surface 64, distance 50 gives falloff 0.25 and depth round(25
        // × 0.75) = 19, so the floor is 63 - 19 = 44; at the centre the depth is 25 and the floor
        // 38.
        double falloff = distanceSq / (radius * radius);
        if (falloff >= 1.0) {
            return Integer.MIN_VALUE;
        }
        return Math.max(bottomY,
                surfaceY - 1 - (int) Math.round(radius * 0.25 * (1.0 - falloff)));
    }

    /**
     * Grows from 0 at TICK_BEGIN_PULL to the full radius at TICK_LAST_BURST on a 1.5-power curve,
     * stays there until TICK_MAX_CAPTURE, then becomes unbounded. Example: at age 368, progress is
     * 24/48 = 0.5, and 0.5^1.5 ≈ 0.354 of the radius.
     */
    private double pullRadius(int age) {
        if (age >= TICK_MAX_CAPTURE) {
            return Double.MAX_VALUE;
        }
        double progress = class_3532.method_15350(
                (age - TICK_BEGIN_PULL) / (double) (TICK_LAST_BURST - TICK_BEGIN_PULL), 0.0, 1.0);
        return radius * Math.pow(progress, 1.5);
    }

    /**
     * Preloading and carving never share a tick: chunks load before TICK_BEGIN_PULL, and after
     * that the carve is ticked with the current pullRadius.
     */
    void tick(int age, class_3222 caster) {
        if (age < TICK_BEGIN_PULL) {
            loadNextChunks();
        } else {
            cut.tick(pullRadius(age));
        }

        // Captures happen at ages 344, 354, 364, 374 and 384 only, so entities that arrive later
        // are never taken.
        if (age >= TICK_BEGIN_PULL && age < TICK_LAST_BURST && (age - TICK_BEGIN_PULL) % 10 == 0) {
            captureEntities(age, caster);
        }

        if (age >= TICK_BEGIN_PULL && age < TICK_RELEASE) {
            pullCaptives(age, caster);
        }

        if (age == TICK_RELEASE) {
            releaseCaptives();

            // The caster is put down on the carved floor, or at the rim.
            if (caster != null) {
                relocatePlayer(caster);
            }
        }

        // A caster who falls far below the world is put back at the rim.
        if (caster != null && caster.method_23318() < level.method_31607() - 24) {
            placeAtEdge(caster, caster.method_19538());
        }
    }

    void start() {
        cut.start();
    }

    private void loadNextChunks() {
        // Preloading stops at MAX_CHUNKS even when the carve spans more chunks.
        for (int i = 0; i < CHUNKS_PER_TICK && chunkCursor < Math.min(chunks.size(), MAX_CHUNKS); i++) {
            class_1923 chunk = chunks.get(chunkCursor++);
            level.method_14178().method_17297(LANDING_AHEAD_TICKET, chunk, 0, chunk);
        }
    }

    // ---- the pull ------------------------------------------------------------------------------

    /** Anything it can reach, plus a little of the sky above it. */
    private void captureEntities(int age, class_3222 caster) {
        // The box covers the radius square from the world's bottom to 64 above its top; the
        // distance check below trims the corners to a circle.
        class_238 area = new class_238(
                center.field_1352 - radius, level.method_31607(), center.field_1350 - radius,
                center.field_1352 + radius, level.method_31600() + 64, center.field_1350 + radius);
        for (class_1297 entity : level.method_8333(null, area,
                candidate -> canBeCaptured(candidate, caster))) {

            // An entity already captured keeps its original start age and path.
            if (captives.containsKey(entity)) {
                continue;
            }

            double dx = entity.method_23317() - center.field_1352;
            double dz = entity.method_23321() - center.field_1350;
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance > radius) {
                continue;
            }

            // Farther captives take longer to reach the centre; none takes
            // less than sixteen ticks.
            int releaseAge = (int) Math.max(age + 16,
                    360.0 + 34.0 * distance / radius);
            captives.put(entity, new Captive(distance, Math.atan2(dz, dx),
                    entity.method_23318(), age, releaseAge));
        }
    }

    private static boolean canBeCaptured(class_1297 entity, class_3222 caster) {
        // With no caster, anything passing these first checks is taken. With a caster, the caster
        // itself, entities for which method_5794 with the caster holds, and class_6025 entities
        // whose method_6139 equals the caster's UUID are spared.
        if (entity.method_31481() || entity.method_7325() || entity.method_5765()
                || entity instanceof class_6335) {
            return false;
        }
        if (entity instanceof class_3222 player && player.method_7337()) {
            return false;
        }
        if (caster == null) {
            return true;
        }
        if (entity != caster && !entity.method_5794(caster)) {
            return !(entity instanceof class_6025 tameable
                    && caster.method_5667().equals(tameable.method_6139()));
        }
        return false;
    }

    /**
     * Each tick, every captive is steered to its point on the path; removed entities are dropped
     * from the map first.
     */
    private void pullCaptives(int age, class_3222 caster) {
        double speed = perTickSpeed(radius);

        Iterator<Map.Entry<class_1297, Captive>> iterator = captives.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_1297, Captive> entry = iterator.next();
            class_1297 entity = entry.getKey();
            Captive captive = entry.getValue();

            if (entity.method_31481()) {
                iterator.remove();
                continue;
            }

            class_243 target;
            if (captive.orbiting) {
                // Captives that survived circle the lifted centre.
                captive.spin += 0.35;
                // The orbit radius is speed × 1.8, and spin advances 0.35 rad a tick, about 18
                // ticks a lap.
                target = liftedCenter.method_1031(Math.cos(captive.spin) * speed * 1.8, 0.0,
                        Math.sin(captive.spin) * speed * 1.8);
            } else {
                // The spiral tightens towards the lifted centre while the
                // captive rises on an ease-in-out curve.
                double t = class_3532.method_15350(
                        (age + 1 - captive.startAge) / (double) (captive.releaseAge - captive.startAge), 0.0, 1.0);
                // Entities nearer than one speed step start at speed, so the spiral never widens.
                double startDistance = Math.max(captive.distance, speed);
                double distance = speed + (startDistance - speed) * (1.0 - Math.pow(t, 1.6));
                double angle = captive.angle + (Math.PI * 2.5) * Math.pow(t, 1.5);
                double height = captive.y + (liftedCenter.field_1351 - captive.y) * t * t * (3.0 - 2.0 * t);
                target = new class_243(center.field_1352 + Math.cos(angle) * distance, height,
                        center.field_1350 + Math.sin(angle) * distance);
                // Stored so the orbit after the hit continues from the spiral's last angle instead
                // of jumping.
                captive.spin = angle;
            }

            steer(entity, target);

            // The hit comes once, on the tick the path ends.
            if (!captive.orbiting && age + 1 >= captive.releaseAge) {
                Erasure.hit(ERASE_POLICY, level, entity, caster, damage);

                // Survivors keep circling; the erased leave the pull.
                if (entity.method_31481() || !entity.method_5805()) {
                    iterator.remove();
                } else {
                    captive.orbiting = true;
                }
            }
        }
    }

    /**
     * Moves the entity towards the target by velocity, capped at six blocks a
     * tick, and puts it there directly when it is more than twelve away.
     */
    private static void steer(class_1297 entity, class_243 target) {
        class_243 delta = target.method_1020(entity.method_19538());
        double length = delta.method_1033();
        if (length > 12.0) {
            // Too far to reach by velocity.
            entity.method_5859(target.field_1352, target.field_1351, target.field_1350);
            // After a direct move, the velocity set below is zero.
            delta = class_243.field_1353;
        } else if (length > 6.0) {
            delta = delta.method_1021(6.0 / length);
        }
        entity.method_18799(delta);
        entity.field_6037 = true;
        entity.method_38785();
    }

    // ---- deliverance ---------------------------------------------------------------------------

    /** Captives that survived are put on the ground beyond the rim and tossed outwards. */
    private void releaseCaptives() {
        // Captives whose path has not ended are skipped, and the map is cleared either way, so the
        // pull stops after release.
        for (Map.Entry<class_1297, Captive> entry : captives.entrySet()) {
            class_1297 entity = entry.getKey();
            Captive captive = entry.getValue();
            if (entity.method_31481() || !captive.orbiting) {
                continue;
            }

            // The toss uses the captive's bearing at capture, not its current orbit position.
            class_243 edge = new class_243(Math.cos(captive.angle), 0.0, Math.sin(captive.angle));
            placeAtEdge(entity, center.method_1019(edge));
            // Thrown outward at 0.9 horizontally and 0.42 upward.
            entity.method_18800(edge.field_1352 * 0.9, 0.42, edge.field_1350 * 0.9);
            entity.field_6037 = true;
        }
        captives.clear();
    }

    /**
     * An airborne player who is not flying is put on the carved floor below
     * them, or at the rim when the floor there is the void.
     */
    private void relocatePlayer(class_3222 player) {
        if (player.method_24828() || player.method_31549().field_7479) {
            return;
        }

        double dx = player.method_23317() - center.field_1352;
        double dz = player.method_23321() - center.field_1350;
        // Same altitudeAt call as the carve's height function, with the same bottom value.
        int floorY = altitudeAt(surfaceY, level.method_31607() - 1, radius, dx * dx + dz * dz);
        // Outside the radius nothing was carved, so the player is left where they are.
        if (floorY == Integer.MIN_VALUE) {
            return;
        }

        if (floorY >= level.method_31607()) {
            // One above the floor value, so the player stands on it.
            player.method_48105(level, player.method_23317(), floorY + 1.0, player.method_23321(),
                    Set.of(), player.method_36454(), player.method_36455());
            player.method_38785();
        } else {
            placeAtEdge(player, player.method_19538());
        }
    }

    private void placeAtEdge(class_1297 entity, class_243 from) {
        // A point straight above the centre has no horizontal direction and falls back to +x.
        // Example: radius 100 and an offset of (3, 4) give direction (0.6, 0.8) and an edge 63.6
        // and 84.8 blocks out.
        class_243 along = new class_243(from.field_1352 - center.field_1352, 0.0, from.field_1350 - center.field_1350);
        if (along.method_1027() < 1.0e-6) {
            along = new class_243(1.0, 0.0, 0.0);
        } else {
            along = along.method_1029();
        }

        class_2338 edge = class_2338.method_49637(
                center.field_1352 + along.field_1352 * (radius + 6.0), 0.0,
                center.field_1350 + along.field_1350 * (radius + 6.0));
        // The surface height is used when the edge chunk is loaded; otherwise the lifted centre's
        // height is used.
        double edgeY = level.method_22340(edge)
                ? level.method_8624(class_2902.class_2903.field_13203, edge.method_10263(), edge.method_10260())
                : liftedCenter.field_1351;
        if (entity instanceof class_3222 player) {
            player.method_48105(level, edge.method_10263() + 0.5, edgeY, edge.method_10260() + 0.5,
                    Set.of(), player.method_36454(), player.method_36455());
        } else {
            entity.method_5859(edge.method_10263() + 0.5, edgeY, edge.method_10260() + 0.5);
        }
        entity.method_18799(class_243.field_1353);
        entity.method_38785();
    }

    private static class_2960 id(String path) {
        return new class_2960("ton618", path);
    }

    /** Per-entity pull state. */
    private static final class Captive {
        /**
         * distance, angle and y are taken at capture and fix the spiral's start, while startAge
         * and releaseAge bound t. orbiting turns true after a surviving hit, and spin then carries
         * the orbit angle.
         */
        final double distance;
        final double angle;
        final double y;
        final int startAge;
        final int releaseAge;
        boolean orbiting;
        double spin;

        Captive(double distance, double angle, double y, int startAge, int releaseAge) {
            this.distance = distance;
            this.angle = angle;
            this.y = y;
            this.startAge = startAge;
            this.releaseAge = releaseAge;
        }
    }
}
