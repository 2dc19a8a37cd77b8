/*
 * Runs the client-side presentation of a TON 618 summon (sounds, camera shakes, particles, shader
 * post passes, screen effects and an overlay) along a fixed tick timeline. The constructor reads
 * the payload's duration as the summon's power: an infinite value means unbounded, and a finite
 * one gives a devour radius and a lifted debris center. spawn stops any earlier hum, registers the
 * effect with FxManager and starts either the cutscene or the banner. Each tick, onStep fires
 * sound and impact cues and hands bounded summons to tickCollapse. Each frame, addPostPasses and
 * applyScreenFx build visuals from the cutscene time when it is playing, else from the effect's
 * own ticks. State shared across these includes a static hum sound (only one exists at a time),
 * the peaked latch, volumeScale (set in onStep before any cue plays) and the per-shell fired
 * flags.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.render.FxTextures;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.client.render.Uniforms;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import cyou.rimuru.ton618.client.cinematic.TonCutscenes;
import cyou.rimuru.ton618.hole.BlackHole;
import cyou.rimuru.ton618.hole.DevouredWorld;
import cyou.rimuru.ton618.hole.GravityPull;
import cyou.rimuru.ton618.hole.ShockwavePush;
import cyou.rimuru.ton618.net.SpellFxPayload;
import cyou.rimuru.ton618.registry.ModSounds;

/**
 * The TON 618 presentation: sounds, particles, post passes and screen effects for a summon,
 * either bounded (with a devour radius) or unbounded.
 */
public final class Ton618Fx extends Effect {

    // ==================== Cue sheet ====================

    /** Ascent sound while the cutscene is weighted. */
    static final int PULSE_TICK = 10;
    /** Reveal sound; the pulse can no longer be cut after this. */
    static final int CORE_TICK = 194;
    /** The white flash and glow curves start here. */
    static final int FLASH_START_TICK = 212;
    /** The burst: warp sound, impact and screen shock. */
    static final int BURST_TICK = 256;
    /** Unbounded: devour sound, growing tremors and matter streaks. */
    static final int DEVOUR_TICK = 268;
    /** Unbounded: collapse sound; the vignette closes in. */
    static final int COLLAPSE_TICK = 382;
    /** The glow has faded out by here. */
    static final int RECEDE_TICK = 402;
    /** Unbounded: the final flash. */
    static final int FLARE_TICK = 410;
    static final int FADE_TICK = 416;
    /** Unbounded: the after sound. */
    static final int END_TICK = 432;

    private static final int TINT_COLOR = 0xFF9A3C;

    /**
     * Read from the base class through super once at construction, so the getSubject override
     * below always returns this same instance; calling the override here would read this field
     * before it is assigned.
     */
    private final Subject subject = super.getSubject();

    /** Cast by the local player. */
    public final boolean local;
    /** The summon has a finite power, and with it a devour radius. */
    public final boolean bounded;
    /** Devour radius for a bounded TON 618, else 0. */
    public final double devourRadius;
    /** Where the debris flies to: the lifted center for a bounded summon, else the target. */
    public final Vec3 liftedCenter;

    /** The ascent sound, stopped when the cutscene loses its weight before the core. */
    private SoundInstance pulseSound;
    /**
     * The mark hum started at tick 8 of a bounded summon watched outside the cutscene; it is kept
     * only so onRemove can stop it.
     */
    private SoundInstance markHumSound;
    /** The cutscene has been weighted at least once. */
    private boolean peaked;
    /** Scales every sound played through {@link #playScaled}. */
    private float volumeScale = 1f;

    // Only one hum plays at a time; a new summon stops the previous one.
    private static HumSound humSound;
    /**
     * Static and set from outside; reset clears it, and getHumWhenSuppressed reports the hum only
     * while it holds.
     */
    private static boolean suppressed;

    /** Shells already fired - each one fires at most once per effect. */
    private final boolean[] shellHit = new boolean[ShockwavePush.ShockType.values().length];

    /**
     * The payload's duration doubles as the summon power: a finite value gives a radius through
     * GravityPull.powerToRadius and a debris center lifted above the target, while infinity leaves
     * devourRadius at 0 and liftedCenter equal to target.
     */
    Ton618Fx(SpellFxPayload payload) {
        super(payload);
        Minecraft mc = Minecraft.getInstance();
        // False whenever there is no player, so a summon seen without a player is treated as
        // someone else's.
        local = mc.player != null && mc.player.getId() == payload.getSpellId();
        bounded = !Float.isInfinite(payload.getDuration());
        devourRadius = bounded ? GravityPull.powerToRadius(payload.getDuration()) : 0;
        liftedCenter = bounded ? GravityPull.liftCenter(target, devourRadius) : target;
    }

    public Vec3 getOrigin() {
        return origin;
    }

    public Vec3 getCenter() {
        return target;
    }

    // ==================== Subject: the cutscene track ====================

    /**
     * Starts the effect and, for the local player with automatic cutscenes, its cutscene;
     * other players get the banner instead.
     */
    public static void spawn(BlackHole blackHole, SpellFxPayload payload) {
        // Stops the previous hum before the new effect replaces the static reference at its tick
        // 0; without this the old sound would keep playing with no handle left to stop it.
        stopHum();
        Ton618Fx effect = new Ton618Fx(payload);
        FxManager.addEffect(effect);
        // A local cast without automatic cutscenes gets neither the cutscene nor the banner; only
        // remote players get the banner, placed at the current camera position.
        if (effect.local && CutsceneDirector.automatic()) {
            CutsceneDirector.play(TonCutscenes.buildCutscene(effect.getSubject(), effect));
        } else if (!effect.local) {
            SkillBanner.push(blackHole, false, FxManager.getCameraPos());
        }
    }

    @Override
    protected int getDuration() {
        // Bounded summons live 504 ticks and unbounded ones 580, which leaves 20 ticks of slack
        // past the last cues and curves.
        return (bounded ? 484 : 560) + 20;
    }

    @Override
    public Vec3 getTarget() {
        // Reports the camera position on every call, while the target field keeps the summon point
        // used for every distance and falloff below.
        return FxManager.getCameraPos();
    }

    @Override
    public Subject getSubject() {
        return subject;
    }

    boolean isWeighted() {
        // More than half blended in; this decides cue volumes, the ascent sound and whether
        // camera-relative falloff applies.
        return CutsceneDirector.weight(subject) > 0.5f;
    }

    /** The cutscene time of this effect's subject. */
    public float progressAt(float partialTick) {
        // Callers treat NaN as no cutscene time, meaning the subject is not playing.
        return CutsceneDirector.time(subject, partialTick);
    }

    /** -1 while an unbounded TON 618 is between ticks 408 and 462, else 0. */
    public static int shieldState() {
        // If no TON 618 effect is found, or the one found is not a Ton618Fx, the result is 0.
        Effect effect = FxManager.findEffect(BlackHole.TON_618);
        if (effect instanceof Ton618Fx ton
                && (!ton.bounded && effect.getTicks() >= 408 && effect.getTicks() < 462)) {
            return -1;
        }
        return 0;
    }

    /** The hum, if it is still playing. */
    public static SoundInstance getActiveHum() {
        // Returns null once the sound manager no longer reports the hum active, even though the
        // static reference is still set.
        return humSound != null && Minecraft.getInstance().getSoundManager().isActive(humSound) ? humSound : null;
    }

    public static void setSuppressed(boolean on) {
        suppressed = on;
    }

    /** The hum while {@link #setSuppressed} holds, else null. */
    public static SoundInstance getHumWhenSuppressed() {
        return suppressed ? getActiveHum() : null;
    }

    static void reset() {
        stopHum();
        suppressed = false;
    }

    /**
     * Clearing the reference after stopping means getActiveHum and later calls see no hum, and a
     * second stop is skipped.
     */
    private static void stopHum() {
        if (humSound != null) {
            Minecraft.getInstance().getSoundManager().stop(humSound);
            humSound = null;
        }
    }

    /** Bounded and watched from outside the cutscene: the horizontal falloff, at least 0.15.
     * Otherwise full volume. */
    private float soundVolume() {
        // Example: for a bounded summon watched remotely from well outside the radius, the falloff
        // is 0 and the hum plays at 0.15. Inside the cutscene, for the caster, or for an unbounded
        // summon, the hum plays at 1.
        return bounded && !local && !isWeighted()
                ? Math.max(horizontalFalloff(FxManager.getCameraPos()), 0.15f)
                : 1f;
    }

    /** The hum; its volume follows {@link #soundVolume()} every tick. */
    private static final class HumSound extends AbstractTickableSoundInstance {
        private final Ton618Fx owner;

        HumSound(Ton618Fx owner) {
            // Relative with no attenuation, so loudness never depends on where the camera is; only
            // soundVolume changes it.
            super(ModSounds.TRACK, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.owner = owner;
            this.volume = owner.soundVolume();
            this.relative = true;
            this.attenuation = Attenuation.NONE;
        }

        @Override
        public void tick() {
            // Re-evaluated on every sound tick, so the hum follows the camera's distance from the
            // target and the cutscene weight as they change.
            this.volume = owner.soundVolume();
        }
    }

    /** Camera-relative one-shot scaled by the current volume scale. Returned so it can be
     * stopped later. */
    private SoundInstance playScaled(SoundEvent sound, float volume) {
        // volumeScale is set at the start of onStep, so a cue uses that tick's scale. Example:
        // REVEAL at 0.7 plays at 0.07 while weighted and 0.21 otherwise.
        return playSound(sound, volume * volumeScale);
    }

    /** Camera-relative one-shot at the given volume. */
    private SoundInstance playSound(SoundEvent sound, float volume) {
        // Relative at offset 0,0,0 with no attenuation, so the sound plays at the listener,
        // unlooped and without delay.
        SimpleSoundInstance instance = new SimpleSoundInstance(
                sound.location(), SoundSource.PLAYERS,
                volume, 1f, SoundInstance.createUnseededRandom(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }

    @Override
    protected void onRemove() {
        // Stop the interruptible sounds; the hum is left to stopHum.
        if (pulseSound != null) Minecraft.getInstance().getSoundManager().stop(pulseSound);
        // The hum is not stopped here; it lasts until the next spawn or reset calls stopHum, and
        // its volume keeps reading this effect.
        if (markHumSound != null) Minecraft.getInstance().getSoundManager().stop(markHumSound);
    }

    // ==================== Client-side FX ticking ====================

    @Override
    protected void onStep(Minecraft mc, ClientLevel level, int tick) {
        // Sampled once per step and passed on to tickCollapse, so both paths agree for this tick.
        boolean weighted = isWeighted();
        // Latches true after the first weighted tick and never clears; the ascent cut and reaches
        // depend on it.
        peaked |= weighted;
        // Quieter while the cutscene is weighted or about to start locally.
        volumeScale = weighted || (tick == 0 && local && CutsceneDirector.automatic()) ? 0.1f : 0.3f;

        // One-time setup: the local player requests the projection textures ahead of the space
        // pass, and every viewer starts the hum.
        if (tick == 0) {
            if (local) {
                Projection.TEXTURES.values().forEach(FxTextures::request);
            }
            if (local) playScaled(ModSounds.PRESS, 0.7f);
            // spawn has already stopped any previous hum, so overwriting the static reference
            // loses nothing.
            humSound = new HumSound(this);
            mc.getSoundManager().play(humSound);
        }

        // The ascent plays only if the cutscene is already weighted at tick 10; otherwise
        // pulseSound stays null and the cut below never fires.
        if (tick == PULSE_TICK && weighted) {
            pulseSound = playScaled(ModSounds.ASCENT, 0.65f);
        }
        // The cutscene lost its weight before the core: cut the ascent.
        if (peaked && !weighted && pulseSound != null && tick < CORE_TICK) {
            // Clearing the field means the sound is stopped only once here and onRemove skips it;
            // from CORE_TICK on, the ascent plays out even if the weight drops.
            mc.getSoundManager().stop(pulseSound);
            pulseSound = null;
        }

        // REVEAL and WARP are shared by both modes; everything after the bounded branch below is
        // unbounded-only.
        if (tick == CORE_TICK) playScaled(ModSounds.REVEAL, 0.7f);
        if (tick == BURST_TICK) playScaled(ModSounds.WARP, 0.85f);

        Vec3 camera = FxManager.getCameraPos();
        // Returning here keeps bounded summons off the unbounded cue sheet, whose ticks differ.
        if (bounded) {
            tickCollapse(level, tick, weighted, camera);
            return;
        }

        if (tick == DEVOUR_TICK) playScaled(ModSounds.DEVOUR, 1f);
        if (tick == COLLAPSE_TICK) playScaled(ModSounds.COLLAPSE, 0.85f);
        if (tick == FLARE_TICK) playScaled(ModSounds.FLASH, 1f);
        if (tick == END_TICK) playScaled(ModSounds.AFTER, 0.55f);

        // Burst impacts; growing tremors + streaks as the devour spins up.
        if (tick == BURST_TICK) FxManager.addImpact(camera, 0.7f, 100);
        // The second impact lands at tick 272.
        if (tick == BURST_TICK + 16) FxManager.addImpact(camera, 0.5f, 100);
        // The window covers ticks 268 to 391.
        if (tick >= DEVOUR_TICK && tick < 392) {
            // Rises over 114 ticks: 0 at tick 268, 0.5 at 325, 1 at 382, then held at 1 until the
            // window ends.
            float hunger = Mth.clamp((tick - DEVOUR_TICK) / 114f, 0, 1);
            if (tick % 3 == 0) {
                // Every third tick, with strength from 0.06 up to 0.26; at hunger 0.5 it is 0.06 +
                // 0.2 × 0.25 = 0.11.
                FxManager.addImpact(camera, 0.06f + 0.2f * hunger * hunger, 100);
            }
            // Matter streaks around the camera, flowing along the world's pull direction.
            // Skipped in the devoured dimension.
            if (!weighted && level.dimension() != DevouredWorld.devouredDimension && !bounded) {
                Vec3 flow = DevouredWorld.pullDirection;
                // From 6 streaks at hunger 0 to 46 at full; at hunger 0.5 it is 6 + 40 × 0.25 =
                // 16.
                int streakCount = (int) (6 + 40 * hunger * hunger);
                for (int i = 0; i < streakCount; i++) {
                    // Offsets use gaussian with 18 on both horizontal axes and 6 vertically,
                    // centered four blocks below the camera.
                    Vec3 pos = camera.add(gaussian(18), gaussian(6) - 4, gaussian(18));
                    // Speed along the flow ranges from 0.3 up to 0.3 + 0.9 × (0.4 + hunger), which
                    // is at most 1.56 at full hunger.
                    double rush = 0.3 + random.nextDouble() * 0.9 * (0.4 + hunger);
                    // About 35% of streaks take one of the two colored values at size 0.6 to 1.2;
                    // the rest take the grey value at size 1.2 to 2.2.
                    boolean colored = random.nextFloat() < 0.35f;
                    // Colored streaks are small, grey ones larger.
                    spawnParticle(level,
                            dust(colored
                                    ? random.nextBoolean() ? 0xFFB050 : 0xFF7A2A
                                    : 0x8C8C9A,
                                    colored ? 0.6f + random.nextFloat() * 0.6f : 1.2f + random.nextFloat()),
                            pos,
                            flow.x * rush + gaussian(0.05),
                            flow.y * rush + 0.05 + random.nextDouble() * 0.2,
                            flow.z * rush + gaussian(0.05));
                }
            }
        }

        // The final flash impact at full strength, at tick 410.
        if (tick == FLARE_TICK) FxManager.addImpact(camera, 1f, 100);
    }

    /** Timeline for a bounded summon: sounds, impacts scaled by the falloff, shell hits and
     * debris. */
    private void tickCollapse(ClientLevel level, int tick, boolean weighted, Vec3 camera) {
        // 1 inside the cutscene, else the camera's horizontal falloff from the target.
        float falloff = weighted ? 1 : horizontalFalloff(camera);
        // A floor of 0.15 keeps far-off viewers hearing the cues faintly rather than not at all.
        float audible = Math.max(falloff, 0.15f);
        // The mark sounds play only for viewers outside the cutscene, and only the hum is kept so
        // it can be stopped.
        if (tick == 8 && !weighted) {
            playScaled(ModSounds.MARK, 0.75f * audible);
            markHumSound = playScaled(ModSounds.MARK_HUM, 0.55f * audible);
        }
        // The bounded cue sheet uses its own ticks (drop 268, pull 344, collapse 400, flash 428)
        // rather than the unbounded constants.
        if (tick == 268) playScaled(ModSounds.DROP, 0.9f * audible);
        if (tick == 344) playScaled(ModSounds.PULL, 1f * audible);
        if (tick == 400) playScaled(ModSounds.COLLAPSE, 0.85f * audible);
        if (tick == 428) playScaled(ModSounds.FLASH, 1f * audible);
        // Outside the falloff range no impacts, shells or debris follow; the sounds above have
        // already played at the floor volume.
        if (falloff <= 0) return;

        if (tick == BURST_TICK) FxManager.addImpact(camera, 0.7f * falloff, 100);
        if (tick == BURST_TICK + 16) FxManager.addImpact(camera, 0.5f * falloff, 100);
        // An impact at tick 330 that only bounded summons get.
        if (tick == 330) FxManager.addImpact(camera, 0.6f * falloff, 100);

        // A shell front passing the camera
        ShockwavePush.ShockType shell = findShellHit(tick, camera);
        // crack is 1 at the target and 0 at the shell's range edge, so the impact runs from 0.3 to
        // 0.8 and the wave sound from 0.4 to 0.9 before volumeScale.
        if (shell != null) {
            float crack = shellFalloff(shell, camera);
            FxManager.addImpact(camera, 0.3f + 0.5f * crack, 100);
            playScaled(ModSounds.GRAVITY_WAVE, 0.4f + 0.5f * crack);
        }

        // Growing tremors as the devour spins up
        if (tick >= 344 && tick < 410) {
            // Rises over 56 ticks: 0 at 344, 0.5 at 372, 1 at 400, then held until 409.
            float hunger = Mth.clamp((tick - 344) / 56f, 0, 1);
            if (tick % 3 == 0) {
                FxManager.addImpact(camera, (0.06f + 0.2f * hunger * hunger) * falloff, 100);
            }
        }

        // Debris flies during ticks 344 to 391, while the devour ring is being sampled.
        if (tick >= 344 && tick < 392) {
            spawnDebris(level, tick, camera);
        }

        // The final flash
        if (tick == 428) FxManager.addImpact(camera, falloff, 100);
    }

    /** Block particles from the surface on the devour ring, flying toward the center and
     * swirling around it. */
    private void spawnDebris(ClientLevel level, int tick, Vec3 camera) {
        // The ring's current radius, taken from BlackHoleFx for this tick and the devour radius.
        double radius = BlackHoleFx.sampleRadius(tick, devourRadius);
        // Twenty-four attempts per tick; skipped points are not retried, so distant or airy parts
        // of the ring yield fewer particles.
        for (int i = 0; i < 24; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Each point lies between 85% and 100% of the ring radius.
            double ring = radius * (0.85 + 0.15 * random.nextDouble());
            double x = target.x + Math.cos(angle) * ring;
            double z = target.z + Math.sin(angle) * ring;
            // Skip points more than 96 blocks from the camera horizontally.
            if ((x - camera.x) * (x - camera.x) + (z - camera.z) * (z - camera.z) > 96.0 * 96.0) {
                continue;
            }
            // The heightmap gives the first open position above the column's top motion-blocking,
            // non-leaf block, so below() selects the surface block itself.
            BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    BlockPos.containing(x, 0, z)).below();
            BlockState state = level.getBlockState(pos);
            // Columns with no surface block, such as empty ones, give no debris.
            if (state.isAir()) continue;
            // Spawned 0.6 above the block center, just clear of its top face.
            Vec3 surface = Vec3.atCenterOf(pos).add(0, 0.6, 0);
            // Inward toward the center plus a tangential push.
            Vec3 inward = liftedCenter.subtract(surface).normalize();
            // Velocity is 0.6 toward liftedCenter plus 0.5 along the tangent (-sin, cos) and a 0.3
            // lift. Example: at angle 0 the tangential part is +0.5 on z.
            spawnParticle(level,
                    new BlockParticleOption(ParticleTypes.BLOCK, state),
                    surface, inward.x * 0.6 - Math.sin(angle) * 0.5,
                    0.3 + inward.y * 0.6,
                    inward.z * 0.6 + Math.cos(angle) * 0.5);
        }
    }

    // ==================== Bounded mode: falloff and shells ====================

    /** Falloff by horizontal distance from the target. */
    private float horizontalFalloff(Vec3 position) {
        // Only x and z count; height is ignored. Called only on bounded paths, where devourRadius is
        // the devour radius.
        return (float) ShockwavePush.falloff(Math.sqrt(
                (position.x - target.x) * (position.x - target.x)
                        + (position.z - target.z) * (position.z - target.z)), devourRadius);
    }

    /** Weakening toward the edge of the shell's range. */
    private float shellFalloff(ShockwavePush.ShockType shell, Vec3 position) {
        // Uses full 3D distance. Example: with a range of 100 and the position 25 away, the result
        // is 0.75; beyond the range it clamps to 0.
        return (float) Math.max(0, 1 - position.distanceTo(target) / shell.rangeAt(devourRadius));
    }

    /** The shell whose front reaches the position this tick; each shell fires at most once. */
    private ShockwavePush.ShockType findShellHit(int tick, Vec3 position) {
        // Returns the first match in declaration order, so at most one shell fires per tick and
        // any other qualifying shell is checked on a later tick.
        for (ShockwavePush.ShockType shell : ShockwavePush.ShockType.values()) {
            // A shell is skipped if it has already fired, if the tick is outside its window
            // (shell.tick to shell.tick + duration, inclusive) or if the position is outside its
            // range; the negated comparison also rejects NaN.
            if (shellHit[shell.ordinal()]
                    || tick < shell.tick || tick > shell.tick + shell.duration
                    || !(shellFalloff(shell, position) > 0)) {
                continue;
            }
            // Fires once the front's radius reaches the position's distance from the target; the
            // latch stops repeat hits as the front moves on.
            if (shell.edgeRangeAt(tick, devourRadius) >= position.distanceTo(target)) {
                shellHit[shell.ordinal()] = true;
                return shell;
            }
        }
        return null;
    }

    /** The burst impact, plus, when bounded, a short pulse as each shell passes the position. */
    private float intensityAt(float ticks, Vec3 position) {
        // A trapezoid pulse: rises from 272 to 273, holds to 274 and is gone by 282.
        float alpha = envelope(ticks, BURST_TICK + 16, BURST_TICK + 17, BURST_TICK + 18,
                BURST_TICK + 26);
        if (!bounded) return alpha;
        for (ShockwavePush.ShockType shell : ShockwavePush.ShockType.values()) {
            // Each shell's pulse starts when its front reaches this distance, is scaled by
            // shellFalloff and is max-combined with the burst.
            float start = (float) shell.tickForDistance(position.distanceTo(target), devourRadius);
            alpha = Math.max(alpha, envelope(ticks, start, start + 1, start + 2, start + 10)
                    * shellFalloff(shell, position));
        }
        return alpha;
    }

    // ==================== Rendering ====================

    @Override
    public void addPostPasses(FxContext ctx, List<PostPass> passes) {
        // Two clocks: the effect's own ticks, and the cutscene time, which is NaN when the subject
        // is not playing.
        float ticks = progressFor(ctx);
        float time = progressAt(ctx.partialTick());
        float weight = CutsceneDirector.weight(subject);
        boolean playing = !Float.isNaN(time) && weight > 0.001f;
        // Near 1 the space scene fully replaces the world, so the world passes below are skipped
        // once flavor reaches 0.999.
        float flavor = playing ? Envelope.strength(time, bounded) * weight : 0;
        ClientLevel level = ctx.minecraft().level;
        // An unbounded summon gets no world pass inside the devoured dimension.
        boolean devoured = level != null && level.dimension() == DevouredWorld.devouredDimension;
        Vec3 camera = ctx.cameraPos();
        // Set once a world or space pass is added; the optics pass then reads the hole.
        boolean lensStage = false;

        if (bounded) {
            // Rises from tick 8 to 30, holds until 344 and fades out by 392.
            float work = envelope(ticks, 8, 30, 344, 392);
            if (flavor < 0.999f && work > 0.001f) {
                Vec3 toTarget = target.subtract(camera);
                // 0 until CORE_TICK (194), rising to 1 at 344; tick 269 gives 0.5.
                float seal = Mth.clamp((ticks - CORE_TICK) / 150f, 0, 1);
                // The world stripe grows with the devour radius.
                float stripe = ticks < 344 ? 0 : (float) BlackHoleFx.sampleRadius(ticks, devourRadius);
                float lift = (float) GravityPull.radiusToHeight(devourRadius);
                passes.add(new PostPass("ton_mark", u -> {
                    u.v3("Target", toTarget);
                    u.f4("P0", ticks / 20f, phase, work, (float) devourRadius);
                    u.f4("P1", lift, seal, stripe, 0);
                }));
            }
            // The bounded world pass runs from tick 186 through 437; the unbounded one stops at
            // 419.
            if (flavor < 0.999f && ticks >= 186 && ticks < 438) {
                passes.add(new PostPass("ton_world", u ->
                        BlackHoleFx.setFrameUniforms(u, ticks, camera, target, devourRadius, phase)));
                lensStage = true;
            }
        } else if (!devoured && flavor < 0.999f
                && ticks >= 186 && ticks < 420) {
            passes.add(new PostPass("ton_world", u -> BlackHoleFx.setWorldlessUniforms(u, ticks, phase, false)));
            lensStage = true;
        }

        if (flavor > 0.001f) {
            // Copies phase now, so the lambda uses this frame's value.
            float phaseNow = phase;
            passes.add(new PostPass("ton_space", u -> {
                Projection.TEXTURES.forEach(u::texture);
                Envelope.apply(time, flavor, phaseNow, bounded, uniformWriter(u));
                Distortion.apply(u);
            }));
            lensStage = true;
        }
        // Only bounded summons have shells; fromTick returns null when none is running at this
        // tick.
        ShockwavePush.ShockType shell = bounded ? ShockwavePush.ShockType.fromTick(ticks) : null;
        // Optics is added only when a pass that needs the hole exists or a shell front is running.
        if (lensStage || shell != null) {
            passes.add(buildOptics(ticks, time, playing, flavor, lensStage, shell, camera));
        }
    }

    private PostPass buildOptics(float ticks, float time, boolean playing, float flavor, boolean lensStage,
                                  ShockwavePush.ShockType shell, Vec3 camera) {
        // Above half blend, the optics pass takes its uniforms from Envelope instead of the world
        // hole.
        boolean inverse = flavor > 0.5f;
        // 1 at flavor 0 and 1, and 0 at 0.5, so glow and film vanish mid-blend; flavor 0.25 gives
        // 0.5.
        float bell = Math.abs(2 * flavor - 1);
        // 1 at flavor 0 and 0 from 0.5 up, so the shock fades as the cutscene blends in.
        float ramp = Mth.clamp(1 - 2 * flavor, 0, 1);
        float curveT = playing ? time : ticks;
        // Bounded summons map the clock through Envelope.curve onto the shared timeline constants.
        float actT = bounded ? Envelope.curve(curveT) : curveT;
        // Only viewers outside the cutscene of a bounded summon are scaled by distance.
        float actuality = bounded && !playing ? horizontalFalloff(camera) : 1;
        float glow = glowCurve(actT) * actuality * bell;
        // A short pulse from tick 410 to 418 on the mapped clock.
        float flarePulse = envelope(actT, FLARE_TICK, FLARE_TICK + 1, FLARE_TICK + 3, FLARE_TICK + 8);
        // The strongest of flash, flare pulse and impact intensity, scaled by actuality, capped at
        // 1, then shaped by bell.
        float film = Math.min(1, Math.max(Math.max(flashCurve(actT), flarePulse),
                intensityAt(ticks, camera)) * actuality) * bell;
        return new PostPass("ton_optics", u -> {
            var set = uniformWriter(u);
            if (inverse) {
                Envelope.apply(time, flavor, phase, bounded, set);
            } else if (!lensStage) {
                // With only a shell front running, the Hole uniform is zeroed so no hole is drawn.
                u.f4("Hole", 0, 0, 0, 0);
            } else if (bounded) {
                BlackHoleFx.setCameraUniforms(u, ticks, camera, target, devourRadius);
            } else {
                BlackHoleFx.setWorldlessUniforms(u, ticks, phase, false);
            }
            if (bounded) {
                // Only the Lens value from Envelope is forwarded and the rest is dropped; its
                // clock is the cutscene time when inverse, else ticks.
                Envelope.apply(inverse ? time : ticks, false, (name, params) -> {
                    if (name.equals("Lens")) set.accept(name, params);
                });
            }
            // Packs the inverse flag, glow, film and the elapsed seconds into O0.
            u.f4("O0", inverse ? 1 : 0, glow, film, ticks / 20f);
            u.f4("O1", phase, 0, 0, 0);
            if (shell != null && !inverse) {
                Vec3 toTarget = target.subtract(camera);
                double range = shell.rangeAt(devourRadius);
                double front = shell.edgeRangeAt(ticks, devourRadius);
                // Shock carries the camera-to-target vector and the front radius. ShockK carries a
                // thickness of at least 3 or 6% of the range, the front strength (1 - front/range,
                // times ramp), the range and the shell volume. Example: range 200 and front 50
                // give thickness 12 and strength 0.75 × ramp.
                u.f4("Shock", (float) toTarget.x, (float) toTarget.y, (float) toTarget.z, (float) front);
                u.f4("ShockK", (float) Math.max(3, range * 0.06), (float) (1 - front / range) * ramp,
                        (float) range, shell.volume);
            } else {
                // A w of -1 marks that no shock is active.
                u.f4("Shock", 0, 0, 0, -1);
                u.f4("ShockK", 0, 0, 0, 0);
            }
        });
    }

    /**
     * Dispatches on array length: 1 to 4 floats go to the matching scalar or vector setter, and
     * any other length, including empty, goes to vec4s.
     */
    static BiConsumer<String, float[]> uniformWriter(Uniforms u) {
        return (name, f) -> {
            switch (f.length) {
                case 1 -> u.f1(name, f[0]);
                case 2 -> u.f2(name, f[0], f[1]);
                case 3 -> u.f3(name, f[0], f[1], f[2]);
                case 4 -> u.f4(name, f[0], f[1], f[2], f[3]);
                default -> u.vec4s(name, f);
            }
        };
    }

    @Override
    public void applyScreenFx(FxContext ctx, ScreenFx fx) {
        float ticks = progressFor(ctx);
        float time = progressAt(ctx.partialTick());
        float weight = CutsceneDirector.weight(subject);
        boolean playing = !Float.isNaN(time) && weight > 0.001f;
        float flavor = playing ? Envelope.strength(time, bounded) * weight : 0;
        // Every value is max-combined, so several effects writing to one ScreenFx keep the
        // strongest.
        fx.synthetic = Math.max(fx.synthetic, flavor);
        if (playing && flavor > 0.001f) {
            // A bloom floor of 0.55 while the cutscene contributes.
            fx.bloom = Math.max(fx.bloom, 0.55f);
        }
        float clock = playing ? time : ticks;
        float curve = bounded ? Envelope.curve(clock) : clock;
        float actuality = bounded && !playing ? horizontalFalloff(FxManager.getCameraPos()) : 1;
        // While playing, effects need cutscene flavor, the mapped clock at or past the flare, or a
        // bounded clock of 330 or more; otherwise they start at 186. None apply when actuality is
        // 0 or below.
        if ((playing ? flavor > 0.001f || curve >= FLARE_TICK || (bounded && clock >= 330) : curve >= 186)
                && !(actuality <= 0)) {
            // Viewers outside the cutscene get 85% strength, further scaled by distance for
            // bounded summons.
            float strength = (playing ? 1 : 0.85f) * actuality;
            // Warm white charge
            float charge = flashCurve(curve);
            // Charge is a pulse from 212 to 222.
            fx.addFlash(0xFFE2B8, charge * 0.55f * strength);
            fx.aberration = Math.max(fx.aberration, charge * 0.7f);

            // Glow rises from 212 to 222, holds until 390 and is gone by 402.
            float glow = glowCurve(curve);
            fx.bloom = Math.max(fx.bloom, 0.75f * glow);
            fx.bloomRadius = Math.max(fx.bloomRadius, 1f + 0.9f * glow);

            // The burst: shake, aberration, zoom blur and a short flash
            float burst = envelope(curve, BURST_TICK, BURST_TICK + 1, BURST_TICK + 4,
                    BURST_TICK + 16);
            // The burst rises from 256 to 257, holds to 260 and fades by 272.
            fx.shake = Math.max(fx.shake, burst * 0.8f * strength);
            fx.aberration = Math.max(fx.aberration, burst * 1.3f);
            fx.zoomBlur = Math.max(fx.zoomBlur, burst * 0.45f);
            // A shorter flash, from tick 256 to 261.
            float impact = envelope(curve, BURST_TICK, BURST_TICK + 0.5f, BURST_TICK + 1.5f,
                    BURST_TICK + 5);
            fx.addFlash(0xFFE6C8, impact * 0.7f * strength);

            // The second impact and, when bounded, the passing shells
            float impactStrength = intensityAt(ticks, FxManager.getCameraPos()) * strength;
            // Intensity uses the effect's ticks, not the mapped curve.
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.5f * impactStrength);
            fx.aberration = Math.max(fx.aberration, 1.1f * impactStrength);
            fx.shake = Math.max(fx.shake, 0.3f * impactStrength);
            fx.bloom = Math.max(fx.bloom, 1.3f * impactStrength);

            // Devour: growing tremors, fading out after the collapse
            if (curve >= DEVOUR_TICK && curve < RECEDE_TICK) {
                // Uses the same 114-tick ramp as onStep; curve 325 gives 0.5.
                float intensity = Mth.clamp((curve - DEVOUR_TICK) / 114f, 0, 1);
                // 0 until 382, reaching 1 at 394; curve 388 gives 0.5, which halves the tremors.
                float edge = Mth.clamp((curve - COLLAPSE_TICK) / 12f, 0, 1);
                fx.shake = Math.max(fx.shake, (0.08f + 0.42f * intensity * intensity) * (1 - edge) * strength);
                fx.aberration = Math.max(fx.aberration, (0.15f + 0.75f * intensity * intensity) * (1 - edge));
                fx.zoomBlur = Math.max(fx.zoomBlur, 0.35f * intensity * intensity * (1 - edge));
                // The vignette ignores edge and lasts until RECEDE_TICK.
                fx.addVignette(0x000000, (0.25f + 0.45f * intensity) * actuality);
            }
            // Collapse: the vignette closes; unbounded and unplayed, the world desaturates
            if (curve >= COLLAPSE_TICK && curve < FLARE_TICK) {
                // Ramps over 20 ticks from 382 to 402; bounded vignettes go from 0 to 0.6,
                // unbounded ones from 0.7 to 1.0.
                float flare = Mth.clamp((curve - COLLAPSE_TICK) / 20f, 0, 1);
                fx.addVignette(0x000000, (bounded ? 0.6f * flare : 0.7f + 0.3f * flare) * actuality);
                fx.aberration = Math.max(fx.aberration, 0.3f * (1 - flare));
                if (!playing && !bounded) fx.desaturate = Math.max(fx.desaturate, flare);
            }
            if (curve >= FLARE_TICK) {
                // The final flash
                float fade = curve < END_TICK
                        ? Mth.clamp((curve - FLARE_TICK - 1) / 4f, 0, 1)
                        : 1 - Mth.clamp((curve - END_TICK) / 26f, 0, 1);
                // Unbounded: fade reaches 0.5 at curve 413 and falls back to 0.5 at 445. Bounded
                // summons replace this with a fade on the raw clock, 0.5 at 431 and again at 441,
                // times actuality.
                if (bounded) {
                    fade = (clock < 434
                            ? Mth.clamp((clock - 428 - 1) / 4f, 0, 1)
                            : 1 - Mth.clamp((clock - 434) / 14f, 0, 1)) * actuality;
                }
                // White rises to 3 by curve 415, then decays; at 419 it is 3e^-1, about 1.1.
                float white = curve < FLARE_TICK + 5
                        ? 3f * Mth.clamp((curve - FLARE_TICK - 1) / 4f, 0, 1)
                        : 3f * (float) Math.exp(-(curve - FLARE_TICK - 5) * 0.25f);
                // The flash takes whichever is larger, white or fade squared.
                fx.addFlash(0xFFFFFF, Math.max(white, fade * fade));
                // These decay from the flare onward; shake is 0.9 at 410 and about 0.27 at 420.
                fx.shake = Math.max(fx.shake, (float) Math.exp(-(curve - FLARE_TICK) * 0.12f) * 0.9f);
                fx.aberration = Math.max(fx.aberration, (float) Math.exp(-(curve - FLARE_TICK) * 0.08f) * 1.4f);
                fx.zoomBlur = Math.max(fx.zoomBlur, (float) Math.exp(-(curve - FLARE_TICK) * 0.15f) * 0.8f);
            }
        }
    }

    // ==================== Curves and camera ====================

    private static float flashCurve(float t) {
        // Rises from 212 to 213, holds to 214 and is gone by 222.
        return envelope(t, FLASH_START_TICK, FLASH_START_TICK + 1,
                FLASH_START_TICK + 2, FLASH_START_TICK + 10);
    }

    /** Rises over ten ticks from the flash start, holds, and fades out by the recede. */
    private static float glowCurve(float t) {
        return envelope(t, FLASH_START_TICK, FLASH_START_TICK + 10,
                RECEDE_TICK - 12, RECEDE_TICK);
    }

    @Override
    CameraPose2 resolveBound(float partialTick) {
        // The pitch dips over four ticks, holds until tick 40, then eases back over 20.
        float elapsed = ticks + partialTick;
        float pitch;
        // Example: elapsed 2 gives a pitch midway between the values, -0.875.
        if (elapsed < 4) {
            pitch = Mth.lerp(elapsed / 4f, -0.35f, -1.4f);
        } else if (elapsed < 40) {
            pitch = -1.4f;
        } else {
            // Elapsed 50 gives -0.875; from 60 on, the pitch stays at -0.35.
            pitch = Mth.lerp(Mth.clamp((elapsed - 40) / 20f, 0, 1), -1.4f, -0.35f);
        }
        // The pose blends in over ticks 0 to 3, holds until 56 and is gone by 64.
        return CameraPose2.of(pitch, -0.12f, 0)
                .withEnvelope(envelope(elapsed, 0, 3, 56, 64));
    }

    @Override
    boolean reaches(Vec3 position) {
        // The position is ignored. Bounded summons reach only after the cutscene has been
        // weighted, from tick 44 to 343.
        if (bounded) return peaked && ticks >= 44 && ticks < 344;
        // Unbounded summons reach from 44 if the cutscene has been weighted, else from
        // DEVOUR_TICK, and stop at 471.
        return ticks >= (peaked ? 44 : DEVOUR_TICK) && ticks < 472;
    }

    public void renderOverlay(GuiGraphicsExtractor graphics, FxContext ctx) {
        float time = progressAt(ctx.partialTick());
        // With no cutscene time there is no sun label.
        if (Float.isNaN(time)) return;
        SunLabelRenderer.renderSun(graphics, ctx, time, CutsceneDirector.weight(subject), bounded);
    }
}
