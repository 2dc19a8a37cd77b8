/*
 * Carves a bowl-shaped hole around a point and drags nearby entities in a spiral over it, driven
 * by the owning spell calling tick(tick, player) once per tick. The constructor sizes the hole
 * from the tuning's power and builds a CarveApi cut whose floor comes from heightAt. It also sorts
 * the cut's chunks nearest-first so loadLandingChunks can ticket them before the carve reaches
 * them. From ORBIT_START_TICK the cut grows by radiusAt. Entities collected every ten ticks go
 * into trackedEntities, spiral in pullEntities, are struck once at their end tick, and are thrown
 * to the rim at RELEASE_TICK. start() is called separately.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class GravityPull {
    /**
     * Scale from tuning power to hole radius in blocks: a power of 1 gives a 400-block radius.
     */
    public static final float RADIUS_PER_POWER = 400F;

    /**
     * Ticks as counted by the caller. tick() acts on ORBIT_START_TICK, ORBIT_END_TICK,
     * PULL_TICK_LIMIT and RELEASE_TICK, and collected entities finish their spiral between ticks
     * 360 and 400.
     */
    public static final int PULL_START_TICK = 268;
    public static final int ENTRY_TICK = 330;
    public static final int ORBIT_START_TICK = 344;
    public static final int ORBIT_END_TICK = 392;
    public static final int PULL_TICK_LIMIT = 400;
    public static final int RELEASE_TICK = 428;
    public static final int CLEANUP_TICK = 470;
    public static final int TIMEOUT_TICK = 484;

    private static final ResourceKey<DamageType> DEVOUR_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, makeId("ton618"));
    private static final ResourceKey<DamageType> DEVOUR_HIT_DAMAGE = ResourceKey.create(Registries.DAMAGE_TYPE, makeId("ton618_hit"));
    /**
     * Policy handed to Erasure.hit when a spiralling entity reaches its end tick, built from the
     * two damage-type keys above.
     */
    private static final ErasePolicy ERASE_POLICY = ErasePolicy.unmake(DEVOUR_DAMAGE, DEVOUR_HIT_DAMAGE);

    /**
     * Ticket added and removed by the cut's streaming callbacks as it works through chunks.
     */
    private static final TicketType LANDING_TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE,
            makeId("landing"), new TicketType(0, 2));
    /**
     * Ticket that loads the hole's chunks ahead of the carve; this class adds these tickets but
     * never removes them.
     */
    private static final TicketType LANDING_AHEAD_TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE,
            makeId("landing_ahead"), new TicketType(20 * 60, 2));
    /**
     * loadLandingChunks adds at most this many tickets per tick, and never more than MAX_CHUNKS in
     * total, which is a 65 by 65 square of chunks.
     */
    private static final int TICKETS_PER_TICK = 48;
    private static final int MAX_CHUNKS = 65 * 65;

    /**
     * Minimum pick reach for findTarget; a larger server view distance, converted from chunks to
     * blocks, takes over.
     */
    private static final double MIN_PICK_DISTANCE = 192;
    /**
     * Horizontal distance ahead of the player that findTarget uses when the look ray misses.
     */
    private static final double MISS_DISTANCE = 128;

    /**
     * Empty, but calling it initializes the class, which runs the static Registry.register calls
     * for both ticket types.
     */
    public static void init() {
    }

    /** Finite power digs a hole; infinite power devours the world instead. */
    public static boolean hasFinitePower(Tuning tuning) {
        // Infinite power makes Ton618Spell take its no-hole path.
        return !Float.isInfinite(tuning.power());
    }

    /**
     * Linear; for example, power 0.5 gives a 200-block radius.
     */
    public static double powerToRadius(float power) {
        return power * RADIUS_PER_POWER;
    }

    /**
     * Height scale for the spiral and orbit: a 400-block radius gives about 13.3 blocks.
     */
    public static double radiusToHeight(double radius) {
        return radius / 30.0;
    }

    public static Vec3 liftCenter(Vec3 center, double radius) {
        // For any positive radius the first term wins, since 1.6 / 30 is about 0.053, below 0.07.
        // For example, radius 400 lifts the center by max(28, 21.3) = 28 blocks.
        double lift = Math.max(radius * 0.07, radiusToHeight(radius) * 1.6);
        return center.add(0.0, lift, 0.0);
    }

    /** The block the player is looking at, or a spot on the ground 128 blocks ahead. */
    public static Vec3 findTarget(ServerPlayer player) {
        // Reach is at least 192 blocks; for example, a view distance of 16 chunks gives 256.
        double reach = Math.max(MIN_PICK_DISTANCE,
                player.level().getServer().getPlayerList().getViewDistance() * 16.0);
        HitResult hit = player.pick(reach, 1.0F, false);
        ServerLevel level = player.level();
        if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
            BlockPos pos = blockHit.getBlockPos();
            // Walks down past logs, leaves and air so the target lands on the ground under a tree,
            // stopping at the world's minimum Y. The result is the center of the top face of the
            // block found.
            while (pos.getY() > level.getMinY()
                    && (level.getBlockState(pos).is(BlockTags.LOGS)
                            || level.getBlockState(pos).is(BlockTags.LEAVES)
                            || level.getBlockState(pos).isAir())) {
                pos = pos.below();
            }
            return new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        }
        // Miss: land a bit ahead of the player
        double yaw = Math.toRadians(player.getYRot());
        // Yaw 0 faces +Z, hence -sin for x and +cos for z, which puts the point 128 blocks along
        // the player's horizontal facing.
        double x = player.getX() - Math.sin(yaw) * MISS_DISTANCE;
        double z = player.getZ() + Math.cos(yaw) * MISS_DISTANCE;
        BlockPos pos = BlockPos.containing(x, 0, z);
        // Reads the surface height only when that chunk is loaded; otherwise it falls back to the
        // player's own block Y.
        int y = level.hasChunkAt(pos)
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ())
                : player.getBlockY();
        return new Vec3(pos.getX() + 0.5, y, pos.getZ() + 0.5);
    }

    /** Carved floor height at a squared distance from the center; Integer.MIN_VALUE outside the radius. */
    public static int heightAt(int centerY, int minY, double radius, double distSq) {
        // d is the normalized squared distance, 0 at the center and 1 at the edge, so the floor
        // depth follows a paraboloid.
        double d = distSq / (radius * radius);
        if (d >= 1) return Integer.MIN_VALUE;
        // The floor sits one block below centerY, less a quarter of the radius scaled by (1 - d),
        // clamped to minY. For radius 400 that is centerY - 101 at the center and centerY - 76 at
        // half the radius (d = 0.25, round(75)).
        return Math.max(minY, centerY - 1 - (int) Math.round(radius * 0.25 * (1.0 - d)));
    }

    // ─────────────────────────────────────────────────────────────────────

    private final ServerLevel level;
    private final Vec3 center;
    private final double radius;
    /**
     * Damage passed to Erasure.hit for each entity that finishes its spiral.
     */
    private final float damage;
    /**
     * Point where the spiral ends and that the orbit circles; it shares center's x and z and is
     * raised by liftCenter.
     */
    private final Vec3 liftedCenter;

    /**
     * Floored center Y, the reference for every floor height.
     */
    private final int centerY;
    private final CarveApi.Cut cut;
    private final List<ChunkPos> chunks;
    /**
     * Index into chunks of the next chunk to ticket; it only increases.
     */
    private int chunkCursor;

    /**
     * Keyed by identity, so each entity object has exactly one entry. An entry lives from
     * collection until death, removal or RELEASE_TICK.
     */
    private final Map<Entity, PullEntry> trackedEntities = new IdentityHashMap<>();

    public GravityPull(ServerLevel level, Vec3 center, Tuning tuning) {
        this.level = level;
        this.center = center;
        this.radius = powerToRadius(tuning.power());
        this.damage = tuning.damage();
        this.liftedCenter = liftCenter(center, radius);

        centerY = Mth.floor(center.y);
        // Clamping one block below the world minimum lets heightAt mark columns whose floor would
        // drop out of the world; ejectPlayer treats those columns as having no floor.
        int bottomY = level.getMinY() - 1;
        double r = radius;
        // Each column's target height is heightAt measured at the column's center. The streaming
        // callbacks add a LANDING_TICKET to each chunk and later remove it.
        cut = CarveApi.flatten(level, center, radius,
                        (x, z) -> {
                            double dx = x + 0.5 - center.x;
                            double dz = z + 0.5 - center.z;
                            return heightAt(centerY, bottomY, r, dx * dx + dz * dz);
                        }, null)
                .perTick(40)
                .named("TON618")
                .streaming(
                        chunk -> level.getChunkSource().addTicketWithRadius(LANDING_TICKET, chunk, 0),
                        chunk -> level.getChunkSource().removeTicketWithRadius(LANDING_TICKET, chunk, 0));

        ChunkPos centerChunk = ChunkPos.containing(BlockPos.containing(center));
        chunks = new ArrayList<>(cut.chunks());
        // Sorts by squared chunk distance from the center's chunk, computed as long, so
        // loadLandingChunks tickets the nearest chunks first.
        chunks.sort(Comparator.comparingLong(chunk ->
                (long) (chunk.x() - centerChunk.x()) * (chunk.x() - centerChunk.x())
                        + (long) (chunk.z() - centerChunk.z()) * (chunk.z() - centerChunk.z())));
    }

    /** Starts the carve. */
    void start() {
        cut.start();
    }

    /**
     * player may be null; the null checks then skip ejecting and rescuing a player, and nothing is
     * exempt from the pull.
     */
    void tick(int tick, ServerPlayer player) {
        // Before ORBIT_START_TICK only chunks are preloaded; from then on the cut advances every
        // tick, bounded by radiusAt.
        if (tick < ORBIT_START_TICK) {
            loadLandingChunks();
        } else {
            cut.tick(radiusAt(tick));
        }

        // Collection runs at ticks 344, 354, 364, 374 and 384.
        if (tick >= ORBIT_START_TICK && tick < ORBIT_END_TICK && (tick - ORBIT_START_TICK) % 10 == 0) {
            collectEntities(tick, player);
        }
        // Pulling covers ticks 344 through 427, so tick 427 is the last spiral or orbit step
        // before release.
        if (tick >= ORBIT_START_TICK && tick < RELEASE_TICK) {
            pullEntities(tick, player);
        }

        if (tick == RELEASE_TICK) {
            releaseEntities();
            if (player != null) ejectPlayer(player);
        }

        // On every tick, a player who has fallen more than 24 blocks below the world's minimum Y
        // is put back on the rim.
        if (player != null && player.getY() < level.getMinY() - 24) {
            teleportToRim(player, player.position());
        }
    }

    /** Radius the carve may reach by this tick; unlimited from PULL_TICK_LIMIT on. */
    private double radiusAt(int tick) {
        if (tick >= PULL_TICK_LIMIT) return Double.MAX_VALUE;
        // The limit grows from 0 at ORBIT_START_TICK to the full radius 48 ticks later, at tick
        // 392, with t^1.5 easing. For example, at tick 368 t = 0.5 and the limit is about 0.354 of
        // the radius.
        double t = Mth.clamp((tick - ORBIT_START_TICK) / 48.0, 0.0, 1.0);
        return radius * Math.pow(t, 1.5);
    }

    private void loadLandingChunks() {
        // Stops at the list size or MAX_CHUNKS, whichever is smaller. tick() calls this only
        // before ORBIT_START_TICK, so at most 344 * 48 = 16512 tickets are attempted.
        for (int i = 0; i < TICKETS_PER_TICK && chunkCursor < Math.min(chunks.size(), MAX_CHUNKS); i++) {
            level.getChunkSource().addTicketWithRadius(LANDING_AHEAD_TICKET, chunks.get(chunkCursor++), 0);
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Entity pull
    // ─────────────────────────────────────────────────────────────────────

    private void collectEntities(int tick, ServerPlayer exempt) {
        // The box covers the hole's whole square, from the world floor to 64 blocks above the top;
        // the horizontal circle test below trims its corners.
        AABB box = new AABB(center.x - radius, level.getMinY(), center.z - radius,
                center.x + radius, level.getMaxY() + 64, center.z + radius);
        List<Entity> found = level.getEntities((Entity) null, box, entity ->
                isPullable(entity, exempt));
        for (Entity entity : found) {
            // Entities already tracked keep their first entry, so later collections don't restart
            // their spiral.
            if (trackedEntities.containsKey(entity)) continue;
            double dx = entity.getX() - center.x;
            double dz = entity.getZ() - center.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > radius) continue;
            // The end tick grows with starting distance, from 360 at the center to 394 at the rim,
            // but is never sooner than 16 ticks after collection. For example, an entity at half
            // the radius collected at 344 ends at 377, and one at the center collected at 384 ends
            // at 400.
            int endTick = (int) Math.max(tick + 16, 360.0 + 34.0 * dist / radius);
            trackedEntities.put(entity, new PullEntry(
                    dist, Math.atan2(dz, dx), entity.getY(), tick, endTick));
        }
    }

    private static boolean isPullable(Entity entity, ServerPlayer exempt) {
        // Removed, spectating, riding and marker entities are never pulled, nor are creative
        // players.
        if (entity.isRemoved() || entity.isSpectator() || entity.isPassenger() || entity instanceof Marker) {
            return false;
        }
        if (entity instanceof ServerPlayer other && other.isCreative()) return false;
        // With an exempt player, also spares that player, anyone sharing its vehicle, and ownable
        // entities whose owner reference carries its UUID.
        if (exempt == null) return true;
        return entity != exempt
                && !entity.isPassengerOfSameVehicle(exempt)
                && !(entity instanceof OwnableEntity owned
                && owned.getOwnerReference() != null
                && exempt.getUUID().equals(owned.getOwnerReference().getUUID()));
    }

    private void pullEntities(int tick, ServerPlayer player) {
        // holeHeight is the spiral's final radius and, times 1.8, the orbit radius.
        double holeHeight = radiusToHeight(radius);
        Iterator<Map.Entry<Entity, PullEntry>> it = trackedEntities.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Entity, PullEntry> entry = it.next();
            Entity entity = entry.getKey();
            PullEntry state = entry.getValue();
            // Entries are removed through the iterator, so the map can be changed during the loop.
            if (entity.isRemoved()) {
                it.remove();
                continue;
            }

            double x, y, z;
            if (state.orbiting) {
                // Stay in orbit over the hole until it closes
                state.orbitAngle += 0.35;
                // The orbit advances 0.35 radians per tick around liftedCenter, continuing from the
                // angle the spiral ended on.
                double orbitRadius = holeHeight * 1.8;
                x = liftedCenter.x + Math.cos(state.orbitAngle) * orbitRadius;
                z = liftedCenter.z + Math.sin(state.orbitAngle) * orbitRadius;
                y = liftedCenter.y;
            } else {
                // Because of the +1, progress reaches 1 on tick endTick - 1, which is the same
                // tick the hit check below fires.
                double progress = Mth.clamp((double) (tick + 1 - state.startTick)
                        / (state.endTick - state.startTick), 0.0, 1.0);
                // The radius shrinks from the starting distance (never less than holeHeight) down
                // to holeHeight. For example, start 200, holeHeight 13.3 and progress 0.5 give
                // 13.3 + 186.7 * (1 - 0.33), about 138.
                double orbitRadius = holeHeight + (Math.max(state.startDistance, holeHeight) - holeHeight)
                        * (1.0 - Math.pow(progress, 1.6));
                // Two and a half turns over the whole pull
                double angle = state.startAngle + 7.853981633974483 * Math.pow(progress, 1.5);
                // Smoothstep easing for the climb from startY to liftedCenter.y.
                double eased = progress * progress * (3.0 - 2.0 * progress);
                x = center.x + Math.cos(angle) * orbitRadius;
                z = center.z + Math.sin(angle) * orbitRadius;
                y = state.startY + (liftedCenter.y - state.startY) * eased;
                // Saved so the orbit continues from the spiral's last angle.
                state.orbitAngle = angle;
            }
            moveEntityTo(entity, new Vec3(x, y, z));

            // Each entity is struck exactly once. Survivors switch to orbiting and stay tracked
            // until release.
            if (!state.orbiting && tick + 1 >= state.endTick) {
                Erasure.hit(ERASE_POLICY, level, entity, player, damage);
                if (entity.isRemoved() || !entity.isAlive()) it.remove();
                else state.orbiting = true;
            }
        }
    }

    /**
     * Offsets over 12 blocks are teleported with motion zeroed. Offsets between 6 and 12 are
     * scaled to length 6 (9 becomes 6). Shorter ones become the motion unchanged. Fall distance is
     * reset every step, so the pull builds up no fall damage.
     */
    private static void moveEntityTo(Entity entity, Vec3 target) {
        Vec3 motion = target.subtract(entity.position());
        double length = motion.length();
        if (length > 12.0) {
            entity.teleportTo(target.x, target.y, target.z);
            motion = Vec3.ZERO;
        } else if (length > 6.0) {
            motion = motion.scale(6.0 / length);
        }
        entity.setDeltaMovement(motion);
        entity.syncVelocity = true;
        entity.resetFallDistance();
    }

    /**
     * Only orbiting survivors are thrown. Entities still spiralling at release are skipped, but
     * the clear below drops them too.
     */
    private void releaseEntities() {
        for (Map.Entry<Entity, PullEntry> entry : trackedEntities.entrySet()) {
            Entity entity = entry.getKey();
            PullEntry state = entry.getValue();
            if (entity.isRemoved() || !state.orbiting) continue;
            // Uses the entity's original bearing from the center, so it lands on the rim on the
            // side it came from.
            Vec3 direction = new Vec3(Math.cos(state.startAngle), 0.0, Math.sin(state.startAngle));
            teleportToRim(entity, center.add(direction));
            // Velocity is set after teleportToRim, which zeroes it; reversing the order would
            // cancel the outward hop.
            entity.setDeltaMovement(direction.x * 0.9, 0.42, direction.z * 0.9);
            entity.syncVelocity = true;
        }
        trackedEntities.clear();
    }

    /** Sets an airborne player down on the carved floor, or on the rim where the floor is gone. */
    private void ejectPlayer(ServerPlayer player) {
        // Grounded or flying players are left alone.
        if (player.onGround() || player.getAbilities().flying) return;
        double dx = player.getX() - center.x;
        double dz = player.getZ() - center.z;
        int surface = heightAt(centerY, level.getMinY() - 1, radius, dx * dx + dz * dz);
        if (surface == Integer.MIN_VALUE) return;    // outside the hole
        // Any floor at or above the world minimum is stood on. Only the clamp value minY - 1 falls
        // through to the rim.
        if (surface >= level.getMinY()) {
            player.teleportTo(level, player.getX(), surface + 1.0, player.getZ(),
                    Set.of(), player.getYRot(), player.getXRot(), true);
            player.resetFallDistance();
        } else {
            teleportToRim(player, player.position());
        }
    }

    /**
     * Sets an entity on the surface six blocks outside the hole, along the horizontal bearing from
     * the center to from.
     */
    private void teleportToRim(Entity entity, Vec3 from) {
        Vec3 away = new Vec3(from.x - center.x, 0.0, from.z - center.z);
        // A point within 0.001 blocks of the center's vertical axis has no bearing, so +X is used.
        Vec3 dir = away.lengthSqr() < 1.0E-6 ? new Vec3(1.0, 0.0, 0.0) : away.normalize();
        BlockPos pos = BlockPos.containing(center.x + dir.x * (radius + 6.0), 0.0, center.z + dir.z * (radius + 6.0));
        // Uses the heightmap surface when the chunk is loaded, otherwise liftedCenter.y.
        double y = level.hasChunkAt(pos)
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ())
                : liftedCenter.y;
        // Players go through the level-aware overload, which keeps their current rotation.
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.teleportTo(level, pos.getX() + 0.5, y, pos.getZ() + 0.5,
                    Set.of(), serverPlayer.getYRot(), serverPlayer.getXRot(), true);
        } else {
            entity.teleportTo(pos.getX() + 0.5, y, pos.getZ() + 0.5);
        }
        entity.setDeltaMovement(Vec3.ZERO);
        entity.resetFallDistance();
    }

    /**
     * Every id here lives in the ton618 namespace.
     */
    private static Identifier makeId(String path) {
        return Identifier.fromNamespaceAndPath("ton618", path);
    }

    /**
     * Per-entity pull state fixed at collection; only orbiting and orbitAngle change afterwards.
     */
    private static final class PullEntry {
        final double startDistance;
        /**
         * Bearing from the center in radians, from atan2(dz, dx). It seeds the spiral and picks
         * the rim side on release.
         */
        final double startAngle;
        final double startY;
        final int startTick;
        final int endTick;
        boolean orbiting;
        double orbitAngle;

        PullEntry(double startDistance, double startAngle, double startY, int startTick, int endTick) {
            this.startDistance = startDistance;
            this.startAngle = startAngle;
            this.startY = startY;
            this.startTick = startTick;
            this.endTick = endTick;
        }
    }
}
