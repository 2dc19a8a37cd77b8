/*
 * Drives the hole's timeline. The constructor sizes the pit from the tuning's power and builds a
 * streaming flatten cut whose per-column target comes from sinkLevel, then orders the cut's chunks
 * nearest-first. The spell calls tick once per tick with its tick count and caster. Until
 * CRUSH_START_TICK each call preloads chunks; after that it advances the cut with a reach that
 * grows to the full radius, captures entities into the tracked map, spirals them inward, erases
 * them, and at RELEASE_TICK throws out survivors. start passes to the cut's own start and is
 * called by the spell when it ends.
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
import net.minecraft.class_2378;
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
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

public final class Singularity {
    /**
     * Blocks of radius per unit of power, so a power of 0.5 gives a 200-block radius through
     * radiusFromPower.
     */
    public static final float RADIUS_PER_POWER = 400f;
    public static final int FLATTEN_TICK = 268;
    public static final int TOUCHDOWN_TICK = 330;
    /**
     * From this tick the cut is advanced instead of chunks being preloaded, and capture runs every
     * 10 ticks before PULL_END_TICK, that is at 344, 354, 364, 374 and 384.
     */
    public static final int CRUSH_START_TICK = 344;
    public static final int PULL_END_TICK = 392;
    public static final int MAX_TICK = 400;
    /**
     * At this tick bounced survivors are thrown out at the rim, the tracked map is cleared, and
     * the caster is set down by expelPlayer.
     */
    public static final int RELEASE_TICK = 428;
    public static final int END_TICK = 470;
    public static final int LIFE_END_TICK = 484;

    private static final class_5321<class_8110> HOLE_KEY = class_5321.method_29179(
            class_7924.field_42534, makeId("ton618"));
    private static final class_5321<class_8110> HIT_KEY = class_5321.method_29179(
            class_7924.field_42534, makeId("ton618_hit"));

    /** Erasure policy over the two damage types above. */
    private static final ErasePolicy ERASE_POLICY = ErasePolicy.unmake(HOLE_KEY, HIT_KEY);
    /**
     * Registered during class initialization, which warmUp forces. The cut's two streaming
     * callbacks use LANDING_TICKET per chunk, while feedChunks only adds LANDING_AHEAD_TICKET
     * tickets.
     */
    private static final class_3230 LANDING_TICKET = class_2378.method_10230(
            class_7923.field_55881, makeId("landing"), new class_3230(0L, 2));
    private static final class_3230 LANDING_AHEAD_TICKET = class_2378.method_10230(
            class_7923.field_55881, makeId("landing_ahead"), new class_3230(1200L, 2));

    /**
     * Tickets added per preload tick. Over the 344 preload ticks this could reach 16512, so
     * MAX_CHUNKS (4225) is what stops it, after 89 ticks.
     */
    private static final int BATCH_SIZE = 48;
    /** Upper bound on the chunks loaded ahead of the landing. */
    private static final int MAX_CHUNKS = 65 * 65;
    /**
     * Minimum ray length for findLandingPos, which raises it to 16 times a server value when that
     * is larger.
     */
    private static final double SEARCH_RANGE = 192;
    private static final double THROW_DISTANCE = 128;

    private final class_3218 world;
    private final class_243 center;
    private final double radius;
    private final float damage;
    /**
     * The center lifted by raise(). Captured entities rise to this height, bounced ones orbit
     * around it, and relocateToRim uses its height when the rim chunk is not loaded.
     */
    private final class_243 surfaceCenter;
    private final int centerY;
    private final CarveApi.Cut cut;
    private final List<class_1923> chunks;
    private int chunkCursor;
    /**
     * Compares keys by reference. Holds each captured entity's spiral state until the entity is
     * erased, removed or released.
     */
    private final Map<class_1297, Tracked> tracked = new IdentityHashMap<>();

    public Singularity(class_3218 world, class_243 center, Tuning tuning) {
        this.world = world;
        this.center = center;
        this.radius = radiusFromPower(tuning.power());
        this.damage = tuning.damage();
        this.surfaceCenter = raise(center, radius);

        // bottomY is one below the world floor, so sinkLevel can report a level under the world;
        // expelPlayer treats that case as needing a move to the rim.
        this.centerY = class_3532.method_15357(center.field_1351);
        int bottomY = world.method_31607() - 1;
        double r = radius;
        // Each column's target is computed at its block center (x + 0.5, z + 0.5); columns outside
        // the radius get Integer.MIN_VALUE. The cut is limited by perTick(40), and its two
        // streaming callbacks pass each chunk to the chunk manager with LANDING_TICKET.
        this.cut = CarveApi.flatten(
                world, center, radius,
                (x, z) -> {
                    double dx = x + 0.5 - center.field_1352;
                    double dz = z + 0.5 - center.field_1350;
                    return sinkLevel(centerY, bottomY, r, dx * dx + dz * dz);
                },
                null)
            .perTick(40)
            .named("TON618")
            .streaming(
                    chunk -> world.method_14178().method_66009(LANDING_TICKET, chunk, 0),
                    chunk -> world.method_14178().method_66010(LANDING_TICKET, chunk, 0));
        // Sorting by squared chunk distance from the center chunk makes feedChunks ticket the
        // nearest chunks first; for example, a chunk 3 east and 4 north gets key 9 + 16 = 25. The
        // products are widened to long before the sum.
        class_1923 centerChunk = new class_1923(class_2338.method_49638(center));
        this.chunks = new ArrayList<>(cut.chunks());
        this.chunks.sort(Comparator.comparingLong(chunk ->
                (long) (chunk.field_9181 - centerChunk.field_9181) * (chunk.field_9181 - centerChunk.field_9181)
                + (long) (chunk.field_9180 - centerChunk.field_9180) * (chunk.field_9180 - centerChunk.field_9180)));
    }


    /** Forces class initialization, which registers the ticket types above. */
    public static void warmUp() {}

    /**
     * An infinite power means no Singularity is built; the spell then devours the world instead.
     */
    public static boolean hasFinitePower(Tuning tuning) {
        return !Float.isInfinite(tuning.power());
    }

    public static double radiusFromPower(float power) {
        return power * RADIUS_PER_POWER;
    }

    /**
     * A 300-block radius gives 10. moveCaptured uses this value as the inner orbit distance and
     * orbit speed, and raise uses it in the lift.
     */
    public static double speedFor(double radius) {
        return radius / 30.0;
    }

    /** Lifts a point by an amount that grows with the radius. */
    public static class_243 raise(class_243 pos, double radius) {
        // The lift is the larger of 0.07 × radius and 1.6 × radius / 30 ≈ 0.053 × radius, so the
        // first term wins for any positive radius; a 200-block radius lifts by 14.
        return pos.method_1031(0.0, Math.max(radius * 0.07, speedFor(radius) * 1.6), 0.0);
    }

    /**
     * Casts a ray along the player's view. On a block hit it walks down past blocks in two block
     * tags or passing method_26215, stopping at the world floor, and returns the top center of the
     * block it stops on. On a miss it steps THROW_DISTANCE along the yaw; yaw 0 gives +128 on z.
     * There it takes the heightmap height if that chunk is loaded, else the player's block y.
     */
    public static class_243 findLandingPos(class_3222 player) {
        double reach = Math.max(
                SEARCH_RANGE,
                player.method_51469().method_8503().method_3760().method_14568() * 16.0);
        class_239 hit = player.method_5745(reach, 1.0F, false);
        class_3218 level = player.method_51469();
        if (hit.method_17783() == class_239.class_240.field_1332 && hit instanceof class_3965 blockHit) {
            class_2338 pos = blockHit.method_17777();
            while (pos.method_10264() > level.method_31607() && (
                    level.method_8320(pos).method_26164(class_3481.field_15475)
                            || level.method_8320(pos).method_26164(class_3481.field_15503)
                            || level.method_8320(pos).method_26215())) {
                pos = pos.method_10074();
            }
            return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5);
        }
        double yaw = Math.toRadians(player.method_36454());
        class_2338 pos = class_2338.method_49637(
                player.method_23317() - Math.sin(yaw) * THROW_DISTANCE,
                0.0,
                player.method_23321() + Math.cos(yaw) * THROW_DISTANCE);
        int landY = level.method_22340(pos)
                ? level.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260())
                : player.method_31478();
        return new class_243(pos.method_10263() + 0.5, landY, pos.method_10260() + 0.5);
    }

    /**
     * Target surface height of a column at the given squared distance from the
     * center, or {@link Integer#MIN_VALUE} when it lies outside the radius.
     */
    public static int sinkLevel(int topY, int minY, double radius, double distSq) {
        // Depth is a paraboloid of a quarter radius. For radius 200 and topY 64, the center sinks
        // to 64 − 1 − 50 = 13. Halfway out (ratio 0.25) the depth rounds 37.5 to 38, giving 25.
        // Results below minY are clamped to it.
        double ratio = distSq / (radius * radius);
        if (ratio >= 1) {
            return Integer.MIN_VALUE;
        }
        return Math.max(minY, topY - 1 - (int) Math.round(radius * 0.25 * (1.0 - ratio)));
    }

    /** Carving reach for the given tick; unlimited from {@link #MAX_TICK} on. */
    private double carveReach(int tick) {
        // carveReach is only called from CRUSH_START_TICK on. The phase grows over 48 ticks, so
        // tick 368 gives phase 0.5 and a reach of 0.354 × radius, and ticks 392 to 399 give the
        // full radius.
        if (tick >= MAX_TICK) {
            return Double.MAX_VALUE;
        }
        double phase = class_3532.method_15350((tick - CRUSH_START_TICK) / 48.0, 0.0, 1.0);
        return radius * Math.pow(phase, 1.5);
    }

    void tick(int tick, class_3222 player) {
        // The preload and the cut never run on the same tick; the cut only advances once
        // preloading has stopped.
        if (tick < CRUSH_START_TICK) {
            feedChunks();
        } else {
            cut.tick(carveReach(tick));
        }
        if (tick >= CRUSH_START_TICK && tick < PULL_END_TICK && (tick - CRUSH_START_TICK) % 10 == 0) {
            captureEntities(tick, player);
        }
        if (tick >= CRUSH_START_TICK && tick < RELEASE_TICK) {
            moveCaptured(tick, player);
        }
        // Release comes after the last moveCaptured call (tick 427), so no captured entity is
        // steered again once it has been thrown.
        if (tick == RELEASE_TICK) {
            release();
            if (player != null) {
                expelPlayer(player);
            }
        }
        // A player who fell below the world is put back at the rim.
        if (player != null && player.method_23318() < world.method_31607() - 24) {
            relocateToRim(player, player.method_73189());
        }
    }

    void start() {
        cut.start();
    }

    private void feedChunks() {
        // Each call resumes at chunkCursor and tickets up to BATCH_SIZE chunks. Once the cursor
        // reaches the lesser of the chunk count and MAX_CHUNKS, calls do nothing; this class never
        // removes these tickets.
        for (int i = 0; i < BATCH_SIZE && chunkCursor < Math.min(chunks.size(), MAX_CHUNKS); i++) {
            world.method_14178().method_66009(LANDING_AHEAD_TICKET, chunks.get(chunkCursor++), 0);
        }
    }

    private void captureEntities(int tick, class_3222 player) {
        // The square box spans from the world's lower limit to 64 above its upper limit; the
        // circular distance check below trims its corners.
        class_238 box = new class_238(
                center.field_1352 - radius, world.method_31607(), center.field_1350 - radius,
                center.field_1352 + radius, world.method_31600() + 64, center.field_1350 + radius);
        for (class_1297 entity : world.method_8333(null, box, entity -> isCapturable(entity, player))) {
            // An entity caught earlier keeps its original spiral; later passes only add newcomers.
            if (tracked.containsKey(entity)) {
                continue;
            }
            double dx = entity.method_23317() - center.field_1352;
            double dz = entity.method_23321() - center.field_1350;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > radius) {
                continue;
            }
            // The erase tick grows with distance, from 360 at the center to 394 at the rim, and is
            // always at least 16 ticks after capture. For example, capture at 344 halfway out
            // gives max(360, 377) = 377; capture at 384 gives at least 400.
            int endTick = (int) Math.max(tick + 16, 360.0 + 34.0 * dist / radius);
            tracked.put(entity, new Tracked(dist, Math.atan2(dz, dx), entity.method_23318(), tick, endTick));
        }
    }

    /**
     * Generic rejections come first. With a null caster everything else qualifies; otherwise the
     * caster, entities passing method_5794 with the caster, and tamed animals whose owner UUID is
     * the caster's are spared.
     */
    private static boolean isCapturable(class_1297 entity, class_3222 player) {
        if (entity.method_31481() || entity.method_7325() || entity.method_5765()
                || entity instanceof class_6335) {
            return false;
        }
        if (entity instanceof class_3222 other && other.method_68878()) {
            return false;
        }
        if (player == null) {
            return true;
        }
        if (entity == player || entity.method_5794(player)) {
            return false;
        }
        // Tamed animals owned by the caster are spared.
        return !(entity instanceof class_6025 animal
                && animal.method_66287() != null
                && player.method_5667().equals(animal.method_66287().method_66263()));
    }

    private void moveCaptured(int tick, class_3222 player) {
        double normalSpeed = speedFor(radius);
        Iterator<Map.Entry<class_1297, Tracked>> iter = tracked.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<class_1297, Tracked> entry = iter.next();
            class_1297 entity = entry.getKey();
            Tracked state = entry.getValue();
            if (entity.method_31481()) {
                iter.remove();
                continue;
            }
            class_243 next;
            // Survivors of the erase hit circle the raised center at 1.8 × speedFor(radius),
            // advancing 0.35 radians per tick until release.
            if (state.bounced) {
                state.spin += 0.35;
                next = surfaceCenter.method_1031(
                        Math.cos(state.spin) * normalSpeed * 1.8,
                        0.0,
                        Math.sin(state.spin) * normalSpeed * 1.8);
            } else {
                // Using tick + 1 aims at where the entity should be next tick, so the phase
                // reaches 1 on the tick before endTick.
                double phase = class_3532.method_15350(
                        (tick + 1 - state.startTick) / (double) (state.endTick - state.startTick), 0.0, 1.0);
                // Distance eases from the capture distance (at least normalSpeed) down to
                // normalSpeed. With radius 300, normalSpeed is 10, and an entity caught 150 out
                // goes from about 150 to 10.
                double dist = normalSpeed + (Math.max(state.distance, normalSpeed) - normalSpeed) * (1.0 - Math.pow(phase, 1.6));
                double angle = state.angle + 7.853981633974483 * Math.pow(phase, 1.5);
                // Smoothstep 3p² − 2p³ carries the height from the capture height to
                // surfaceCenter's; at phase 0.5 it is halfway.
                double y = state.height + (surfaceCenter.field_1351 - state.height) * phase * phase * (3.0 - 2.0 * phase);
                next = new class_243(
                        center.field_1352 + Math.cos(angle) * dist,
                        y,
                        center.field_1350 + Math.sin(angle) * dist);
                // Storing the angle lets a bounced orbit continue from where the spiral left off.
                state.spin = angle;
            }
            steer(entity, next);
            // Erasure is applied once. A survivor that is still present and alive switches to
            // orbiting; otherwise it is dropped from the map.
            if (!state.bounced && tick + 1 >= state.endTick) {
                Erasure.hit(ERASE_POLICY, world, entity, player, damage);
                if (!entity.method_31481() && entity.method_5805()) {
                    state.bounced = true;
                    continue;
                }
                iter.remove();
            }
        }
    }

    /**
     * Moves by velocity, capped at 6 per call: a gap of 9 is scaled by 6/9. A gap over 12
     * teleports the entity and leaves it with zero velocity.
     */
    private static void steer(class_1297 entity, class_243 next) {
        class_243 delta = next.method_1020(entity.method_73189());
        double len = delta.method_1033();
        if (len > 12.0) {
            entity.method_5859(next.field_1352, next.field_1351, next.field_1350);
            delta = class_243.field_1353;
        } else if (len > 6.0) {
            delta = delta.method_1021(6.0 / len);
        }
        entity.method_18799(delta);
        entity.field_6037 = true;
        entity.method_38785();
    }

    /**
     * Only present, bounced entities are thrown, placed at the rim along their capture angle;
     * entries that never bounced are dropped by clear(). Velocity is set after relocateToRim
     * because that call zeroes it.
     */
    private void release() {
        for (Map.Entry<class_1297, Tracked> entry : tracked.entrySet()) {
            class_1297 entity = entry.getKey();
            Tracked state = entry.getValue();
            if (entity.method_31481() || !state.bounced) {
                continue;
            }
            class_243 outward = new class_243(Math.cos(state.angle), 0.0, Math.sin(state.angle));
            relocateToRim(entity, center.method_1019(outward));
            entity.method_18800(outward.field_1352 * 0.9, 0.42, outward.field_1350 * 0.9);
            entity.field_6037 = true;
        }
        tracked.clear();
    }

    /**
     * Sets an airborne, non-flying player on the final surface of the pit, or
     * at the rim when that surface lies below the world.
     */
    private void expelPlayer(class_3222 player) {
        if (player.method_24828() || player.method_31549().field_7479) {
            return;
        }
        double dx = player.method_23317() - center.field_1352;
        double dz = player.method_23321() - center.field_1350;
        // Same formula and floor as the cut, so the player lands on the column's final carved
        // height.
        int sink = sinkLevel(centerY, world.method_31607() - 1, radius, dx * dx + dz * dz);
        if (sink == Integer.MIN_VALUE) {
            return;
        }
        if (sink >= world.method_31607()) {
            player.method_48105(world, player.method_23317(), sink + 1.0, player.method_23321(),
                    Set.of(), player.method_36454(), player.method_36455(), true);
            player.method_38785();
        } else {
            relocateToRim(player, player.method_73189());
        }
    }

    /** Moves an entity just outside the rim, in the direction of {@code from} as seen from the center. */
    private void relocateToRim(class_1297 entity, class_243 from) {
        class_243 out = new class_243(from.field_1352 - center.field_1352, 0.0, from.field_1350 - center.field_1350);
        // A horizontal offset with squared length under 1e-6 defaults to +x, so normalizing never
        // works on a zero vector.
        class_243 dir = out.method_1027() < 1.0e-6 ? new class_243(1.0, 0.0, 0.0) : out.method_1029();
        // The target is 6 blocks beyond the radius, at heightmap height when loaded, else at
        // surfaceCenter's height.
        class_2338 rim = class_2338.method_49637(center.field_1352 + dir.field_1352 * (radius + 6.0), 0.0,
                center.field_1350 + dir.field_1350 * (radius + 6.0));
        double y = world.method_22340(rim)
                ? world.method_8624(class_2902.class_2903.field_13203, rim.method_10263(), rim.method_10260())
                : surfaceCenter.field_1351;
        if (entity instanceof class_3222 player) {
            player.method_48105(world, rim.method_10263() + 0.5, y, rim.method_10260() + 0.5, Set.of(),
                    player.method_36454(), player.method_36455(), true);
        } else {
            entity.method_5859(rim.method_10263() + 0.5, y, rim.method_10260() + 0.5);
        }
        entity.method_18799(class_243.field_1353);
        entity.method_38785();
    }

    private static class_2960 makeId(String path) {
        return class_2960.method_60655("ton618", path);
    }


    /**
     * Spiral state fixed at capture: distance, angle and height relative to the center, plus the
     * capture and erase ticks. bounced and spin change as the entity moves.
     */
    private static final class Tracked {
        final double distance;
        final double angle;
        final double height;
        final int startTick;
        final int endTick;
        boolean bounced;
        double spin;

        Tracked(double distance, double angle, double height, int startTick, int endTick) {
            this.distance = distance;
            this.angle = angle;
            this.height = height;
            this.startTick = startTick;
            this.endTick = endTick;
        }
    }
}
