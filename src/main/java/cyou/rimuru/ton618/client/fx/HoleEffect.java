/*
 * Base for client effects built from a spell packet. The constructor unpacks positions, seed,
 * flags and speed. tick3 turns a fractional position, advanced by speed, into whole onStep calls,
 * so an effect can run slower or faster than the client tick. Render code reads that same position
 * through interpolatedTicks and progressFor. FxManager drives the rest of the effect's life
 * through isFinished, getRange, the post and screen hooks, and onRemove.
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Base for spell particle effects. Subclasses advance tick-by-tick and spawn particles. */
public abstract class Effect {
    protected final Skill skill;
    protected final SpellFxPayload packet;
    protected final Vec3 origin;
    protected final Vec3 target;
    protected final long seed;
    protected final float phase;
    protected final boolean mirrored;
    protected final RandomSource random;
    protected final float speed;
    protected int ticks;
    /** Fractional animation position — advances {@link #speed} per client tick via
     *  {@link #tick3}. */
    private double progress;
    private Subject subject;

    protected Effect(SpellFxPayload packet) {
        this.skill = SkillSet.byIndex("ton618", packet.getCasterId());
        this.packet = packet;
        this.origin = new Vec3(packet.getOriginX(), packet.getOriginY(), packet.getOriginZ());
        this.target = new Vec3(packet.getTargetX(), packet.getTargetY(), packet.getTargetZ());
        this.seed = packet.getSeed();
        // The low 16 bits of the seed map to a value from 0 to 1; 0x8000, for example, gives about
        // 0.5.
        this.phase = (float) ((seed & 0xFFFFL) / 65535.0);
        // Bit 0 of the flags selects the mirrored variant.
        this.mirrored = (packet.getFlags() & 1) != 0;
        // Seeding from the packet means clients that make the same calls in the same order draw
        // the same sequence.
        this.random = RandomSource.create(seed);
        this.speed = Tuning.SPEED.clamp(packet.getSpeed());
    }

    /** Run this effect's per-tick callbacks for every whole tick the fractional position has
     *  reached, then advance it by {@link #speed}. */
    final void tick3(Minecraft mc, ClientLevel level) {
        // ticks is protected, so if it has been pushed past progress + 1, the fractional position
        // is pulled up to it and the two agree again.
        if (ticks > progress + 1.0) progress = ticks; // resync when the step count ran ahead
        // The epsilon absorbs rounding: ten steps of 0.1 sum to 0.9999999999999999, which would
        // floor to 0 without it.
        int last = (int) Math.floor(progress + 1.0e-6);
        // At speed 0.5, onStep fires on every other client tick. At speed 2, after the first tick
        // it fires twice per tick: for t = 1 and 2, then for 3 and 4.
        while (ticks <= last) {
            onStep(mc, level, ticks);
            ticks++;
        }
        progress += speed;
    }

    /** The render-time animation tick, scaled by {@link #speed} and interpolated by
     *  {@code partialTick}. */
    public float interpolatedTicks(float partialTick) {
        // By now progress has already moved past the shown tick, so subtracting speed and adding
        // one places the value at that tick's start. At speed 1, after the first tick, this gives
        // 1 + partialTick.
        return ticks == 0 ? partialTick * speed
                : (float) (progress - speed + 1.0 + partialTick * speed);
    }

    public float getSpeed() {
        return speed;
    }

    /** The per-step callback, run by {@link #tick3} for every whole tick the fractional position
     *  reaches. */
    protected abstract void onStep(Minecraft mc, ClientLevel level, int t);

    public boolean isFinished() {
        // The step for t equal to the duration still runs. With duration 40, steps 0 to 40 run,
        // and the effect finishes once ticks reaches 41.
        return ticks > getDuration();
    }

    protected int getDuration() {
        return skill.duration();
    }

    protected void onRemove() {
    }

    public Vec3 getTarget() {
        return target;
    }

    /** Distance beyond which this effect stops adding its post passes and screen effects. */
    public double getRange() {
        // FxManager skips this effect's post passes and screen effects while the target is farther
        // than this from the camera.
        return 600.0;
    }

    public void addPostPasses(FxContext ctx, List<PostPass> out) {
    }

    /** Screen-space effects, applied together with the post passes. */
    public void applyScreenFx(FxContext ctx, ScreenFx fx) {
    }

    /** 2D overlay in GUI space. */
    public void drawOverlay(GuiGraphicsExtractor ctx, FxContext fx) {
    }

    /** The id of the entity this effect is bound to. */
    public int getIndex() {
        return packet.getSpellId();
    }

    public Skill getSkill() {
        return skill;
    }

    public long getSeed() {
        return seed;
    }

    public int getTicks() {
        return ticks;
    }

    /** The cinematic {@link Subject} for the camera director: follows the bound entity when it
     *  exists client-side, else the effect's origin. */
    public Subject getSubject() {
        // The subject is built once and cached. feet looks the entity up again on every call, so
        // the subject follows it as it moves.
        if (subject == null) {
            // Reads the packet's scale as a yaw in degrees: 0 faces +Z and 90 faces -X.
            double radians = Math.toRadians(packet.getScale());
            Vec3 fallbackForward = new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
            subject = new Subject() {
                @Override
                public Vec3 feet(float partialTick) {
                    ClientLevel level = Minecraft.getInstance().level;
                    Entity entity = level == null ? null : findEntity(level);
                    return entity != null ? entity.getPosition(partialTick) : origin;
                }

                public Vec3 target() {
                    return anchor();
                }

                @Override
                public Vec3 forward() {
                    return fallbackForward;
                }
            };
        }
        return subject;
    }

    /** The subject's target point; defaults to the packet's target. */
    protected Vec3 anchor() {
        return target;
    }

    BoundCast resolveBound(float partialTick) {
        return null;
    }

    /** Whether this effect reaches the camera position; sounds are paused while any does. */
    boolean reaches(Vec3 cameraPos) {
        return false;
    }

    /** The bound entity when it exists client-side; null otherwise. */
    protected Entity findEntity(ClientLevel level) {
        return level.getEntity(packet.getSpellId());
    }

    // ---- Helpers ----
    protected Vec3 resolveFeet(FxContext fx) {
        Entity entity = fx.minecraft().level == null ? null : findEntity(fx.minecraft().level);
        // This position is interpolated by the partial tick, unlike entityPosition, which returns
        // the entity's current position.
        return entity != null ? entity.getPosition(fx.partialTick()) : origin;
    }

    protected Vec3 entityPosition(ClientLevel level) {
        Entity entity = findEntity(level);
        return entity != null ? entity.position() : origin;
    }

    /** The fractional animation position for render-phase math. */
    protected float progressFor(FxContext fx) {
        return interpolatedTicks(fx.partialTick());
    }

    /** 0..1 rise-then-fall envelope over timeline ticks. */
    protected static float envelope(float ticks, float in0, float in1, float out0, float out1) {
        // in ramps from in0 to in1 and out ramps from out0 to out1, and the result is their
        // product. With 0, 10, 20 and 30, ticks 15 gives 1 and ticks 25 gives 0.5. The 0.001 floor
        // keeps equal endpoints from dividing by zero and turns that ramp into a step.
        double in = Mth.clamp((ticks - in0) / Math.max(in1 - in0, 0.001), 0.0, 1.0);
        double out = Mth.clamp((ticks - out0) / Math.max(out1 - out0, 0.001), 0.0, 1.0);
        return (float) (in * (1.0 - out));
    }

    protected double gaussian(double radius) {
        // Draws from the shared seeded random, so each call shifts every later draw.
        return random.nextGaussian() * radius;
    }

    protected static void playSound(ClientLevel level, SoundEvent sound, Vec3 position, float volume, float pitch) {
        // Plays under SoundSource.PLAYERS, which FxManager leaves running when it pauses other
        // sounds.
        level.playLocalSound(position.x, position.y, position.z, sound, SoundSource.PLAYERS, volume, pitch, false);
    }

    /** Play the sound held by a {@link Holder}. */
    protected static void playHeldSound(ClientLevel level, Holder<SoundEvent> sound, Vec3 position,
                                        float volume, float pitch) {
        playSound(level, sound.value(), position, volume, pitch);
    }

    protected static void spawnParticle(ClientLevel level, ParticleOptions options,
                                        Vec3 position, double vx, double vy, double vz) {
        level.addParticle(options, true, false, position.x, position.y, position.z, vx, vy, vz);
    }

    /** Pack an RGB int + size into vanilla dust options. */
    protected static DustParticleOptions dustParticle(int rgb, float size) {
        return new DustParticleOptions(rgb, size);
    }

    /** Scratch buffer of 4 floats per quad. */
    protected static float[] newQuadBuffer(int quads) {
        // Allocates four floats per quad; zero quads gives an empty array.
        return new float[quads * 4];
    }
}
