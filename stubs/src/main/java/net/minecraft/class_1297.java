// Stand-in for Minecraft's class_1297 (Entity): position, velocity with drag and gravity, rotation, removal.
package net.minecraft;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final class_5819 random = class_5819.method_43047();
    protected class_1937 world;
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    private boolean onGround;
    private boolean removed;
    private boolean sneaking;
    private float fallDistance;
    public boolean field_6037;
    public boolean field_5960;
    protected final String name;

    protected class_1297(class_1937 world, String name) {
        this.world = world;
        this.name = name;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31478() {
        return class_3532.method_15357(y);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    /** The position between the last tick and this one; the stand-in keeps no last position, so it is the current one. */
    public class_243 method_30950(float tickProgress) {
        return method_73189();
    }

    public class_1937 method_73183() {
        return world;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public void method_5859(double x, double y, double z) {
        method_5814(x, y, z);
    }

    /** Moves to a place in a world; another world moves the entity between the worlds' lists. */
    public boolean method_48105(class_3218 target, double x, double y, double z, Set<class_2709> flags, float yaw,
                                float pitch, boolean resetCamera) {
        // The position flags and resetCamera are ignored, so x, y and z are always taken as
        // absolute and the call always returns true, unlike Minecraft, where flags mark
        // coordinates as relative.
        if (target != world) {
            world.removeEntity(this);
            class_1937 origin = world;
            world = target;
            target.addEntity(this);
            onWorldChanged((class_3218) origin, target);
        }
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
        return true;
    }

    protected void onWorldChanged(class_3218 origin, class_3218 destination) {
    }

    public void method_38785() {
        fallDistance = 0;
    }

    public void method_5848() {
    }

    public boolean method_5765() {
        // This is fixed at false in this stub, and method_5848 does nothing, unlike Minecraft,
        // where an entity can ride another.
        return false;
    }

    public boolean method_5794(class_1297 other) {
        return false;
    }

    public class_5819 method_59922() {
        return random;
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_31472() {
        removed = true;
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        return false;
    }

    public void method_5768(class_3218 world) {
        method_31472();
    }

    public float method_5751() {
        // Eye height is fixed at zero here, so rays start at the feet unless a subclass overrides
        // this; Minecraft takes it from the entity's dimensions.
        return 0.0F;
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    /** The look vector from yaw and pitch, as the game computes it. */
    public class_243 method_5828(float tickDelta) {
        double f = Math.toRadians(pitch), g = Math.toRadians(-yaw);
        return new class_243(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }

    /** Casts a ray from the eyes along the look vector; the result misses at the end of the ray. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 eye = method_33571(), look = method_5828(tickDelta);
        // The ray samples points every 0.05 blocks and stops at the first non-air block, treated
        // as a full cube. It ignores includeFluids, unlike Minecraft's exact block-shape raycast.
        for (double d = 0; d <= maxDistance; d += 0.05) {
            class_243 at = eye.method_1019(look.method_1021(d));
            class_2338 pos = class_2338.method_49638(at);
            if (!world.method_8320(pos).method_26215()) return new class_3965(at, pos, false);
        }
        class_243 end = eye.method_1019(look.method_1021(maxDistance));
        return new class_3965(end, class_2338.method_49638(end), true);
    }

    protected boolean hasGravity() {
        return !field_5960;
    }

    /** One tick of movement: gravity, landing on the first solid block below, then drag. */
    public void method_5773() {
        if (hasGravity()) velocity = velocity.method_1031(0, -0.08, 0);
        double nx = x + velocity.field_1352, ny = y + velocity.field_1351, nz = z + velocity.field_1350;
        onGround = false;
        // Only the column at the new x and z is searched, and only while falling; sideways
        // movement never collides with blocks, unlike Minecraft's box collision.
        if (!field_5960 && velocity.field_1351 <= 0) {
            int from = class_3532.method_15357(y - 1.0E-4), to = class_3532.method_15357(ny);
            for (int by = from; by >= to && by >= world.method_31607(); by--) {
                if (!world.method_8320(class_2338.method_49637(nx, by, nz)).method_26215()) {
                    ny = by + 1;
                    onGround = true;
                    velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
                    break;
                }
            }
        }
        if (ny < y) fallDistance += (float) (y - ny);
        method_5814(nx, ny, nz);
        double friction = onGround ? 0.546 : 0.91;
        velocity = new class_243(velocity.field_1352 * friction, velocity.field_1351 * 0.98, velocity.field_1350 * friction);
        if (y < world.method_31607() - 64) onVoid();
    }

    /** Below the world: things are gone. */
    protected void onVoid() {
        method_31472();
    }

    @Override
    public String toString() {
        return name + "#" + id;
    }
}
