/*
 * Pushes entities away from a center in timed waves, driven by tick(tick, player) from the owning
 * spell. At PUSH_TICK a single shove goes out along the reverse of DevouredWorld.pullDirection.
 * With a hole it is scaled by falloff; with no hole (intensity 0) it hits at full strength across
 * every other dimension. With a hole, each ShockType's start tick gathers entities in range into
 * pushed with a due tick that grows with distance. The knockback therefore sweeps outward as a
 * ring, and each entry fires once and is dropped.
 */
package cyou.rimuru.ton618.hole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ShockwavePush {
    public static final int PUSH_TICK = 272;

    /**
     * Each wave reaches its full range duration ticks after its start. Force and lift rise from
     * their base toward base plus growth as proximity approaches 1.
     */
    public enum ShockType {
        TOUCHDOWN(330, 30, 1.5, 48, 0.5, 0.9, 0.3, 0.2, 0.3F),
        BLAST(434, 44, 2.5, 64, 0.8, 1.6, 0.45, 0.3, 1.0F);

        public final int tick;
        public final int duration;
        private final double rangePerIntensity;
        private final double baseRange;
        private final double baseForce;
        private final double forceGrowth;
        private final double baseLift;
        private final double liftGrowth;
        public final float volume;

        ShockType(int tick, int duration, double rangePerIntensity, double baseRange, double baseForce,
                  double forceGrowth, double baseLift, double liftGrowth, float volume) {
            this.tick = tick;
            this.duration = duration;
            this.rangePerIntensity = rangePerIntensity;
            this.baseRange = baseRange;
            this.baseForce = baseForce;
            this.forceGrowth = forceGrowth;
            this.baseLift = baseLift;
            this.liftGrowth = liftGrowth;
            this.volume = volume;
        }

        /**
         * For example, intensity 400 gives 648 blocks for TOUCHDOWN and 1064 for BLAST.
         */
        public double rangeAt(double intensity) {
            return intensity * rangePerIntensity + baseRange;
        }

        /**
         * The full range scaled by how far time is through the wave's window: 0 before the start
         * tick, and the whole range from tick + duration on.
         */
        public double edgeRangeAt(double time, double intensity) {
            return rangeAt(intensity) * Mth.clamp((time - tick) / duration, 0.0, 1.0);
        }

        /**
         * Linear arrival time; for example, TOUCHDOWN at intensity 400 reaches an entity 324
         * blocks out at 330 + 0.5 * 30 = 345.
         */
        public double tickForDistance(double distance, double intensity) {
            return tick + distance / rangeAt(intensity) * duration;
        }

        /**
         * The windows, 330 to 359 and 434 to 477, don't overlap, so at most one type matches;
         * ticks outside both give null.
         */
        public static ShockType fromTick(double tick) {
            for (ShockType type : values()) {
                if (tick >= type.tick && tick < type.tick + type.duration) return type;
            }
            return null;
        }
    }

    /**
     * dueTick is when the knockback fires; proximity runs from 1 at the center to 0 at the wave's
     * range.
     */
    private record PushedEntity(Entity entity, ShockType shock, int dueTick, double proximity) {
    }

    private final ServerLevel level;
    private final Vec3 center;
    /**
     * Hole radius in blocks, or 0 with no hole; it sets ranges and falloff.
     */
    private final double intensity;
    private final List<PushedEntity> pushed = new ArrayList<>();

    public ShockwavePush(ServerLevel level, Vec3 center, double intensity) {
        this.level = level;
        this.center = center;
        this.intensity = intensity; 
    }

    /** 1 within the given radius, fading to 0 over four more radii plus 64 blocks. */
    public static double falloff(double distance, double intensity) {
        // At intensity 400 this is 1 up to 400 blocks, 0.5 at 1232, and 0 at 2064, which matches
        // pushNearby's range of intensity * 5 + 64.
        return Mth.clamp(1.0 - (distance - intensity) / (intensity * 4.0 + 64.0), 0.0, 1.0);
    }

    void tick(int tick, ServerPlayer player) {
        // One radial shove away from the hole at PUSH_TICK.
        if (tick == PUSH_TICK) pushNearby(player);
        // Without a hole, only the single shove above ever happens.
        if (intensity <= 0.0) return;
        for (ShockType shock : ShockType.values()) {
            if (tick == shock.tick) collectPushed(shock, player);
        }
        // An entry leaves the list when its entity is gone or has changed level, or on the tick it
        // fires. Pushability is checked again at firing, so entities that became exempt after
        // collection are skipped.
        pushed.removeIf(entry -> {
            if (entry.entity.isRemoved() || entry.entity.level() != level) return true;
            if (tick >= entry.dueTick) {
                if (isPushable(entry.entity, player)) {
                    // The direction is taken from where the entity stands at firing, not at
                    // collection.
                    Vec3 horizontal = new Vec3(entry.entity.getX() - center.x, 0.0,
                            entry.entity.getZ() - center.z).normalize();
                    applyKnockback(entry.entity,
                            horizontal.scale(entry.shock.baseForce + entry.shock.forceGrowth * entry.proximity),
                            entry.shock.baseLift + entry.shock.liftGrowth * entry.proximity);
                }
                return true;
            }
            return false;
        });
    }

    private void pushNearby(ServerPlayer player) {
        // Every entity gets the same horizontal direction, wherever it stands.
        Vec3 horizontal = new Vec3(-DevouredWorld.pullDirection.x, 0.0, -DevouredWorld.pullDirection.z).normalize();
        if (intensity <= 0.0) {
            // No hole: shove every entity in every other dimension.
            for (ServerLevel serverLevel : level.getServer().getAllLevels()) {
                // Skips the devoured dimension; every pushable entity in the server's other levels
                // gets the full-strength shove.
                if (serverLevel.dimension() == DevouredWorld.devouredDimension) continue;
                for (Entity entity : serverLevel.getAllEntities()) {
                    if (!isPushable(entity, player)) continue;
                    applyKnockback(entity, horizontal.scale(0.85), 0.36);
                }
            }
            return;
        }
        double range = intensity * 5.0 + 64.0;

        for (Entity entity : level.getEntities((Entity) null, searchBox(range), entity ->
                isPushable(entity, player))) {
            double distance = distanceFromCenter(entity);
            double proximity = falloff(distance, intensity);
            // The search box is square, so its corners lie beyond the range, where falloff is 0.
            if (proximity <= 0.0) continue;
            applyKnockback(entity, horizontal.scale(0.85 * proximity), 0.36 * proximity);
        }
    }

    private void collectPushed(ShockType shock, ServerPlayer player) {
        double range = shock.rangeAt(intensity);

        for (Entity entity : level.getEntities((Entity) null, searchBox(range), entity ->
                isPushable(entity, player))) {
            double distance = entity.position().distanceTo(center);
            if (distance > range) continue;
            // The due tick is rounded up. At 324 of 648 blocks proximity is 0.5, so TOUCHDOWN adds
            // 0.5 + 0.9 * 0.5 = 0.95 of horizontal push and 0.3 + 0.2 * 0.5 = 0.4 of lift.
            pushed.add(new PushedEntity(entity, shock, Mth.ceil(shock.tickForDistance(distance, intensity)),
                    1.0 - distance / range));
        }
    }

    private AABB searchBox(double range) {
        return new AABB(center.x - range, level.getMinY(), center.z - range, center.x + range, level.getMaxY() + 64, center.z + range);
    }

    private double distanceFromCenter(Entity entity) {
        double dx = entity.getX() - center.x;
        double dz = entity.getZ() - center.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static void applyKnockback(Entity entity, Vec3 horizontal, double lift) {
        // Adds to the current velocity instead of replacing it, so overlapping shoves stack.
        entity.setDeltaMovement(entity.getDeltaMovement().add(horizontal.x, lift, horizontal.z));
        entity.syncVelocity = true;
        entity.resetFallDistance();
    }

    /**
     * Compared with GravityPull's rules, this also spares entities without physics, plus hanging,
     * display and interaction entities. Ownership is checked by comparing the owner object to
     * player.
     */
    private static boolean isPushable(Entity entity, ServerPlayer player) {
        if (entity.isRemoved() || entity.isSpectator() || entity.isPassenger() || entity.noPhysics
                || entity instanceof Marker) return false;

        // Hanging decorations and display-only entities stay put.
        if (entity instanceof HangingEntity || entity instanceof Display || entity instanceof Interaction) return false;
        if (entity instanceof ServerPlayer other && other.isCreative()) return false;
        if (player == null) return true;
        return entity != player && !entity.isPassengerOfSameVehicle(player)
                && !(entity instanceof OwnableEntity owned && owned.getOwner() == player);
    }
}
