/*
 * Base for client effects built from a spell payload. The constructor unpacks positions, seed,
 * flags and speed. tick turns a fractional clock, advanced by speed, into whole onTick calls,
 * so an effect can run slower or faster than the client tick. Render code reads that same clock
 * through interpolatedTicks and tickOf. EffectManager drives the rest of the effect's life
 * through isDone, cullDistance, the post and screen hooks, and dispose. EffectManager calls
 * these under its own names; the final bridges below hand each call to the hook a subclass
 * overrides: dispose to stopSounds, pausesSounds to isVisibleAt, casterPose to getCasterPose,
 * center() to getPosition, addPasses to collectPostPasses and applyScreenFx to
 * applyScreenEffects.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.net.SpellFxPayload;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_6880;

/** Base for spell particle effects. Subclasses advance tick-by-tick and spawn particles. */
public abstract class HoleEffect {
    protected final Skill skill;
    protected final SpellFxPayload payload;
    /** The caster's position (payload x, y, z). */
    protected final class_243 pivot;
    /** The hole centre (payload dx, dy, dz). */
    protected final class_243 center;
    protected final long seed;
    /** The seed phase, 0..1; see the constructor. */
    protected final float seedPhase;
    protected final boolean mirrored;
    protected final class_5819 random;
    protected final float speed;
    protected int age;
    /** Fractional animation position — advances {@link #speed} per client tick via
     *  {@link #tick}. */
    private double clock;
    private Subject subject;

    protected HoleEffect(SpellFxPayload payload) {
        this.skill = SkillSet.byIndex("ton618", payload.skillIndex());
        this.payload = payload;
        this.pivot = new class_243(payload.x(), payload.y(), payload.z());
        this.center = new class_243(payload.centerX(), payload.centerY(), payload.centerZ());
        this.seed = payload.seed();
        // The low 16 bits of the seed map to a value from 0 to 1; 0x8000, for example, gives about
        // 0.5.
        this.seedPhase = (float) ((seed & 0xFFFFL) / 65535.0);
        // Bit 0 of the flags selects the mirrored variant. Spell.toPacket sets it for hostile
        // casts.
        this.mirrored = (payload.flags() & 1) != 0;
        // Seeding from the payload means clients that make the same calls in the same order draw
        // the same sequence.
        this.random = class_5819.method_43049(seed);
        this.speed = Tuning.SPEED.clamp(payload.speed());
    }

    /** Run this effect's per-tick callbacks for every whole tick the fractional position has
     *  reached, then advance it by {@link #speed}. */
    final void tick(class_310 client, class_638 world) {
        // age is protected, so if it has been pushed past clock + 1, the fractional position
        // is pulled up to it and the two agree again.
        if (age > clock + 1.0) clock = age; // resync when the step count ran ahead
        // The epsilon absorbs rounding: ten steps of 0.1 sum to 0.9999999999999999, which would
        // floor to 0 without it.
        int last = (int) Math.floor(clock + 1.0e-6);
        // At speed 0.5, onTick fires on every other client tick. At speed 2, after the first tick
        // it fires twice per tick: for t = 1 and 2, then for 3 and 4.
        while (age <= last) {
            onTick(client, world, age);
            age++;
        }
        clock += speed;
    }

    /** The render-time animation tick, scaled by {@link #speed} and interpolated by
     *  {@code partialTick}. */
    public float interpolatedTicks(float partialTick) {
        // By now clock has already moved past the shown tick, so subtracting speed and adding
        // one places the value at that tick's start. At speed 1, after the first tick, this gives
        // 1 + partialTick.
        return age == 0 ? partialTick * speed
                : (float) (clock - speed + 1.0 + partialTick * speed);
    }

    public float getSpeed() {
        return speed;
    }

    /** The per-step callback, run by {@link #tick} for every whole tick the fractional position
     *  reaches. */
    protected abstract void onTick(class_310 client, class_638 world, int t);

    public boolean isDone() {
        // The step for t equal to the duration still runs. With duration 40, steps 0 to 40 run,
        // and the effect is done once age reaches 41.
        return age > getDuration();
    }

    protected int getDuration() {
        return skill.duration();
    }

    /** Called by EffectManager when the effect is removed or evicted; stops its sounds. */
    final void dispose() {
        stopSounds();
    }

    protected void stopSounds() {
    }

    /** The point culled against the camera; EffectManager reads it through {@link #center()}. */
    public class_243 getPosition() {
        return center;
    }

    /** Bridge to {@link #getPosition()}, which a subclass may override (TonEffect returns the
     *  camera there, so it is never culled). Not the {@link #center} field. */
    public final class_243 center() {
        return getPosition();
    }

    /** Distance beyond which this effect stops adding its post passes and screen effects. */
    public double cullDistance() {
        // EffectManager skips this effect's post passes and screen effects while center() is
        // farther than this from the camera.
        return 600.0;
    }

    /** Bridge to {@link #collectPostPasses}. */
    public final void addPasses(RenderContext ctx, List<PostPass> out) {
        collectPostPasses(ctx, out);
    }

    public void collectPostPasses(RenderContext ctx, List<PostPass> out) {
    }

    /** Screen-space effects, applied together with the post passes. Bridge to
     *  {@link #applyScreenEffects}. */
    public final void applyScreenFx(RenderContext ctx, ScreenFx fx) {
        applyScreenEffects(ctx, fx);
    }

    public void applyScreenEffects(RenderContext ctx, ScreenFx fx) {
    }

    /** 2D overlay in GUI space. */
    public void renderOverlay(class_332 graphics, RenderContext ctx) {
    }

    /** The id of the entity this effect is bound to (the caster). */
    public int action() {
        return payload.casterId();
    }

    /** Same as {@link #action()}: the caster's entity id. */
    public int getCasterId() {
        return payload.casterId();
    }

    public Skill getSkill() {
        return skill;
    }

    public long getSeed() {
        return seed;
    }

    public int getAge() {
        return age;
    }

    /** The cinematic {@link Subject} for the camera director: follows the bound entity when it
     *  exists client-side, else the effect's pivot. */
    public Subject getSubject() {
        // The subject is built once and cached. feet looks the entity up again on every call, so
        // the subject follows it as it moves.
        if (subject == null) {
            // Reads the payload's scale as a yaw in degrees: 0 faces +Z and 90 faces -X.
            double radians = Math.toRadians(payload.casterYaw());
            class_243 fallbackForward = new class_243(-Math.sin(radians), 0.0, Math.cos(radians));
            subject = new Subject() {
                @Override
                public class_243 feet(float partialTick) {
                    class_638 world = class_310.method_1551().field_1687;
                    class_1297 entity = world == null ? null : findEntity(world);
                    return entity != null ? entity.method_30950(partialTick) : pivot;
                }

                public class_243 target() {
                    return anchor();
                }

                @Override
                public class_243 forward() {
                    return fallbackForward;
                }
            };
        }
        return subject;
    }

    /** The subject's target point; defaults to the payload's hole centre. */
    protected class_243 anchor() {
        return center;
    }

    /** The caster pose for the player model, or null; EffectManager reads it through
     *  {@link #casterPose}. */
    CasterPose getCasterPose(float partialTick) {
        return null;
    }

    /** Bridge to {@link #getCasterPose}. */
    final CasterPose casterPose(float partialTick) {
        return getCasterPose(partialTick);
    }

    /** Whether this effect reaches the camera position; sounds are paused while any does. */
    boolean isVisibleAt(class_243 cameraPos) {
        return false;
    }

    /** Bridge to {@link #isVisibleAt}, asked by EffectManager every tick. */
    final boolean pausesSounds(class_243 cameraPos) {
        return isVisibleAt(cameraPos);
    }

    /** The bound entity when it exists client-side; null otherwise. */
    protected class_1297 findEntity(class_638 world) {
        return world.method_8469(payload.casterId());
    }

    // ---- Helpers ----
    protected class_243 resolveFeet(RenderContext ctx) {
        class_638 world = ctx.client().field_1687;
        class_1297 entity = world == null ? null : findEntity(world);
        // This position is interpolated by the partial tick, unlike entityPosition, which returns
        // the entity's current position.
        return entity != null ? entity.method_30950(ctx.partialTick()) : pivot;
    }

    protected class_243 entityPosition(class_638 world) {
        class_1297 entity = findEntity(world);
        return entity != null ? entity.method_73189() : pivot;
    }

    /** The fractional animation position for render-phase math. */
    protected float tickOf(RenderContext ctx) {
        return interpolatedTicks(ctx.partialTick());
    }

    /** 0..1 rise-then-fall envelope over timeline ticks. */
    protected static float curve(float ticks, float in0, float in1, float out0, float out1) {
        // in ramps from in0 to in1 and out ramps from out0 to out1, and the result is their
        // product. With 0, 10, 20 and 30, ticks 15 gives 1 and ticks 25 gives 0.5. The 0.001 floor
        // keeps equal endpoints from dividing by zero and turns that ramp into a step.
        double in = class_3532.method_15350((ticks - in0) / Math.max(in1 - in0, 0.001), 0.0, 1.0);
        double out = class_3532.method_15350((ticks - out0) / Math.max(out1 - out0, 0.001), 0.0, 1.0);
        return (float) (in * (1.0 - out));
    }

    protected double jitter(double radius) {
        // Draws from the shared seeded random, so each call shifts every later draw.
        return random.method_43059() * radius;
    }

    protected static void playSound(class_638 world, class_3414 sound, class_243 position, float volume, float pitch) {
        // Plays under class_3419.field_15248 (players), which EffectManager leaves running when it
        // pauses other sounds.
        world.method_8486(position.field_1352, position.field_1351, position.field_1350, sound, class_3419.field_15248,
                volume, pitch, false);
    }

    /** Play the sound held by a {@link class_6880} registry entry. */
    protected static void playHeldSound(class_638 world, class_6880<class_3414> sound, class_243 position,
                                        float volume, float pitch) {
        playSound(world, sound.comp_349(), position, volume, pitch);
    }

    protected static void emit(class_638 world, class_2394 options,
                               class_243 position, double vx, double vy, double vz) {
        world.method_8466(options, true, false, position.field_1352, position.field_1351, position.field_1350,
                vx, vy, vz);
    }

    /** Pack an RGB int + size into vanilla dust options. */
    protected static class_2390 dustOptions(int rgb, float size) {
        return new class_2390(rgb, size);
    }

    /** Scratch buffer of 4 floats per quad. */
    protected static float[] newQuadBuffer(int quads) {
        // Allocates four floats per quad; zero quads gives an empty array.
        return new float[quads * 4];
    }
}
