/*
 * Drives the client-side atmosphere of the devoured dimension. A per-tick controller picks
 * weighted random tape effects with fixed durations, tracks how directly the player faces the
 * hole, and advances a fictional tape counter. The render hooks read that shared static state,
 * using a partial tick, to build post-processing passes, screen-effect values, looping sound
 * modulation and a VHS-style HUD. Because clientTick is the only code that advances effectTick,
 * proximity and spCounter, it must run every client tick. A second path, setFrameUniforms with
 * setCameraUniforms, drives the hole and a fixed-seed debris field from an explicit tick timeline,
 * camera and disc radius.
 */
package cyou.rimuru.ton618.client.fx;

import com.mojang.blaze3d.opengl.GlTexture;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.client.render.Uniforms;
import cyou.rimuru.rimulib.client.text.Overlay;

import cyou.rimuru.ton618.hole.DevouredWorld;
import cyou.rimuru.ton618.hole.GravityPull;
import cyou.rimuru.ton618.registry.ModSounds;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client effects inside the black hole dimension: tape effects and their
 * sounds, the world and VHS post passes, the debris chunks and the VHS
 * overlay.
 */
public final class BlackHoleFx {
    /**
     * Distance along pullDirection at which setBaseUniforms places the hole centre, and
     * HOLE_RADIUS is derived from it. As a worked value, 1000 × tan(8.5°) ≈ 149.5, and divided by
     * 2.6 that gives ≈ 57.5 blocks.
     */
    static final double HOLE_DISTANCE = 1000.0;
    // Visible disc ≈8.5° from the camera, divided by the shader's 2.6 shell factor.
    static final double HOLE_RADIUS = HOLE_DISTANCE * Math.tan(Math.toRadians(8.5)) / 2.6;

    // Disc pole axis, see computeTilt().
    static final Vec3 TILT_AXIS = computeTilt();

    /** Tape effects with their duration in ticks. */
    public enum TapeEffect {
        /**
         * Durations are in ticks at 20 per second, so REWIND lasts 1.9 s and GLITCH 0.4 s.
         * progress divides by these values, so each must stay positive.
         */
        REWIND(38), SLOW(52), FREEZE(16), WAVE(64), GLITCH(8);

        final int durationTicks;

        TapeEffect(int durationTicks) {
            this.durationTicks = durationTicks;
        }
    }

    /**
     * Unseeded generator shared by effect selection, the post-effect delay reroll and the
     * per-frame HUD jitter.
     */
    private static final RandomSource random = RandomSource.create();
    /**
     * Null while no effect runs. beginEffect sets it, and clientTick clears it when effectTick
     * reaches the duration or the player leaves the dimension. Every progress check compares
     * against this field.
     */
    private static TapeEffect currentEffect;
    /**
     * Ticks since the current effect began. beginEffect resets it, and it advances only in
     * clientTick.
     */
    private static int effectTick;
    /**
     * Countdown in ticks to the next random effect. After each effect it is rerolled to between
     * 240 and 559. It drops by 2 per tick instead of 1 while proximity exceeds 0.5, so facing the
     * hole roughly halves the wait.
     */
    private static int nextEffectDelay = 160;
    /**
     * Ticks spent inside the dimension, reset to 0 on leaving. Random effects need more than 120
     * of them, and the overlay needs at least 60.
     */
    private static int activeTicks;
    // Smoothed factor for how directly the player looks at the hole.
    private static float proximity;
    // Fiktive Bandzeit (SP) in Sekunden; läuft je nach Effekt und Nähe
    // schneller, langsamer oder rückwärts.
    private static double spCounter;
    /** Ticks seit dem Ende des letzten Effekts. */
    private static int playTicks;
    // Continuous beds (ambience, hum) as tickable loops.
    private static HoleLoopSound ambientLoop;
    private static HoleLoopSound hissLoop;

    private BlackHoleFx() {
    }

    /**
     * True only when a level is loaded and its dimension key is the very same instance as
     * DevouredWorld.devouredDimension, since the check compares references.
     */
    public static boolean isInHoleDimension(Minecraft minecraft) {
        return minecraft.level != null
                && minecraft.level.dimension() == DevouredWorld.devouredDimension;
    }

    // ===== effect triggering =====

    public static void trigger(TapeEffect effect) {
        // Starts the effect immediately, replacing any running one, and leaves nextEffectDelay
        // untouched. When it ends, clientTick rerolls the delay as usual.
        beginEffect(effect);
    }

    /** Per-tick controller. */
    static void clientTick(Minecraft minecraft) {
        boolean inHole = isInHoleDimension(minecraft);
        if (!inHole) {
            // Leaving clears the effect and the tape counter so re-entry starts clean. playTicks,
            // proximity and nextEffectDelay are kept.
            if (activeTicks > 0) {
                activeTicks = 0;
                currentEffect = null;
                spCounter = 0;
            }
            // The loops also stop themselves in tick(), but nulling the fields here makes re-entry
            // create fresh instances.
            if (ambientLoop != null) {
                ambientLoop.stopLoop();
                ambientLoop = null;
            }
            if (hissLoop != null) {
                hissLoop.stopLoop();
                hissLoop = null;
            }
            return;
        }
        // Both counters advance only while inside the dimension, because the branch above returns
        // early.
        activeTicks++;
        playTicks++;

        // Restart the continuous beds if they stopped.
        SoundManager soundManager = minecraft.getSoundManager();
        // When the sound manager no longer reports an instance as active, a new instance is built
        // and played rather than reusing the old one. This check also starts the beds on the first
        // tick.
        if (ambientLoop == null || !soundManager.isActive(ambientLoop)) {
            // The ambience loop is created with pulsing set, so its pitch also sinks with
            // proximity. The hum at 0.12 gain only follows the tape-effect modulation.
            ambientLoop = new HoleLoopSound(ModSounds.AMBIENT, 0.5f, true);
            soundManager.play(ambientLoop);
        }
        if (hissLoop == null || !soundManager.isActive(hissLoop)) {
            hissLoop = new HoleLoopSound(ModSounds.HISS, 0.12f, false);
            soundManager.play(hissLoop);
        }

        // Player-facing glance factor.
        if (minecraft.player != null) {
            // pullDirection serves as the unit direction from camera to hole, so the dot product
            // with the view vector is the cosine of the angle between them.
            Vec3 toHole = DevouredWorld.pullDirection;
            double facing = minecraft.player.getViewVector(1.0f).dot(toHole);
            // A cosine of 0.8 (about 37°) maps to 0 and 0.985 (about 10°) maps to 1. For example,
            // facing 0.8925 gives 0.0925 / 0.185 = 0.5, and smoothstep(0.5) = 0.5.
            float target = smoothstep((float) ((facing - 0.8) / 0.185));
            // Exponential smoothing that closes 8% of the gap per tick. Starting from 0 with a
            // target of 1, it reaches 0.08 after one tick and about 0.49 after eight (1 − 0.92⁸).
            proximity += (target - proximity) * 0.08f;
        }

        if (currentEffect != null) {
            effectTick++;
            // At the end of an effect, playTicks restarts so "PLAY ►" shows for 80 ticks. The
            // delay then becomes 240 plus 0 to 319.
            if (effectTick >= currentEffect.durationTicks) {
                currentEffect = null;
                playTicks = 0;
                nextEffectDelay = 240 + random.nextInt(320);
            } else if (currentEffect == TapeEffect.WAVE
                    && effectTick == TapeEffect.WAVE.durationTicks * 4 / 5
                    && minecraft.player != null && !minecraft.player.isSpectator()
                    && !minecraft.player.getAbilities().flying) {
                // The gravity wave shoves the player away from the hole, four
                // fifths into the effect.
                Vec3 retreat = new Vec3(-DevouredWorld.pullDirection.x, 0,
                        -DevouredWorld.pullDirection.z).normalize();
                // The equality check fires the shove exactly once per wave, at effectTick 51 (64 ×
                // 4 / 5 in integer division). The retreat direction is the pull direction negated
                // and flattened to y = 0.
                Vec3 velocity = minecraft.player.getDeltaMovement();
                // The push is added to the existing velocity rather than replacing it: 0.45
                // horizontally and 0.2 upwards.
                minecraft.player.setDeltaMovement(velocity.add(retreat.x * 0.45, 0.2, retreat.z * 0.45));
            }
        } else if (activeTicks > 120 && !CutsceneDirector.active()) {
            // The countdown only runs when no effect is active, the player has been inside for
            // more than 120 ticks, and no cutscene is playing.
            nextEffectDelay -= proximity > 0.5f ? 2 : 1;
            if (nextEffectDelay <= 0) {
                // Duplicates weight the draw from ten slots: WAVE 3 in 10, REWIND, SLOW and GLITCH
                // 2 in 10 each, and FREEZE 1 in 10.
                TapeEffect[] pool = {
                        TapeEffect.REWIND, TapeEffect.REWIND,
                        TapeEffect.SLOW, TapeEffect.SLOW,
                        TapeEffect.WAVE, TapeEffect.WAVE, TapeEffect.WAVE,
                        TapeEffect.FREEZE, TapeEffect.GLITCH, TapeEffect.GLITCH
                };
                beginEffect(pool[random.nextInt(pool.length)]);
            }
        }

        // SP läuft mit Bandgeschwindigkeit: Nähe bremst das Band, ein Rewind
        // spult zurück, Slow kriecht, ein Freeze steht.
        double rate = currentEffect == TapeEffect.REWIND ? -4.0
                : currentEffect == TapeEffect.SLOW ? 0.15
                : currentEffect == TapeEffect.FREEZE ? 0.0 : 1.0 - 0.8 * proximity;
        // The rate is tape seconds per real second, applied at 1/20 per tick. Idle with proximity
        // 0 it runs at 1, and with proximity 1 at 0.2. A full REWIND subtracts 0.2 per tick, or
        // 7.6 tape seconds over 38 ticks. The counter is clamped so it never goes below zero.
        spCounter = Math.max(0, spCounter + rate / 20.0);
    }

    /**
     * Resets effectTick and plays a one-shot cue whose sound and volume depend on the effect. The
     * random delay is left to clientTick.
     */
    private static void beginEffect(TapeEffect effect) {
        currentEffect = effect;
        effectTick = 0;
        SoundEvent sound = switch (effect) {
            case REWIND -> ModSounds.REWIND;
            case SLOW -> ModSounds.SLOWDOWN;
            case FREEZE -> ModSounds.FREEZE;
            case WAVE -> ModSounds.GRAVITY_WAVE;
            case GLITCH -> ModSounds.GLITCH;
        };
        float volume = switch (effect) {
            case REWIND -> 0.7f;
            case SLOW -> 0.6f;
            case FREEZE -> 0.55f;
            case WAVE -> 0.8f;
            case GLITCH -> 0.5f;
        };
        // The sound is non-looping with no delay, no attenuation and a relative position at 0,0,0,
        // so it plays at full set volume wherever the player stands.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                sound.location(), SoundSource.AMBIENT, volume, 1.0f,
                SoundInstance.createUnseededRandom(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true));
    }

    /**
     * Returns the elapsed fraction from 0 to 1, including the partial tick, or −1 when that effect
     * is not the current one, which is why callers test for >= 0. For example, SLOW at effectTick
     * 26 with partial 0 gives 26 / 52 = 0.5.
     */
    private static float progress(TapeEffect effect, float partial) {
        return currentEffect == effect
                ? Mth.clamp((effectTick + partial) / effect.durationTicks, 0f, 1f)
                : -1f;
    }

    /**
     * Looping ambience that follows the tape effects: wow and flutter, a pitch
     * sag during SLOW, higher and quieter during REWIND, nearly silent during
     * FREEZE.
     */
    private static final class HoleLoopSound extends AbstractTickableSoundInstance {
        /**
         * The volume each tick() starts from; the field volume is recomputed from it every tick,
         * so the multipliers never accumulate.
         */
        private final float baseVolume;
        private final boolean pulsing;
        private int ticks;

        HoleLoopSound(SoundEvent sound, float volume, boolean pulsing) {
            super(sound, SoundSource.AMBIENT, SoundInstance.createUnseededRandom());
            this.baseVolume = volume;
            this.pulsing = pulsing;
            // Sets the initial gain before the first tick() runs, which then overwrites it.
            this.volume = volume;
            this.looping = true;
            this.delay = 0;
            this.relative = true; // everything in the dimension is "here"
            this.attenuation = SoundInstance.Attenuation.NONE;
        }

        /**
         * Exposes the protected stop() to the enclosing class for clientTick.
         */
        void stopLoop() {
            this.stop();
        }

        @Override
        public void tick() {
            // Each loop ends itself once the player is outside the dimension, independent of
            // clientTick.
            if (!isInHoleDimension(Minecraft.getInstance())) {
                this.stop();
                return;
            }
            ticks++;
            // Alte Bandmaschine: Wow und Flutter als zwei Sinus-LFOs auf der Tonhöhe.
            float t = ticks / 20f;
            // The slow oscillation runs at 2.83 rad/s (about 0.45 Hz, ±1.2%) and the fast one at
            // 44.6 rad/s (about 7.1 Hz, ±0.4%).
            float pitch = 1f + 0.012f * Mth.sin(t * 2.83f) + 0.004f * Mth.sin(t * 44.6f);
            float gain = baseVolume;

            // Slowdown: der Bandtransport knickt ein.
            float slow = progress(TapeEffect.SLOW, 0f);
            // Uses partial 0 because sound ticks have no partial tick. The sag peaks at 45% when
            // slow is 0.425, because slow / 0.85 = 0.5 gives sin(π/2) = 1. From 0.85 on, sin(π) =
            // 0 restores the pitch.
            if (slow >= 0f) {
                pitch *= 1f - 0.45f * (float) Math.sin(Math.PI * Math.min(slow / 0.85f, 1f));
            }
            // Rewind: höher und leiser.
            if (currentEffect == TapeEffect.REWIND) {
                pitch *= 1.55f;
                gain *= 0.55f;
            }
            if (currentEffect == TapeEffect.FREEZE) {
                gain *= 0.15f;
            }
            if (pulsing) {
                // Tonhöhe sinkt mit der Nähe.
                pitch *= 1f - 0.1f * proximity;
            }
            // Clamped to between 0.5 and 2. For example, REWIND's 1.55 times the wow peak of 1.016
            // is about 1.575, which stays inside the range.
            this.pitch = Mth.clamp(pitch, 0.5f, 2f);
            // Rewritten from baseVolume every tick, so REWIND's 0.55 and FREEZE's 0.15 apply only
            // while those effects last.
            this.volume = gain;
        }
    }

    // ===== world render pass scaffolding =====

    static void addWorldPass(FxContext context, List<PostPass> passes) {
        // Game time wraps every 72000 ticks to keep the float small, then converts to seconds.
        // Later it is multiplied back to ticks for setBaseUniforms.
        float time = (context.minecraft().level.getGameTime() % 72000L + context.partialTick()) / 20f;
        // Debris uses the unwrapped game clock.
        float[][] debris = packDebris(
                (context.minecraft().level.getGameTime() + (double) context.partialTick()) / 20.0,
                context.cameraPos());
        // Atlas id and sprite rectangles are resolved fresh each frame when the passes are built,
        // and the lambda captures them.
        int atlasId = atlasTextureId();
        float[] atlasRects = atlasSpriteRects();
        // The uniform lambda runs later, when the pass draws. It uses the values captured here,
        // except for static fields, which it reads live.
        passes.add(new PostPass("ton_world", uniforms -> {
            setBaseUniforms(uniforms, time * 20f, 0.37f, true);
            uniforms.glTexture("Atlas", atlasId);
            uniforms.vec4s("Sprite", atlasRects);
            uniforms.vec4s("ChunkP", debris[0]);
            uniforms.vec4s("ChunkX", debris[1]);
            uniforms.vec4s("ChunkY", debris[2]);
            uniforms.vec4s("ChunkZ", debris[3]);
            uniforms.vec4s("ChunkK", debris[4]);
        }));
        // Optics pass: a constant ring term that grows with proximity; the
        // wave effect adds a lens pulse.
        float wave = progress(TapeEffect.WAVE, context.partialTick());
        // The ring term ranges from 0.5 when looking away to 0.7 when facing the hole.
        float ring = 0.5f + 0.2f * proximity;
        passes.add(new PostPass("ton_optics", uniforms -> {
            setBaseUniforms(uniforms, time * 20f, 0.37f, true);
            float shockA = 0f;
            if (wave >= 0f) {
                float growth = 1.4f * wave;
                // Writing Lens after setBaseUniforms replaces the value set there. At wave 0.5,
                // growth is 0.7, so the y component is 2.6 × 0.49 ≈ 1.27.
                uniforms.f4("Lens", 0f, 2.6f * growth * growth, 0.16f * pulse(wave), 0f);
                shockA = 0.3f * pulse(wave);
            }
            uniforms.f4("O0", 0f, ring, shockA, time);
            uniforms.f4("O1", 0.37f, 1f, 0f, 0f);
            // Shock and ShockK are written with the same constants every frame.
            uniforms.f4("Shock", 0f, 0f, 0f, -1f);
            uniforms.f4("ShockK", 0f, 0f, 0f, 0f);
        }));
    }

    /** Envelope: eases in to 1, then back out to 0 near the end. */
    private static float pulse(float phase) {
        // Rises over phase 0 to 0.70, holds at 1 until 0.78, then falls to 0 at 1.0. For example,
        // phase 0.35 gives smoothstep(0.5) = 0.5 on the way up, and phase 0.89 gives 1 − 0.5 = 0.5
        // on the way down.
        float up = smoothstep(phase / 0.70f);
        float down = 1f - smoothstep((phase - 0.78f) / 0.22f);
        return up * down;
    }

    /** Adds the VHS tape pass. */
    static void addVhsPass(FxContext context, List<PostPass> passes) {
        float partial = context.partialTick();
        float time = (context.minecraft().level.getGameTime() % 72000L + partial) / 20f;

        // Glitch: full glitch amount.
        float glitch = 0f;
        if (currentEffect == TapeEffect.GLITCH) {
            glitch = 1f;
        }

        // Also glitch at the very end of a rewind.
        float rewind = progress(TapeEffect.REWIND, partial);
        // Covers the last 7% of a rewind, from about tick 35.3 of 38. applyScreenFx switches to
        // its end-of-rewind look at the same 0.93 threshold.
        if (rewind >= 0.93f) {
            glitch = 1f;
        }

        // Wave: accelerating sine shift on x, cosine offset on y.
        float wave = progress(TapeEffect.WAVE, partial);
        float shiftX = 0f;
        float shiftY = 0f;
        if (wave >= 0f) {
            // Runs from 0 to 3.2 s over the 64 ticks. The phase derivative gives a frequency of
            // 0.6 + 0.64t Hz, which climbs from 0.6 Hz to about 2.65 Hz and totals about 5.2
            // cycles.
            float t = wave * TapeEffect.WAVE.durationTicks / 20f; // seconds since launch
            double phase = 2.0 * Math.PI * (0.6 * t + 0.32 * t * t);
            float env = pulse(wave);
            shiftX = (float) Math.sin(phase) * 0.13f * env;
            shiftY = (float) Math.cos(phase) * 0.07f * env;
        }

        // Slowdown drives the echo.
        float slow = progress(TapeEffect.SLOW, partial);
        // A sine hump that peaks at slow 0.45 and stays 0 from 0.9 on.
        float slowEnv = slow < 0f ? 0f
                : (float) Math.sin(Math.PI * Math.min(slow / 0.90f, 1f));

        // Slow breathing of the band noise.
        float breathe = 0.5f + 0.5f * Mth.sin(time * 0.9f);
        // Because the envelope and |sin| are both at most 1, |shiftX| never exceeds 0.13, so this
        // ratio stays between 0 and 1.
        float horizontalShift = Math.abs(shiftX) / 0.13f;      // 0 idle … 1 at the peak of the wave

        // For example, proximity 1 with no wave gives 0.08 + 0.55 = 0.63, and the peak of a wave
        // adds 0.35 to reach 0.98.
        float noiseAmount = 0.08f + 0.55f * proximity * proximity + 0.35f * horizontalShift;
        // Breathes between 0.18 and 0.30, with up to 0.50 more during the wave.
        float bandAmount = 0.18f + 0.12f * breathe + 0.50f * horizontalShift;
        float scanAmount = 0.10f + 0.25f * proximity;

        // The lambda can only capture effectively final locals, and these three were reassigned
        // above.
        final float finalShiftX = shiftX;
        final float finalShiftY = shiftY;
        final float finalGlitch = glitch;

        passes.add(new PostPass("ton_vhs", uniforms -> {
            uniforms.f4("V0", time, 0.37f, 0.70f, noiseAmount);
            uniforms.f4("V1", finalShiftX, finalShiftY, bandAmount, scanAmount);
            // proximity is a static field, so the lambda reads its value at draw time rather than
            // at build time.
            uniforms.f4("V2", slowEnv, finalGlitch, proximity, 0f);
            uniforms.f3("HoleDir",
                    (float) DevouredWorld.pullDirection.x,
                    (float) DevouredWorld.pullDirection.y,
                    (float) DevouredWorld.pullDirection.z);
            // Echo mix runs from 0.30 idle to 0.80 at the peak of a slowdown.
            uniforms.tape("EchoSampler", 0.30f + 0.50f * slowEnv);
        }));
    }

    /** Screen effects for the current tape effect and proximity. */
    static void applyScreenFx(ScreenFx fx, float partialTick) {
        // Math.max floors these values while keeping any stronger value already on fx. The same
        // pattern is used throughout.
        fx.bloom = Math.max(fx.bloom, 0.45f);
        fx.bloomRadius = Math.max(fx.bloomRadius, 1.25f);
        // Tape always on inside the dimension.
        fx.tape = 1.0f;
        float rewind = progress(TapeEffect.REWIND, partialTick);
        if (rewind >= 0f && rewind < 0.93f) {
            // At rewind 0.5 this gives 2.3 × 0.25 + 0.3 = 0.875. The 2.05 cap is reached from
            // about rewind 0.82 on.
            fx.rewind = Math.min(2.05f, 2.3f * rewind * rewind + 0.6f * rewind);
            // Tape tear while rewinding.
            fx.rewindTear = 0.4f + 0.6f * rewind;
        }
        // End of the rewind: aberration and shake.
        if (rewind >= 0.93f) {
            fx.aberration = Math.max(fx.aberration, 1.4f);
            fx.shake = Math.max(fx.shake, 0.4f);
        }
        // Slowdown: the reel sags and drags (sine hump — fades fully back to 24 fps).
        float slow = progress(TapeEffect.SLOW, partialTick);
        // s = 0 gives 24 fps and s = 1 gives 4 fps, which is reached at slow 0.45. From 0.9 on,
        // stepFps is no longer written here.
        if (slow >= 0f && slow < 0.9f) {
            float s = (float) Math.sin(Math.PI * Math.min(slow / 0.9f, 1f));
            fx.stepFps = Mth.lerp(s, 24f, 4f);
            fx.aberration = Math.max(fx.aberration, 0.5f * s);
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.25f * s);
        }
        // Freeze: still grey frame, then a fading afterimage.
        float freeze = progress(TapeEffect.FREEZE, partialTick);
        if (freeze >= 0f) {
            // For the first 80% of the 16 ticks (12.8 ticks) the frame holds grey. Over the last
            // 20% the afterimage fades from 0.8 at freeze 0.8 to 0 at freeze 1.0.
            fx.freeze = freeze < 0.8f ? 1f : 0f;
            fx.afterimage = Math.max(fx.afterimage, freeze < 0.8f ? 0f : (1f - freeze) / 0.2f * 0.8f);
            fx.desaturate = Math.max(fx.desaturate, freeze < 0.8f ? 1f : 0f);
            fx.keepHot = Math.max(fx.keepHot, 1f);
            fx.contrast = Math.max(fx.contrast, 0.35f);
        }
        // Gravity wave: shake and aberration along the pulse envelope.
        float wave = progress(TapeEffect.WAVE, partialTick);
        if (wave >= 0f) {
            float s = pulse(wave);
            fx.shake = Math.max(fx.shake, 0.25f * s);
            fx.aberration = Math.max(fx.aberration, 0.6f * s);
        }
        if (currentEffect == TapeEffect.GLITCH) {
            fx.aberration = Math.max(fx.aberration, 1.2f);
        }
        // Constant aberration from proximity.
        fx.aberration = Math.max(fx.aberration, 0.25f * proximity);
    }

    /**
     * The order sets each sprite's slot in the Sprite uniform array: 16 names give 64 floats.
     */
    private static final String[] SPRITE_NAMES = {
            "grass_block_top", "grass_block_side", "dirt", "stone", "cobblestone",
            "coal_ore", "iron_ore", "diamond_ore", "deepslate", "oak_log",
            "oak_log_top", "sand", "gravel", "gold_ore", "oak_leaves", "andesite"
    };

    /** GL id of the block atlas, 0 if it is not a GL texture. */
    private static int atlasTextureId() {
        AbstractTexture abstractTexture = Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);
        // Returns 0 when the block atlas is not backed by a GlTexture.
        return abstractTexture.getTexture() instanceof GlTexture gl ? gl.glId() : 0;
    }

    /** (u0,v0,u1,v1) per sprite name, resolved from the live atlas at frame time. */
    private static float[] atlasSpriteRects() {
        float[] output = new float[SPRITE_NAMES.length * 4];
        AbstractTexture abstractTexture = Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);
        // If the registered texture is not a TextureAtlas, the array is returned with its default
        // zeros.
        if (!(abstractTexture instanceof TextureAtlas atlas)) {
            return output;
        }
        for (int index = 0; index < SPRITE_NAMES.length; index++) {
            // Each name is looked up as block/<name> in the default namespace.
            TextureAtlasSprite sprite = atlas.getSprite(Identifier.withDefaultNamespace("block/" + SPRITE_NAMES[index]));
            output[index * 4] = sprite.getU0();
            output[index * 4 + 1] = sprite.getV0();
            output[index * 4 + 2] = sprite.getU1();
            output[index * 4 + 3] = sprite.getV1();
        }
        return output;
    }

    /**
     * The hole centre is written as an offset of HOLE_DISTANCE along pullDirection, matching
     * setCameraUniforms, which also builds it as an offset from the camera. With staticDisc set,
     * fixed disc and optics values are written and the method returns early. Otherwise the values
     * follow the Envelope timeline for timeTicks.
     */
    static void setBaseUniforms(Uniforms uniforms, float timeTicks, float scale, boolean staticDisc) {
        Vec3 center = DevouredWorld.pullDirection.scale(HOLE_DISTANCE);
        uniforms.f4("Hole", (float) center.x, (float) center.y, (float) center.z, (float) HOLE_RADIUS);
        if (staticDisc) {
            // Static disc with fixed optics.
            uniforms.f4("HoleN", (float) TILT_AXIS.x, (float) TILT_AXIS.y, (float) TILT_AXIS.z, 1f);
            uniforms.f4("Disk", 2.9f, 11f, 1f, 0.18f);
            uniforms.f4("Flow", 0f, 0f, 0f, 0.05f);
            uniforms.f4("Lens", 0f, -1f, 0f, 0f);
            uniforms.f4("Jet", 0.3f, 70f, 1.2f, 0f);
            uniforms.f4("W0", timeTicks / 20f, scale, 1f, 0f);
            uniforms.f4("W1", 1f, 0f, 1f, 0f);
            uniforms.f4("W2", 1f, -1f, 0f, 0f);
            return;
        }
        uniforms.f4("HoleN", (float) TILT_AXIS.x, (float) TILT_AXIS.y, (float) TILT_AXIS.z, Envelope.intensity(timeTicks));
        Envelope.apply(timeTicks, false, Ton618Fx.uniformWriter(uniforms));
        // birth ramps over ticks 186 to 206, and flow's first term over ticks 212 to 252. For
        // example, tick 196 gives smoothstep(0.5) = 0.5.
        float birth = smoothstep((timeTicks - 186f) / 20f);
        float glow = Envelope.glow(timeTicks);
        float flash = Envelope.flash(timeTicks);
        float flow = 0.35f * smoothstep((timeTicks - 212f) / 40f) + 0.6f * glow;
        float flare = Envelope.intensity(timeTicks) * (1f - flash);
        uniforms.f4("W0", timeTicks / 20f, scale, 0f, 0f);
        uniforms.f4("W1", birth, Math.min(flow, 1f), flare, (float) Math.pow(glow, 1.2));
        // Collapse runs from tick 410 on; -1 before that.
        float collapse = timeTicks >= 410f ? (timeTicks - 410f) / 20f : -1f;
        // W2 w is always 0 on this path, whereas setFrameUniforms writes sampleRadius there.
        uniforms.f4("W2", 0f, collapse, smoothstep((timeTicks - 396f) / 6f), 0f);
    }

    /**
     * Uniforms for a replayed frame at the given time: camera-side hole,
     * envelope values and the spiralling debris.
     */
    static void setFrameUniforms(Uniforms uniforms, float timeTicks, Vec3 camera, Vec3 center,
                                 double disc, float animT) {
        // Runs first so Hole, HoleN and the Envelope uniforms are in place before W0 to W2 and the
        // debris arrays are written.
        setCameraUniforms(uniforms, timeTicks, camera, center, disc);
        float envelopeTime = Envelope.timeline(timeTicks);
        Vec3 liftedCenter = GravityPull.liftCenter(center, disc);
        float birth = smoothstep((timeTicks - 186f) / 20f);
        float glow = Envelope.glow(envelopeTime);
        float flash = Envelope.flash(envelopeTime);
        float flow = 0.35f * smoothstep((envelopeTime - 212f) / 40f)
                + 0.6f * glow;
        float flare = Envelope.intensity(envelopeTime) * (1f - flash);
        uniforms.f4("W0", timeTicks / 20f, animT, 0f, 1.0f);
        // Flow is scaled by 0.6 here, compared with setBaseUniforms.
        uniforms.f4("W1", birth, Math.min(flow, 1f) * 0.6f, flare, (float) Math.pow(glow, 1.2));
        float collapse = envelopeTime >= 410f ? (envelopeTime - 410f) / 20f : -1f;
        // W2 w carries the launch radius: 0 before tick 344, the full disc at tick 392, and 1e7
        // from tick 400.
        uniforms.f4("W2", 0f, collapse, 0f, (float) sampleRadius(timeTicks, disc));
        // Debris, atlas id and sprite rectangles are recomputed on every call.
        float[][] debris = packDebrisFrame(timeTicks, camera, center, liftedCenter, disc);
        uniforms.glTexture("Atlas", atlasTextureId());
        uniforms.vec4s("Sprite", atlasSpriteRects());
        uniforms.vec4s("ChunkP", debris[0]);
        uniforms.vec4s("ChunkX", debris[1]);
        uniforms.vec4s("ChunkY", debris[2]);
        uniforms.vec4s("ChunkZ", debris[3]);
        uniforms.vec4s("ChunkK", debris[4]);
    }

    /**
     * Camera-side hole uniforms: over ticks 268–330 the hole moves from the
     * fixed far direction (100k away) to the lifted centre, and its apparent
     * size eases from 8.5° to the real angular size.
     */
    static void setCameraUniforms(Uniforms uniforms, float timeTicks, Vec3 camera, Vec3 center,
                                  double disc) {
        float envelopeTime = Envelope.timeline(timeTicks);
        Vec3 liftedCenter = GravityPull.liftCenter(center, disc);
        double h = GravityPull.radiusToHeight(disc);
        double farDistance = 100_000.0;
        // The cube of a linear ramp over ticks 268 to 330 starts slowly. At tick 299 it is 0.5³ =
        // 0.125.
        double s = Math.pow(Mth.clamp((timeTicks - 268f) / 62.0, 0.0, 1.0), 3.0);
        Vec3 toHole = liftedCenter.subtract(camera);
        // The distance is floored at 1 so the later division and logarithm stay finite.
        double L = Math.max(toHole.length(), 1.0);
        // The direction turns from the fixed pull direction towards the real
        // camera-to-lifted-centre direction.
        Vec3 dir = slerp(DevouredWorld.pullDirection, toHole.scale(1.0 / L), s);
        // Interpolating in log space makes the distance geometric. With L = 1000 and s = 0.5 it
        // gives √(100000 × 1000) = 10000.
        double dist = Math.exp(Mth.lerp(s, Math.log(farDistance), Math.log(L)));
        double beta = Math.exp(Mth.lerp(s, Math.log(Math.toRadians(8.5)),
                Math.log(Math.atan(2.6 * h / L))));
        Vec3 holeOffset = dir.scale(dist);
        // At s = 0 the radius is 100000 × tan(8.5°) / 2.6 ≈ 5750, the same angular size as
        // HOLE_RADIUS at 1000. At s = 1 it is L × (2.6h / L) / 2.6 = h exactly.
        uniforms.f4("Hole", (float) holeOffset.x, (float) holeOffset.y, (float) holeOffset.z,
                (float) (dist * Math.tan(beta) / 2.6));
        // Disc normal eases from the tilt axis to nearly vertical over ticks 268–298.
        Vec3 normal = slerp(TILT_AXIS, new Vec3(0.087, 0.996, 0.0).normalize(),
                smoothstep((timeTicks - 268f) / 30f));
        uniforms.f4("HoleN", (float) normal.x, (float) normal.y, (float) normal.z,
                Envelope.intensity(envelopeTime));
        Envelope.apply(envelopeTime, false, Ton618Fx.uniformWriter(uniforms));
    }

    /**
     * Rotates fromDir towards toDir in the plane they span by fraction t of the angle between
     * them. For example, with two directions 90° apart and t = 0.5, the result points at 45°. The
     * inputs are treated as unit vectors.
     */
    private static Vec3 slerp(Vec3 fromDir, Vec3 toDir, double t) {
        double dot = Mth.clamp(fromDir.dot(toDir), -1.0, 1.0);
        Vec3 orthogonal = toDir.subtract(fromDir.scale(dot));
        if (orthogonal.length() < 1e-9) {
            // Identical or opposite directions: nothing to interpolate.
            return fromDir;
        }
        double angle = Math.acos(dot) * t;
        return fromDir.scale(Math.cos(angle)).add(orthogonal.normalize().scale(Math.sin(angle)));
    }

    // Clamped smoothstep, like GLSL's.
    private static float smoothstep(float value) {
        // For example, an input of 0.25 gives 0.0625 × 2.5 = 0.15625. Inputs at or below 0 give 0,
        // and inputs at or above 1 give 1.
        float t = Mth.clamp(value, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    // ===== debris =====

    private record Debris(Vec3 spawn, Vec3 drift, double cycleSeconds, double phase,
                          Vec3 size, int variant, Vec3 spinAxis, double spinSpeed, double spinStart) {
    }

    /**
     * Built once at class initialisation. Both packers index these same 20 entries.
     */
    static final Debris[] DEBRIS = createDebris();

    // Fixed-seed debris field around the hole.
    private static Debris[] createDebris() {
        // With a fixed seed, every run produces the same field. Each piece depends on the exact
        // order of random calls, so adding or moving a call changes every later piece.
        RandomSource noise = RandomSource.create(618L);
        // Twenty pieces mean each of the five packed rows holds 80 floats.
        Debris[] pieces = new Debris[20];
        for (int i = 0; i < pieces.length; i++) {
            double angle = noise.nextDouble() * Math.PI * 2.0;
            // Spawns lie 36 to 296 blocks out horizontally and between −60 and 140 vertically.
            double radial = 36.0 + noise.nextDouble() * 260.0;
            Vec3 spawn = new Vec3(Math.cos(angle) * radial,
                    -60.0 + noise.nextDouble() * 200.0,
                    Math.sin(angle) * radial);
            // Random control-point offset so each chunk flies its own curve.
            Vec3 drift = new Vec3(noise.nextGaussian(),
                    noise.nextGaussian() * 0.5, noise.nextGaussian()).scale(160.0);
            // Every fifth chunk is bigger.
            boolean big = i % 5 == 0;
            // size is the chunk size. Big pieces get 2 to 9 on x and z and 1.5 to
            // 5.5 on y; the others get 2 to 5 and 1.5 to 3.5.
            Vec3 size = new Vec3(2 + noise.nextInt(big ? 8 : 4),
                    1.5 + noise.nextInt(big ? 5 : 3),
                    2 + noise.nextInt(big ? 8 : 4));
            Vec3 spinAxis = new Vec3(noise.nextGaussian(), noise.nextGaussian(), noise.nextGaussian()).normalize();
            // packDebris divides seconds by this value, so one idle flight lasts 150 to 330
            // seconds.
            double cycle = 150 + noise.nextDouble() * 180;
            // Variant cycles 0 to 3 and the phase offset is 0 to 1. Spin runs at 0.05 to 0.2 rad
            // per unit of time and starts at 0 to 100.
            pieces[i] = new Debris(spawn, drift, cycle, noise.nextDouble(), size, i % 4,
                    spinAxis, 0.05 + noise.nextDouble() * 0.15, noise.nextDouble() * 100);
        }
        return pieces;
    }

    // Idle debris flight: each chunk follows a quadratic Bezier from its spawn
    // point to a point 970 blocks towards the hole, looping once per cycle.
    private static float[][] packDebris(double seconds, Vec3 camera) {
        float[][] output = new float[5][DEBRIS.length * 4];
        // The target is recomputed from the camera every frame, so the flight end follows the
        // player.
        Vec3 target = camera.add(DevouredWorld.pullDirection.scale(970.0));
        for (int i = 0; i < DEBRIS.length; i++) {
            Debris d = DEBRIS[i];
            // The per-piece phase offset keeps the 20 chunks out of step. The result wraps within
            // 0 to 1.
            double cyclePhase = (seconds / d.cycleSeconds + d.phase) % 1.0;
            // Maps 0 to 0 and 1 to 1 while accelerating. For example, 0.5 gives 0.25 × 1.4 = 0.35.
            double travel = cyclePhase * cyclePhase * (1.8 - 0.8 * cyclePhase);
            Vec3 control = d.spawn.add(target.subtract(d.spawn).scale(0.45)).add(d.drift);
            // Two nested lerps evaluate the quadratic Bezier. The control point sits 45% of the
            // way to the target, shifted by the piece's drift.
            Vec3 position = d.spawn.lerp(control, travel).lerp(control.lerp(target, travel), travel);
            Vec3 rel = position.subtract(camera);
            double fade = smoothstep((float) ((travel - 0.7) / 0.25));
            double squeeze = 1.0 + 1.0 * Math.pow(smoothstep((float) ((travel - 0.78) / 0.22)), 2.0);
            // Fades in over the first 3% of the cycle and out over the last 6%, hiding the jump
            // when the phase wraps back to spawn.
            double edge = Math.min(smoothstep((float) (cyclePhase / 0.03)),
                    1.0 - smoothstep((float) ((cyclePhase - 0.94) / 0.06)));
            // With squeeze 2, the chunk scales by √2 ≈ 1.414 across the flight direction and 0.5
            // along it. Since 1.414² × 0.5 = 1, the volume is kept.
            double[][] align = blendMatrix(target.subtract(position).normalize(), Math.sqrt(squeeze), 1.0 / squeeze);
            // Combines the transposed spin rotation with the stretch.
            double[][] tumble = multiply(transpose(rotationMatrix(d.spinAxis, d.spinStart + seconds * d.spinSpeed)), align);

            int o = i * 4;
            // Row 0 holds the camera-relative position with edge in w. Rows 1 to 3 hold the matrix
            // rows with the sizes in w. Row 4 holds variant, fade and a sprite offset.
            output[0][o] = (float) rel.x;
            output[0][o + 1] = (float) rel.y;
            output[0][o + 2] = (float) rel.z;
            output[0][o + 3] = (float) edge;
            for (int k = 0; k < 3; k++) {
                output[1 + k][o] = (float) tumble[k][0];
                output[1 + k][o + 1] = (float) tumble[k][1];
                output[1 + k][o + 2] = (float) tumble[k][2];
            }
            output[1][o + 3] = (float) d.size.x;
            output[2][o + 3] = (float) d.size.y;
            output[3][o + 3] = (float) d.size.z;
            output[4][o] = d.variant;
            output[4][o + 1] = (float) fade;
            // spinStart % 13 yields an offset from 0 to under 13.
            output[4][o + 2] = (float) (d.spinStart % 13.0);
        }
        return output;
    }

    // Rows: [0] position relative to the camera + edge fade, [1..3] tumble
    // matrix rows + chunk size, [4] variant, fade, sprite offset, 0.
    // Chunks launch from tick 344 and spiral in 26-tick cycles around the
    // centre towards the lifted centre; nothing is drawn from tick 400 on.
    private static float[][] packDebrisFrame(float timeTicks, Vec3 camera, Vec3 center, Vec3 liftedCenter, double disc) {
        // Slots skipped below keep Java's default zeros.
        float[][] output = new float[5][DEBRIS.length * 4];
        // For example, disc 250 gives kEff 2.5. Discs under 50 clamp to 0.5 and discs over 400
        // clamp to 4.
        double horizonRadius = GravityPull.radiusToHeight(disc);
        double kEff = Mth.clamp(disc / 100.0, 0.5, 4.0);
        for (int i = 0; i < DEBRIS.length; i++) {
            Debris d = DEBRIS[i];
            // Launches are staggered 1.3 ticks apart, so chunk 19 starts at 344 + 24.7 = 368.7.
            double sinceLaunch = timeTicks - (344.0 + 1.3 * i);
            if (sinceLaunch < 0.0 || timeTicks >= 400f) {
                continue;  // not launched yet, or past the end: slot stays empty
            }
            double period = 26.0;
            // For example, sinceLaunch = 30 gives cycle 1 and tPhase 4 / 26 ≈ 0.154.
            int cycleIdx = (int)(sinceLaunch / period);
            double tPhase = (sinceLaunch - cycleIdx * period) / period; // 0 (start) to 1 (end of cycle)

            double startTCycle = 344.0 + 1.3 * i + cycleIdx * period;
            // Each cycle starts on the launch ring sampled at that cycle's start tick, but never
            // inside 4 horizon radii.
            double r_start = sampleRadius(startTCycle, disc);
            double spiralStartR = Math.max(r_start, horizonRadius * 4.0);
            // Each new cycle advances the start angle by 2.4 rad so the loops do not retrace each
            // other.
            double spiralStartAngle = d.spinStart * 7.31 + cycleIdx * 2.4;

            // Eased radius from the start ring towards 2.9 horizon radii.
            double expansionT = Math.pow(tPhase, 1.6);
            double r_end = horizonRadius * 2.9;
            // Closes on 2.9 horizon radii as tPhase^1.6, which moves slowly at first.
            double r_curr = spiralStartR + (r_end - spiralStartR) * expansionT;

            // Angle sweeps 2.5π per cycle.
            double angle = spiralStartAngle + Math.PI * 2.5 * Math.pow(tPhase, 1.5);

            // Height eases from the centre to the lifted centre.
            double yBase = center.y + (d.size.y * kEff) + (liftedCenter.y - center.y) * tPhase * tPhase * (3 - 2 * tPhase);
            // Height adds a per-piece offset of size.y × kEff, then eases by smoothstep from the
            // centre height to the lifted centre.
            Vec3 position = new Vec3(center.x + Math.cos(angle) * r_curr, yBase, center.z + Math.sin(angle) * r_curr);

            Vec3 rel = position.subtract(camera);
            double fade = smoothstep((float) ((tPhase - 0.70) / 0.25));
            double squeezeRamp = smoothstep((float) ((tPhase - 0.78) / 0.22));
            double fadeIn = smoothstep((float) (tPhase / 0.06));
            double fadeOut = smoothstep((float) ((tPhase - 0.94) / 0.06));
            // Fades in over the first 6% of the cycle and out over the last 6%.
            double edge = Math.min(fadeIn, 1.0 - fadeOut);

            // Chunk squeezes towards the end of the cycle.
            double squeeze = 1.0 + 1.0 * Math.pow(squeezeRamp, 2.0);

            // Stretch axis: orbit tangent, bent towards the lifted centre.
            Vec3 tangent = new Vec3(-Math.sin(angle), 0, Math.cos(angle)).scale(r_curr)
                    .add(liftedCenter.subtract(position).scale(0.3)).normalize();

            // The tangent is scaled by r_curr before 0.3 of the offset to the lifted centre is
            // added, so the bend towards the centre grows as the ring shrinks.
            double[][] align = blendMatrix(tangent, Math.sqrt(squeeze), 1.0 / squeeze);
            // Spins six times faster than in idle flight, driven by timeTicks / 20.
            double[][] tumble = multiply(transpose(rotationMatrix(d.spinAxis, d.spinStart + timeTicks / 20.0 * d.spinSpeed * 6.0)), align);

            int o = i * 4;
            output[0][o] = (float) rel.x;
            output[0][o + 1] = (float) rel.y;
            output[0][o + 2] = (float) rel.z;
            output[0][o + 3] = (float) edge;
            for (int k = 0; k < 3; k++) {
                output[1 + k][o] = (float) tumble[k][0];
                output[1 + k][o + 1] = (float) tumble[k][1];
                output[1 + k][o + 2] = (float) tumble[k][2];
            }
            // Chunk size, scaled with the disc.
            // Sizes scale with kEff, so chunks grow with the disc.
            output[1][o + 3] = (float) (d.size.x * kEff);
            output[2][o + 3] = (float) (d.size.y * kEff);
            output[3][o + 3] = (float) (d.size.z * kEff);
            // Only variants 0 to 2 are used here, versus 0 to 3 in idle flight.
            output[4][o] = d.variant % 3;
            output[4][o + 1] = (float) fade;
            output[4][o + 2] = (float) (d.spinStart % 13.0);
        }
        return output;
    }

    /** Launch radius at the given tick: grows over ticks 344–392, huge from tick 400 on. */
    static double sampleRadius(double tAbs, double disc) {
        // From tick 400 on, the radius jumps to 1e7.
        if (tAbs >= 400.0) {
            return 1.0e7;
        }
        // For example, tick 368 gives 24 / 48 = 0.5 and 0.5^1.5 ≈ 0.354, times disc.
        return disc * Math.pow(Mth.clamp((tAbs - 344.0) / 48.0, 0.0, 1.0), 1.5);
    }

    // ===== 3x3 matrix helpers =====

    private static double[][] blendMatrix(Vec3 tangent, double crossScale, double inwardScale) {
        // Builds crossScale × I + (inwardScale − crossScale) × t tᵀ. This scales by inwardScale
        // along a unit tangent and by crossScale across it.
        double[] t = {tangent.x, tangent.y, tangent.z};
        double[][] m = new double[3][3];
        for (int a = 0; a < 3; a++) {
            for (int b = 0; b < 3; b++) {
                m[a][b] = (a == b ? crossScale : 0.0) + (inwardScale - crossScale) * t[a] * t[b];
            }
        }
        return m;
    }

    /**
     * Builds the rotation matrix about a unit axis by angle, using the Rodrigues form.
     */
    private static double[][] rotationMatrix(Vec3 axis, double angle) {
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double t = 1.0 - c;
        double x = axis.x, y = axis.y, z = axis.z;
        return new double[][]{
                {t * x * x + c, t * x * y - s * z, t * x * z + s * y},
                {t * x * y + s * z, t * y * y + c, t * y * z - s * x},
                {t * x * z - s * y, t * y * z + s * x, t * z * z + c}
        };
    }

    /**
     * The transpose of a rotation is its inverse, so tumble spins the opposite way from
     * rotationMatrix's angle.
     */
    private static double[][] transpose(double[][] m) {
        double[][] out = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                out[i][j] = m[j][i];
            }
        }
        return out;
    }

    /**
     * Standard 3×3 product, where out[i][j] is row i of a dotted with column j of b.
     */
    private static double[][] multiply(double[][] a, double[][] b) {
        double[][] out = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                out[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return out;
    }

    // Pole axis: the view-up vector leaned 8° towards the camera, then rolled
    // -17° about the line to the hole.
    private static Vec3 computeTilt() {
        Vec3 toward = DevouredWorld.pullDirection; // camera -> hole
        // Builds a camera frame around the hole direction: right is perpendicular to world up, and
        // up is perpendicular to both.
        Vec3 right = toward.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = right.cross(toward).normalize();
        double lean = Math.toRadians(8);
        Vec3 leaned = up.scale(Math.cos(lean)).subtract(toward.scale(Math.sin(lean)));
        double roll = Math.toRadians(-17);
        double c = Math.cos(roll), s = Math.sin(roll);
        // Rotates the leaned vector by −17° about the hole direction using the Rodrigues formula.
        return leaned.scale(c).add(toward.cross(leaned).scale(s)).add(toward.scale(toward.dot(leaned) * (1 - c))).normalize();
    }

    // ===== VHS overlay =====

    static void renderOverlay(GuiGraphicsExtractor graphics, FxContext context) {
        Minecraft minecraft = context.minecraft();
        // The HUD stays hidden for the first 60 ticks (3 s) after entering, since activeTicks
        // restarts on each entry.
        if (activeTicks < 60) {
            return;
        }
        Font font = minecraft.font;
        int screenW = Overlay.width(graphics);
        int screenH = Overlay.height(graphics);
        // Unwrapped game seconds drive the blinkers and the date scramble. The jitter below is
        // rolled per rendered frame: always during GLITCH or WAVE, otherwise with chance 2% rising
        // to 14% at full proximity, giving an offset from −2 to 2 pixels.
        float stamp = (minecraft.level.getGameTime() + context.partialTick()) / 20f;

        // HUD jitter during glitch and wave, and at random, more often with proximity.
        int jitter = currentEffect == TapeEffect.GLITCH || currentEffect == TapeEffect.WAVE
                || random.nextFloat() < 0.02f * (1f + 6f * proximity)
                ? random.nextInt(5) - 2 : 0;

        int colorVhs = 0xFFF2F2F2; // off-white tape counter

        // Top left: playback state.
        String state = null;
        // The first match wins. With no effect, the PLAY label shows only for 80 ticks after an
        // effect ends.
        if (currentEffect == TapeEffect.REWIND) {
            state = "◄◄ REW";
        } else if (currentEffect == TapeEffect.SLOW) {
            state = "► SLOW";
        } else if (currentEffect == TapeEffect.FREEZE) {
            state = "II PAUSE";
        } else if (currentEffect == TapeEffect.WAVE || currentEffect == TapeEffect.GLITCH) {
            // Toggles every 1/6 s, so the label blinks three times per second.
            state = (int) (stamp * 6f) % 2 == 0 ? "TRACKING" : null;
        } else if (playTicks < 80) {
            state = "PLAY ►";
        }
        if (state != null) {
            drawShadowedText(graphics, font, state, 28 + jitter, 22, colorVhs, 2.5f);
        }
        String channel = "CH 618";
        // Right-aligns by subtracting the text width times the 2.0 scale from a 28-pixel margin.
        drawShadowedText(graphics, font, channel, screenW - 28 - (int) (font.width(channel) * 2.0f) + jitter, 22, colorVhs, 2.0f);

        // Rewind blinker in the middle of the screen.
        if (currentEffect == TapeEffect.REWIND && (int) (stamp * 4f) % 2 == 0) {
            // Toggles every 0.25 s while rewinding.
            DrawUtil.drawCenteredText(graphics, font, "◄◄", screenW / 2 + jitter, screenH / 2 - 30, 0xC0F2F2F2, 6.0f);
        }

        // Bottom left: SP position as a tape counter.
        int t = (int) spCounter;
        // Whole tape seconds are split into h:mm:ss. For example, 3725 prints as "SP  1:02:05".
        String sp = String.format(Locale.ROOT, "SP  %d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
        drawShadowedText(graphics, font, sp, 28 + jitter, screenH - 46, colorVhs, 2.0f);

        // Bottom right: today's date; during effects or when close to the hole
        // the year jumps between odd values.
        String date = dateLabel(stamp);
        drawShadowedText(graphics, font, date, screenW - 28 - (int) (font.width(date) * 2.0f) + jitter, screenH - 46, colorVhs, 2.0f);
    }

    private static String dateLabel(float stamp) {
        // Uses the system clock's local date.
        LocalDate today = LocalDate.now();
        String month = today.getMonth().getDisplayName(TextStyle.SHORT, Locale.ROOT).toUpperCase(Locale.ROOT);
        int year = today.getYear();
        // The year is scrambled during any effect or whenever proximity is above 0.85.
        if (currentEffect != null || proximity > 0.85f) {
            int[] eras = {1969, 13_800_000, 2077, 0, 1, 99_999, 1582, -4_000_000, 10_387, 2026};
            // The index changes seven times per second, and floorMod keeps it within 0 to 9 even
            // for a negative product. For example, stamp 1.0 gives 7 × 31 + 7 = 224, which is
            // index 4.
            year = eras[Math.floorMod((int) (stamp * 7f) * 31 + 7, eras.length)];
        }
        // Prints the upper-case short month, a dot, the two-digit day, and the year.
        return String.format(Locale.ROOT, "%s.%02d %d", month, today.getDayOfMonth(), year);
    }

    private static void drawShadowedText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color, float scale) {
        // The near-black shadow is drawn first, offset by the integer part of the scale (2 pixels
        // for 2.0 and 2.5), so the text drawn next sits on top.
        DrawUtil.drawScaledText(graphics, font, text, x + (int) scale, y + (int) scale, 0xFF101010, scale);
        DrawUtil.drawScaledText(graphics, font, text, x, y, color, scale);
    }
}
