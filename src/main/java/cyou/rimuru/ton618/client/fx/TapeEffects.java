/*
 * Runs timed tape effects, ambience loops, a HUD deck readout and shader uniforms while the local
 * client's world is Ton618Devourer.DEVOURED_WORLD. tick advances shared static state: the current
 * effect, its tick count, a cooldown, a smoothed intensity and a tape counter. The render methods
 * addWorldPasses, addVhsPass, applyScreenFx and drawHud, and the LoopSound updates, read that
 * state every frame to shape their output. An effect starts from the cooldown inside tick or
 * directly through trigger, and ends after its enum duration. The lensed-view methods instead take
 * an explicit time and radius, and reuse the shared streak table to place chunks and the raised hole.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.client.render.Uniforms;
import cyou.rimuru.rimulib.client.text.Overlay;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import cyou.rimuru.ton618.hole.Singularity;
import cyou.rimuru.ton618.hole.Ton618Devourer;
import cyou.rimuru.ton618.registry.ModSounds;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_10868;
import net.minecraft.class_1101;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Cassette-tape effects, active only inside the hole. After a cooldown, a
 * random effect plays:
 *
 *   REWIND — the tape counter runs backwards, with rewind streaks on screen.
 *   SLOW   — a juddering low frame rate, sagging pitch and a slowed counter.
 *   FREEZE — the frame freezes and desaturates; the ambience goes quiet.
 *   WAVE   — a lens bump and screen buffeting, then a push away from the hole.
 *   GLITCH — tape tracking loss.
 *
 * Also drives the ambience loops, the HUD deck overlay and the hole, disk and
 * flying-chunk shader uniforms.
 */
public final class TapeEffects {
    /**
     * Everything is static state and static methods, so instances are never made.
     */
    private TapeEffects() {}

    /**
     * Durations are in ticks, and the code divides ticks by 20 to get seconds, so WAVE's 64 ticks
     * last 3.2 s and GLITCH's 8 ticks last 0.4 s.
     */
    public enum Effect {
        REWIND(38),
        SLOW(52),
        FREEZE(16),
        WAVE(64),
        GLITCH(8);

        /** Length of the effect in ticks. */
        final int duration;

        Effect(int duration) {
            this.duration = duration;
        }
    }

    /** True when the local player is standing inside the hole. */
    public static boolean inHole(class_310 client) {
        // A null field_1687 counts as outside, so tick, the LoopSound update and the callers never
        // read a world that is absent.
        return client.field_1687 != null && client.field_1687.method_27983() == Ton618Devourer.DEVOURED_WORLD;
    }

    /** Starts the given effect immediately. */
    public static void trigger(Effect effect) {
        // Bypasses the cooldown and the 120-tick settling gate in tick, and replaces any running
        // effect: start resets ticks but leaves cooldown and ticksSinceTrigger unchanged.
        start(effect);
    }

    // --- driver ------------------------------------------------------------

    private static final class_5819 random = class_5819.method_43047();
    /**
     * Null while no effect runs; every progress lookup then returns -1.
     */
    private static Effect current;
    /**
     * Ticks elapsed in the current effect; reset to 0 by start and compared against the effect's
     * duration in tick.
     */
    private static int ticks;
    /**
     * Counts down only while no effect runs and activeTicks exceeds 120. After each effect ends it
     * is refilled to 240 plus random.method_43048(320).
     */
    private static int cooldown = 160;
    /**
     * Ticks spent inside since entering; zeroed on leaving, so each entry waits 120 ticks before
     * effects and 60 before the HUD.
     */
    private static int activeTicks;
    /**
     * Smoothed value from 0 to 1 for how directly the player looks along DIRECTION; it is kept
     * while outside, not reset.
     */
    private static float intensity;
    /**
     * Tape counter in seconds, shown by drawHud; clamped at 0 so a rewind never goes negative.
     */
    private static double tapeOffset;
    /**
     * Reset when an effect ends; drawHud shows the play label while it is under 80.
     */
    private static int ticksSinceTrigger;

    /**
     * Each call moves the counter by a per-tick step of speed/20: REWIND -0.2, SLOW 0.0075, FREEZE
     * 0, otherwise (1 - 0.8 × intensity)/20, so 0.05 at intensity 0 and 0.01 at intensity 1.
     */
    static void tick(class_310 client) {
        // Leaving clears the effect and counter and stops both loops, but cooldown, intensity and
        // ticksSinceTrigger carry over to the next entry.
        if (!inHole(client)) {
            if (activeTicks > 0) {
                activeTicks = 0;
                current = null;
                tapeOffset = 0;
            }
            if (ambientLoop != null) {
                ambientLoop.stop();
                ambientLoop = null;
            }
            if (hissLoop != null) {
                hissLoop.stop();
                hissLoop = null;
            }
            return;
        }
        activeTicks++;
        ticksSinceTrigger++;

        class_1144 soundManager = client.method_1483();
        // A loop is rebuilt when it is missing or when method_4877 on the sound manager fails for
        // it, for example after LoopSound stopped itself.
        if (ambientLoop == null || !soundManager.method_4877(ambientLoop)) {
            ambientLoop = new LoopSound(ModSounds.TON_AMBIENT, 0.5f, true);
            soundManager.method_4873(ambientLoop);
        }
        if (hissLoop == null || !soundManager.method_4877(hissLoop)) {
            hissLoop = new LoopSound(ModSounds.TON_HISS, 0.12f, false);
            soundManager.method_4873(hissLoop);
        }

        if (client.field_1724 != null) {
            // into is the dot product of the player's method_5828 vector with DIRECTION.
            // into 0.8 gives target 0, into 0.985 gives 1, and into 0.8925 gives smoothstep(0.5) =
            // 0.5.
            double into = client.field_1724.method_5828(1.0f).method_1026(Ton618Devourer.DIRECTION);
            float target = smoothstep((float) ((into - 0.8) / 0.185));
            // Moves 8% of the remaining gap each tick, so from 0 toward a target of 1 it reads
            // 0.08 after one tick and about 0.57 after ten.
            intensity += (target - intensity) * 0.08f;
        }

        if (current != null) {
            // The pre-increment ends an effect on the tick where ticks reaches its duration;
            // GLITCH clears on its 8th tick.
            if (++ticks >= current.duration) {
                current = null;
                ticksSinceTrigger = 0;
                cooldown = 240 + random.method_43048(320);
            } else if (current == Effect.WAVE && ticks == Effect.WAVE.duration * 4 / 5
                    && client.field_1724 != null
                    && !client.field_1724.method_7325() && !client.field_1724.method_31549().field_7479) {
                // Late in the wave, push the player horizontally away from the hole.
                class_243 dir = new class_243(-Ton618Devourer.DIRECTION.field_1352, 0.0,
                        -Ton618Devourer.DIRECTION.field_1350).method_1029();
                // Fires once per wave, at ticks == 51 (64 × 4 / 5 in integer math), and is skipped
                // when method_7325 or field_7479 is true. dir is DIRECTION with y dropped, negated
                // and normalised, so the velocity gains 0.45 horizontally and 0.20 upward.
                client.field_1724.method_18799(client.field_1724.method_18798()
                        .method_1031(dir.field_1352 * 0.45, 0.20, dir.field_1350 * 0.45));
            }
        } else if (activeTicks > 120 && !CutsceneDirector.active()) {
            // At intensity above 0.5 the cooldown drains twice as fast, and it pauses entirely
            // while CutsceneDirector.active() is true.
            cooldown -= intensity > 0.5f ? 2 : 1;
            if (cooldown <= 0) {
                // Weighted draw: waves most often, freeze least.
                Effect[] pool = {Effect.REWIND, Effect.REWIND, Effect.SLOW, Effect.SLOW, Effect.WAVE,
                        Effect.WAVE, Effect.WAVE, Effect.FREEZE, Effect.GLITCH, Effect.GLITCH};
                // Ten slots give WAVE 3 in 10, REWIND, SLOW and GLITCH 2 in 10 each, and FREEZE 1
                // in 10.
                start(pool[random.method_43048(pool.length)]);
            }
        }

        // Tape counter: runs backwards at 4x during REWIND, at 0.15x during
        // SLOW, halts during FREEZE, and otherwise slows as intensity rises.
        tapeOffset = Math.max(0.0, tapeOffset + (current == Effect.REWIND ? -4.0
                : current == Effect.SLOW ? 0.15 : current == Effect.FREEZE ? 0.0 : 1.0 - 0.8 * intensity) / 20.0);
    }

    /**
     * Sets the shared state that progress and the render methods read, then plays the effect's
     * sound once as a new class_1109 with the per-effect gain. The sound is not stored, so tick
     * and LoopSound never stop it.
     */
    private static void start(Effect effect) {
        current = effect;
        ticks = 0;
        class_3414 sound = switch (effect) {
            case REWIND -> ModSounds.TON_REWIND;
            case SLOW -> ModSounds.TON_SLOWDOWN;
            case FREEZE -> ModSounds.TON_FREEZE;
            case WAVE -> ModSounds.TON_GWAVE;
            case GLITCH -> ModSounds.TON_GLITCH;
        };
        float gain = switch (effect) {
            case REWIND -> 0.7f;
            case SLOW -> 0.6f;
            case FREEZE -> 0.55f;
            case WAVE -> 0.8f;
            case GLITCH -> 0.5f;
        };
        class_310.method_1551().method_1483().method_4873(new class_1109(
                sound.comp_3319(), class_3419.field_15256, gain, 1f,
                class_1113.method_43221(), false, 0,
                class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true));
    }

    // --- ambience ------------------------------------------------------------

    /**
     * A looping, non-positional sound that plays while the local player is
     * inside the hole and follows the tape effects' pitch and volume
     * modifiers.
     */
    private static final class LoopSound extends class_1101 {
        /**
         * Base gain, restored at every update before the rewind and freeze factors, so those
         * factors never compound across updates.
         */
        private final float volume;
        /**
         * True only for the ambient loop (see tick), so the hiss keeps its pitch as intensity
         * rises.
         */
        private final boolean pitchFollowsIntensity;
        /**
         * Update count; divided by 20 to give the oscillator time in seconds.
         */
        private int age;

        /**
         * Writes the inherited fields, including field_5442 = volume, up front so playback starts
         * at the base volume before the first update.
         */
        LoopSound(class_3414 sound, float volume, boolean pitchFollowsIntensity) {
            super(sound, class_3419.field_15256, class_1113.method_43221());
            this.volume = volume;
            this.pitchFollowsIntensity = pitchFollowsIntensity;
            this.field_5442 = volume;
            this.field_5446 = true;
            this.field_5451 = 0;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
        }

        /**
         * Same call the update makes on its own when the player is outside; tick also drops its
         * reference so a new loop is made on re-entry.
         */
        void stop() {
            method_24876();
        }

        @Override
        public void method_16896() {
            // Checked on every update, independently of tick, so the loop ends as soon as the
            // world stops matching.
            if (!inHole(class_310.method_1551())) {
                method_24876();
                return;
            }
            age++;
            // The two oscillators move the pitch by at most ±1.6% around 1.
            float t = age / 20f;
            // Slow wobble: two pitch oscillators.
            float pitch = 1f
                    + 0.012f * class_3532.method_15374(t * 2.83f)
                    + 0.004f * class_3532.method_15374(t * 44.6f);
            float gain = volume;
            // SLOW: the pitch sags and recovers.
            float slow = progress(Effect.SLOW, 0f);
            // f follows a half sine that peaks at progress 0.425 and reaches 0 at 0.85, after
            // which it stays 0. At the peak the pitch is multiplied by 0.55.
            if (slow >= 0) {
                float f = (float) Math.sin(Math.PI * Math.min(slow / 0.85f, 1));
                pitch *= 1f - 0.45f * f;
            }
            // REWIND: higher pitch, quieter.
            if (current == Effect.REWIND) {
                // Pitch is multiplied by 1.55 and gain by 0.55.
                pitch *= 1.55f;
                gain *= 0.55f;
            }
            // FREEZE: near silence.
            if (current == Effect.FREEZE) {
                gain *= 0.15f;
            }
            if (pitchFollowsIntensity) {
                // At intensity 1 the ambient pitch drops by 10%.
                pitch *= 1f - 0.1f * intensity;
            }
            // The clamp bounds the stacked factors: rewind at the top of the wobble gives about
            // 1.016 × 1.55 ≈ 1.57, and the SLOW peak gives about 0.984 × 0.55 ≈ 0.54, both inside
            // 0.5 to 2.
            field_5441 = class_3532.method_15363(pitch, 0.5f, 2f);
            field_5442 = gain;
        }
    }

    // --- world pass --------------------------------------------------------

    /** Progress 0-1 of the given effect (render-frame partial-tick aware), or -1. */
    private static float progress(Effect effect, float partial) {
        // partial adds the sub-tick fraction for smooth frames. WAVE at ticks 32 with partial 0.5
        // gives 32.5 / 64 ≈ 0.508. The result is -1 while any other effect, or none, runs.
        return current == effect ? class_3532.method_15363((ticks + partial) / effect.duration, 0f, 1f) : -1f;
    }

    /**
     * Adds the world pass (hole, disk and flying block chunks) and the optics
     * pass.
     */
    static void addWorldPasses(RenderContext ctx, List<PostPass> passes) {
        // Taking the world time modulo 72000 keeps the float small enough for precision, and
        // dividing by 20 gives seconds. applyHoleUniforms receives time × 20, so it works in
        // ticks. The chunks use the unwrapped double time instead, so their loops never jump at
        // the wrap.
        float time = (ctx.client().field_1687.method_75260() % 72000L + ctx.partialTick()) / 20f;
        float[][] fs = streakBuffers((ctx.client().field_1687.method_75260() + ctx.partialTick()) / 20.0,
                ctx.cameraPos());
        // The atlas id, sprite rects and chunk buffers are computed once here and captured by the
        // lambda.
        int atlas = atlasTexture();
        float[] sprites = spriteRects();
        passes.add(new PostPass("ton_world", (u) -> {
            // With tapeOn true, the disk, flow, jet and wisp values are the fixed set and not the
            // timeline.
            applyHoleUniforms(u, time * 20f, 0.37f, true);
            u.glTexture("Atlas", atlas);
            u.vec4s("Sprite", sprites);
            u.vec4s("ChunkP", fs[0]);
            u.vec4s("ChunkX", fs[1]);
            u.vec4s("ChunkY", fs[2]);
            u.vec4s("ChunkZ", fs[3]);
            u.vec4s("ChunkK", fs[4]);
        }));
        // Read outside the lambda so the lambda captures this frame's value.
        float waveProgress = progress(Effect.WAVE, ctx.partialTick());
        // Optics pass: base strength grows with intensity; WAVE adds a lens bump.
        float base = 0.5f + 0.2f * intensity;
        passes.add(new PostPass("ton_optics", (u) -> {
            applyHoleUniforms(u, time * 20f, 0.37f, true);
            float lens = 0f;
            if (waveProgress >= 0) {
                // This Lens write must follow applyHoleUniforms, which sets Lens to (0, -1, 0, 0).
                // Outside a wave that fixed value stays. During a wave the second component grows
                // as 2.6 × (1.4p)², reaching about 5.1 at p = 1.
                float k = 1.4f * waveProgress;
                u.f4("Lens", 0, 2.6f * k * k, 0.16f * envelope(waveProgress), 0);
                lens = 0.3f * envelope(waveProgress);
            }
            u.f4("O0", 0, base, lens, time);
            u.f4("O1", 0.37f, 1f, 0, 0);
            u.f4("Shock", 0, 0, 0, -1);
            u.f4("ShockK", 0, 0, 0, 0);
        }));
    }

    /** Smooth rise-and-fall envelope for a 0-1 wave progress. */
    private static float envelope(float t) {
        // Rises over t from 0 to 0.7, holds at 1 until 0.78, then falls to 0 at 1. For example, t
        // = 0.35 gives 0.5, t = 0.89 gives 1 × (1 - 0.5) = 0.5, and t = 1 gives 0.
        return smoothstep(t / 0.7f) * (1f - smoothstep((t - 0.78f) / 0.22f));
    }

    /**
     * Adds the VHS pass: grain, ripple, scanlines, the wave's screen shift,
     * the slow-motion echo and the glitch flag.
     */
    static void addVhsPass(RenderContext ctx, List<PostPass> passes) {
        float partial = ctx.partialTick();
        float time = (ctx.client().field_1687.method_75260() % 72000L + partial) / 20f;
        // The glitch flag is 0 or 1 only.
        float glitch = current == Effect.GLITCH ? 1f : 0f;
        // The end of a REWIND glitches too.
        if (progress(Effect.REWIND, partial) >= 0.93f) glitch = 1f;
        // WAVE: a screen shift oscillating at rising frequency under the wave envelope.
        float wave = progress(Effect.WAVE, partial);
        float shiftX = 0, shiftY = 0;
        if (wave >= 0) {
            // twave is seconds into the wave. The phase 0.6t + 0.32t² has a frequency of 0.6 +
            // 0.64t cycles per second, so it climbs from 0.6 Hz to about 2.65 Hz at the wave's end
            // of 3.2 s.
            float twave = wave * Effect.WAVE.duration / 20f;
            double ph = Math.PI * 2 * (0.6 * twave + 0.32 * twave * twave);
            float buffet = envelope(wave);
            shiftX = (float) Math.sin(ph) * 0.13f * buffet;
            shiftY = (float) Math.cos(ph) * 0.07f * buffet;
        }
        float slow = progress(Effect.SLOW, partial);
        // Peaks at SLOW progress 0.45 and is 0 again from 0.9 on.
        float slowPulse = slow < 0 ? 0 : (float) Math.sin(Math.PI * Math.min(slow / 0.9f, 1));
        float flicker = 0.5f + 0.5f * class_3532.method_15374(time * 0.9f);
        // Because buffet is at most 1, dividing by 0.13 maps |shiftX| into 0 to 1, and that value
        // feeds grain and ripple.
        float shiftMag = Math.abs(shiftX) / 0.13f;
        // Grain floor, louder while looking toward the hole.
        float grain = 0.08f + 0.55f * intensity * intensity + 0.35f * shiftMag;
        // Ripple: always on, flickering, swelling with the wave shift.
        float ripple = 0.18f + 0.12f * flicker + 0.5f * shiftMag;
        // Scanlines grow with intensity.
        float scan = 0.1f + 0.25f * intensity;
        // shiftX, shiftY and glitch are reassigned above, so the lambda captures these final
        // copies.
        final float finalShiftX = shiftX, finalShiftY = shiftY, finalGlitch = glitch;
        passes.add(new PostPass("ton_vhs", (u) -> {
            u.f4("V0", time, 0.37f, 0.7f, grain);
            u.f4("V1", finalShiftX, finalShiftY, ripple, scan);
            u.f4("V2", slowPulse, finalGlitch, intensity, 0);
            // Direction toward the hole.
            u.f3("HoleDir", (float) Ton618Devourer.DIRECTION.field_1352,
                    (float) Ton618Devourer.DIRECTION.field_1351, (float) Ton618Devourer.DIRECTION.field_1350);
            // Echo strength runs from 0.3 with no SLOW to 0.8 at the SLOW peak.
            u.tape("EchoSampler", 0.3f + 0.5f * slowPulse);
        }));
    }

    /** Screen effect knobs driven by the tape effects. */
    static void applyScreenFx(ScreenFx fx, float partialTick) {
        // Most knobs are raised with max so stronger values set elsewhere survive. tape, rewind,
        // rewindTear, stepFps and freeze are assigned outright instead.
        fx.bloom = Math.max(fx.bloom, 0.45f);
        fx.bloomRadius = Math.max(fx.bloomRadius, 1.25f);
        fx.tape = 1f; // tape look always on while inside
        float waveP = progress(Effect.WAVE, partialTick);
        float rewindP = progress(Effect.REWIND, partialTick);
        if (rewindP >= 0 && rewindP < 0.93f) {
            // Rewind strength accelerates through the effect, capped.
            fx.rewind = Math.min(2.05f, 2.3f * rewindP * rewindP + 0.6f * rewindP);
            // Tearing grows with the rewind.
            fx.rewindTear = 0.4f + 0.6f * rewindP;
        }
        if (rewindP >= 0.93f) {
            // The snap back at the end: strong aberration and shake.
            fx.aberration = Math.max(fx.aberration, 1.4f);
            fx.shake = Math.max(fx.shake, 0.4f);
        }
        // SLOW: the world drops to a juddering low frame rate, with
        // aberration and zoom blur rising and falling.
        float slowP = progress(Effect.SLOW, partialTick);
        // Skipped for the last 10% of SLOW, when the pulse would be near 0 anyway. stepFps is
        // method_16439 of the pulse between 24 and 4.
        if (slowP >= 0 && slowP < 0.9f) {
            float pulse = (float) Math.sin(Math.PI * Math.min(slowP / 0.9f, 1));
            fx.stepFps = class_3532.method_16439(pulse, 24f, 4f);
            fx.aberration = Math.max(fx.aberration, 0.5f * pulse);
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.25f * pulse);
        }
        // FREEZE: a frozen, desaturated frame, then an afterimage fading out.
        float freezeP = progress(Effect.FREEZE, partialTick);
        if (freezeP >= 0) {
            // FREEZE lasts 16 ticks, so the frame holds for the first 12.8. The afterimage then
            // starts at 0.8 at p = 0.8 and falls linearly to 0 at p = 1.
            fx.freeze = freezeP < 0.8f ? 1f : 0f;
            fx.afterimage = Math.max(fx.afterimage, freezeP < 0.8f
                    ? 0f : (1f - freezeP) / 0.2f * 0.8f);
            fx.desaturate = Math.max(fx.desaturate, freezeP < 0.8f ? 1f : 0f);
            fx.keepHot = Math.max(fx.keepHot, 1f);
            fx.contrast = Math.max(fx.contrast, 0.35f);
        }
        // WAVE: shake and aberration under the wave envelope.
        if (waveP >= 0) {
            float waveBump = envelope(waveP);
            fx.shake = Math.max(fx.shake, 0.25f * waveBump);
            fx.aberration = Math.max(fx.aberration, 0.6f * waveBump);
        }
        if (current == Effect.GLITCH) fx.aberration = Math.max(fx.aberration, 1.2f);
        // Sets an aberration floor that grows with intensity, up to 0.25.
        fx.aberration = Math.max(fx.aberration, 0.25f * intensity);
    }

    // --- HUD cassette deck -------------------------------------------------

    static void drawHud(class_332 graphics, RenderContext ctx) {
        class_310 client = ctx.client();
        // 60 ticks is three seconds; the tick-side counter also resets on leaving, so the wait
        // repeats on each entry.
        if (activeTicks < 60) return; // hidden for the first three seconds inside
        class_327 font = client.field_1772;
        int w = Overlay.width(graphics), h = Overlay.height(graphics);
        float time = (client.field_1687.method_75260() + ctx.partialTick()) / 20f;

        // Tracking wobble: horizontal jitter during glitches and waves, and at
        // random, more often at high intensity.
        int jitter = (current == Effect.GLITCH || current == Effect.WAVE
                || random.method_43057() < 0.02f * (1 + 6f * intensity))
                        ? random.method_43048(5) - 2 : 0;
        // Opaque ARGB colour shared by every HUD string.
        int textColor = 0xFFF2F2F2;
        String state = null;
        if (current == Effect.REWIND) state = "\u25C4\u25C4 REW";
        else if (current == Effect.SLOW) state = "\u25BA SLOW";
        else if (current == Effect.FREEZE) state = "II PAUSE";
        else if (current == Effect.WAVE || current == Effect.GLITCH)
            state = (int) (time * 6) % 2 == 0 ? "TRACKING" : null;
        else if (ticksSinceTrigger < 80) state = "PLAY \u25BA";

        if (state != null) {
            drawShadowedText(graphics, font, state, 28 + jitter, 22, textColor, 2.5f);
        }

        // Channel label and tape counter.
        String channel = "CH 618";
        drawShadowedText(graphics, font, channel,
                w - 28 - (int) (font.method_1727(channel) * 2f) + jitter, 22, textColor, 2f);
        if (current == Effect.REWIND && (int) (time * 4) % 2 == 0) {
            // Blinks four times a second at six times scale, centred 30 pixels above mid-screen.
            TextRenderer.drawCentered(graphics, font, "\u25C4\u25C4", w / 2 + jitter, h / 2 - 30, 0xC0F2F2F2, 6f);
        }
        // Whole seconds only. A tapeOffset of 3725.7 becomes "SP  1:02:05".
        int seconds = (int) tapeOffset;
        String counter = String.format(Locale.ROOT, "SP  %d:%02d:%02d",
                seconds / 3600, (seconds / 60) % 60, seconds % 60);
        drawShadowedText(graphics, font, counter, 28 + jitter, h - 46, textColor, 2f);
        // Date stamp: today, or an odd year while an effect runs or intensity is high.
        String date = dateText(time);
        drawShadowedText(graphics, font, date,
                w - 28 - (int) (font.method_1727(date) * 2f) + jitter, h - 46, textColor, 2f);
    }

    /** The tape date: today's month/day, a (possibly wrong) year. */
    private static String dateText(float time) {
        // Month and day always come from today. The month uses the Locale.ROOT short name
        // upper-cased, and the format puts out month, two-digit day and year separated as "%s.%02d
        // %d".
        LocalDate today = LocalDate.now();
        String month = today.getMonth().getDisplayName(TextStyle.SHORT, Locale.ROOT).toUpperCase(Locale.ROOT);
        int year = today.getYear();
        // The year is picked by floorMod((int)(time × 7) × 31 + 7, 10), so it changes seven times
        // a second. For example, (int)(time × 7) = 0 picks index 7.
        if (current != null || intensity > 0.85f) {
            int[] years = {1969, 13_800_000, 2077, 0, 1, 99_999, 1582, -4_000_000, 10387, 2026};
            year = years[Math.floorMod((int) (time * 7) * 31 + 7, years.length)];
        }
        return String.format(Locale.ROOT, "%s.%02d %d", month, today.getDayOfMonth(), year);
    }

    private static void drawShadowedText(class_332 graphics, class_327 font, String text,
            int x, int y, int color, float scale) {
        // The shadow is offset by the whole part of the scale, so 2.5 shifts it by 2 pixels.
        TextRenderer.drawScaled(graphics, font, text, x + (int) scale, y + (int) scale, 0xFF101010, scale);
        TextRenderer.drawScaled(graphics, font, text, x, y, color, scale);
    }

    // --- flying chunks -------------------------------------------------

    /**
     * A flying block chunk: path start and bend, timing, size, sprite lane and
     * spin.
     */
    private record Streak(class_243 start, class_243 drift, double period, double phase,
            class_243 size, int lane, class_243 normal, double speed, double seed) {}

    /**
     * Built once at class load from the fixed seed 618, so the set of 20 chunks never changes;
     * both buffer builders index it in order.
     */
    static final Streak[] streaks = createStreaks();

    private static Streak[] createStreaks() {
        class_5819 rng = class_5819.method_43049(618L);
        Streak[] result = new Streak[20];
        for (int i = 0; i < result.length; i++) {
            double angle = rng.method_43058() * Math.PI * 2;
            // Start points lie on a ring of radius 36 to 296 around the origin, at heights of -60
            // to 140.
            double radius = 36 + rng.method_43058() * 260;
            class_243 position = new class_243(
                    Math.cos(angle) * radius,
                    -60 + rng.method_43058() * 200,
                    Math.sin(angle) * radius);
            // Offset of the path's control point, bending the flight.
            class_243 drift = new class_243(rng.method_43059(), rng.method_43059() * 0.5, rng.method_43059())
                    .method_1021(160);
            // Chunk sizes; every fifth chunk may be larger.
            boolean large = i % 5 == 0;
            // The bounds are 8, 5 and 8 for every fifth chunk (i = 0, 5, 10, 15) and 4, 3 and 4
            // for the rest.
            class_243 size = new class_243(
                    2 + rng.method_43048(large ? 8 : 4),
                    1.5 + rng.method_43048(large ? 5 : 3),
                    2 + rng.method_43048(large ? 8 : 4));
            class_243 normal = new class_243(rng.method_43059(), rng.method_43059(), rng.method_43059())
                    .method_1029();
            // Period is in the seconds that streakBuffers uses, 150 to 330. Phase staggers the
            // loops, and lane cycles through 0 to 3 by index.
            result[i] = new Streak(position, drift,
                    150 + rng.method_43058() * 180, rng.method_43058(),
                    size, i % 4, normal,
                    0.05 + rng.method_43058() * 0.15, rng.method_43058() * 100.0);
        }
        return result;
    }

    /**
     * Chunk buffers for the world pass: each chunk flies on a curved path
     * from its start point toward a point just before the hole, looping with
     * its own period, stretched toward the hole as it arrives.
     */
    private static float[][] streakBuffers(double time, class_243 camera) {
        // The layout is five vec4 arrays of 20 entries: ChunkP (position relative to the camera,
        // ease), ChunkX, ChunkY and ChunkZ (rows of the 3×3 transform, with size in w) and ChunkK
        // (lane, fade, seed mod 13).
        float[][] fs = new float[5][streaks.length * 4];
        // The target sits 970 along DIRECTION from the camera, just short of HORIZON (1000) where
        // the hole is drawn.
        class_243 target = camera.method_1019(Ton618Devourer.DIRECTION.method_1021(970.0));
        for (int i = 0; i < streaks.length; i++) {
            Streak s = streaks[i];
            // u eases the cycle so the flight speeds up: u(0) = 0, u(0.5) = 0.25 × 1.4 = 0.35,
            // u(1) = 1.
            double cycle = (time / s.period + s.phase) % 1.0;
            double u = cycle * cycle * (1.8 - 0.8 * cycle);
            // Quadratic Bezier from the start point to the target.
            class_243 control = s.start.method_1019(target.method_1020(s.start).method_1021(0.45))
                    .method_1019(s.drift);
            // Two nested method_35590 blends evaluate the quadratic Bezier at u.
            class_243 p = s.start.method_35590(control, u).method_35590(control.method_35590(target, u), u);
            class_243 rel = p.method_1020(camera);
            // fade rises over u from 0.7 to 0.95, and k grows from 1 to 2 over u from 0.78 to 1.
            // ease fades in over the first 3% of the cycle and out over the last 6%, which hides
            // the jump when the cycle wraps.
            double fade = smoothstep((float) ((u - 0.7) / 0.25));
            double k = 1.0 + 1.0 * Math.pow(smoothstep((float) ((u - 0.78) / 0.22)), 2.0);
            double ease = Math.min(smoothstep((float) (cycle / 0.03)), 1.0 - smoothstep((float) ((cycle - 0.94) / 0.06)));
            // Stretch along the direction to the target.
            double[][] stretch = blendMatrix(target.method_1020(p).method_1029(), Math.sqrt(k), 1.0 / k);
            // Transposing the rotation inverts it, since rotation matrices are orthonormal.
            double[][] m = multiply(transpose(rotationMatrix(s.normal, s.seed + time * s.speed)), stretch);
            int o = i * 4;
            fs[0][o] = (float) rel.field_1352;
            fs[0][o + 1] = (float) rel.field_1351;
            fs[0][o + 2] = (float) rel.field_1350;
            fs[0][o + 3] = (float) ease;
            for (int r = 0; r < 3; r++) {
                fs[1 + r][o] = (float) m[r][0];
                fs[1 + r][o + 1] = (float) m[r][1];
                fs[1 + r][o + 2] = (float) m[r][2];
            }
            fs[1][o + 3] = (float) s.size.field_1352;
            fs[2][o + 3] = (float) s.size.field_1351;
            fs[3][o + 3] = (float) s.size.field_1350;
            fs[4][o] = s.lane;
            fs[4][o + 1] = (float) fade;
            fs[4][o + 2] = (float) (s.seed % 13.0);
        }
        return fs;
    }

    /**
     * Chunk buffers for the lensed view: from tick 344 on, chunks spiral from
     * the ring around the hole up toward the mouth in 26-tick cycles, sized
     * with radius; nothing is drawn from tick 400.
     */
    private static float[][] fieldStreakBuffers(float time, class_243 camera, class_243 hole, class_243 mouth, double radius) {
        // Chunks skipped by the continue stay all zero, including ease in ChunkP.w.
        float[][] fs = new float[5][streaks.length * 4];
        double v = Singularity.speedFor(radius);
        // Chunk size scales with radius.
        double scale = class_3532.method_15350(radius / 100.0, 0.5, 4.0);
        class_243 source = mouth;
        for (int i = 0; i < streaks.length; i++) {
            Streak s = streaks[i];
            // Each chunk starts 1.3 ticks after the previous one, so chunk 19 starts at 368.7, and
            // every chunk stops at tick 400.
            double elapsed = time - (344.0 + 1.3 * i);
            if (elapsed < 0 || time >= 400f) continue;
            int cycle = (int) (elapsed / 26.0);
            double u = (elapsed - cycle * 26.0) / 26.0;
            // r0 is the ring radius at the start of this 26-tick cycle, never below 4v.
            double r0 = Math.max(ringRadius(344.0 + 1.3 * i + cycle * 26.0, radius), v * 4.0);
            double a0 = s.seed * 7.31 + cycle * 2.4;
            // Spiral inward from the ring radius while rising toward the mouth.
            double swing = Math.pow(u, 1.6);
            // The radius goes from r0 to 2.9v along u^1.6, while the angle advances 2.5π (1.25
            // turns) per cycle, offset per chunk by seed and per cycle by 2.4.
            double orbitRadius = r0 + (v * 2.9 - r0) * swing;
            double angle = a0 + Math.PI * 2.5 * Math.pow(u, 1.5);
            // Height rises along a smoothstep from just above hole.y to the height of the mouth
            // argument.
            double y = hole.field_1351 + s.size.field_1351 * scale + (source.field_1351 - hole.field_1351)
                    * u * u * (3.0 - 2.0 * u);
            class_243 p = new class_243(hole.field_1352 + Math.cos(angle) * orbitRadius, y, hole.field_1350 + Math.sin(angle) * orbitRadius);
            class_243 rel = p.method_1020(camera);
            double fade = smoothstep((float) ((u - 0.7) / 0.25));
            double k = 1.0 + 1.0 * Math.pow(smoothstep((float) ((u - 0.78) / 0.22)), 2);
            // Unlike streakBuffers, ease keys off u, so each 26-tick cycle fades in and out.
            double ease = Math.min(smoothstep((float) (u / 0.06)), 1.0 - smoothstep((float) ((u - 0.94) / 0.06)));
            // Stretch along the motion: orbital tangent plus a pull toward the mouth.
            class_243 radial = source.method_1020(p).method_1021(0.3);
            // The orbit tangent is weighted by the radius, and 0.3 of the vector to the mouth is
            // added before normalising.
            class_243 tangent = new class_243(-Math.sin(angle), 0, Math.cos(angle)).method_1021(orbitRadius).method_1019(radial)
                    .method_1029();
            double spin = s.seed + time / 20.0 * s.speed * 6;
            double[][] m = multiply(
                    transpose(rotationMatrix(s.normal, spin)),
                    blendMatrix(tangent, Math.sqrt(k), 1.0 / k));
            int o = i * 4;
            fs[0][o] = (float) rel.field_1352;
            fs[0][o + 1] = (float) rel.field_1351;
            fs[0][o + 2] = (float) rel.field_1350;
            fs[0][o + 3] = (float) ease;
            for (int r = 0; r < 3; r++) {
                fs[1 + r][o] = (float) m[r][0];
                fs[1 + r][o + 1] = (float) m[r][1];
                fs[1 + r][o + 2] = (float) m[r][2];
            }
            fs[1][o + 3] = (float) (s.size.field_1352 * scale);
            fs[2][o + 3] = (float) (s.size.field_1351 * scale);
            fs[3][o + 3] = (float) (s.size.field_1350 * scale);
            // Lanes here take only the values 0 to 2.
            fs[4][o] = s.lane % 3;
            fs[4][o + 1] = (float) fade;
            fs[4][o + 2] = (float) (s.seed % 13);
        }
        return fs;
    }

    /**
     * The ring's radius over time: grows in from tick 344 over 48 ticks to
     * {@code maxRadius}, then jumps to an effectively infinite value from tick 400.
     */
    static double ringRadius(double time, double maxRadius) {
        // From tick 400 the radius is 1e7, which also pushes r0 in fieldStreakBuffers far out.
        // Before that, time 368 gives (24/48)^1.5 ≈ 0.354 × maxRadius.
        if (time >= 400) return 1e7;
        return maxRadius * Math.pow(class_3532.method_15350((time - 344.0) / 48.0, 0, 1), 1.5);
    }

    /** a·I + (b-a)·v⊗v — scales by b along v and by a across it. */
    private static double[][] blendMatrix(class_243 v, double a, double b) {
        // v is treated as a unit vector. For example, v = (1, 0, 0), a = 2 and b = 0.5 give
        // diag(0.5, 2, 2).
        double[] c = {v.field_1352, v.field_1351, v.field_1350};
        double[][] m = new double[3][3];
        for (int r = 0; r < 3; r++)
            for (int col = 0; col < 3; col++)
                m[r][col] = (r == col ? a : 0) + (b - a) * c[r] * c[col];
        return m;
    }

    /** Rodrigues rotation about a unit axis by `angle`. */
    private static double[][] rotationMatrix(class_243 axis, double angle) {
        // The axis must be unit length; createStreaks normalises each normal for that reason.
        double cos = Math.cos(angle), sin = Math.sin(angle), t = 1.0 - cos;
        double x = axis.field_1352, y = axis.field_1351, z = axis.field_1350;
        return new double[][]{
                {t * x * x + cos, t * x * y - sin * z, t * x * z + sin * y},
                {t * x * y + sin * z, t * y * y + cos, t * y * z - sin * x},
                {t * x * z - sin * y, t * y * z + sin * x, t * z * z + cos}};
    }

    /**
     * Returns a new array and leaves m unchanged.
     */
    private static double[][] transpose(double[][] m) {
        double[][] t = new double[3][3];
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) t[r][c] = m[c][r];
        return t;
    }

    /**
     * Plain 3×3 product a·b into a new array; both inputs are left unchanged.
     */
    private static double[][] multiply(double[][] a, double[][] b) {
        double[][] out = new double[3][3];
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                out[r][c] = a[r][0] * b[0][c] + a[r][1] * b[1][c] + a[r][2] * b[2][c];
        return out;
    }

    /** GL id of the block atlas texture, or 0. */
    private static int atlasTexture() {
        // Yields 0 when method_68004 is not a class_10868, and the shaders then receive that 0 as
        // the Atlas id.
        return class_310.method_1551().method_1531().method_4619(class_1059.field_5275)
                .method_68004() instanceof class_10868 texture ? texture.method_68427() : 0;
    }

    /** Block textures drawn on the flying chunks. */
    private static final String[] blockSprites = {
            "grass_block_top", "grass_block_side", "dirt", "stone",
            "cobblestone", "coal_ore", "iron_ore", "diamond_ore",
            "deepslate", "oak_log", "oak_log_top", "sand",
            "gravel", "gold_ore", "oak_leaves", "andesite"};

    /** For each sprite: its atlas u0,v0,u1,v1. */
    private static float[] spriteRects() {
        // 16 sprites give 64 floats. When the texture is not a class_1059, every rect stays 0.
        float[] f = new float[blockSprites.length * 4];
        if (class_310.method_1551().method_1531().method_4619(class_1059.field_5275)
                instanceof class_1059 atlas) {
            for (int i = 0; i < blockSprites.length; i++) {
                class_1058 sprite = atlas.method_4608(
                        class_2960.method_60656("block/" + blockSprites[i]));
                f[i * 4] = sprite.method_4594();
                f[i * 4 + 1] = sprite.method_4593();
                f[i * 4 + 2] = sprite.method_4577();
                f[i * 4 + 3] = sprite.method_4575();
            }
        }
        return f;
    }

    /**
     * Writes the hole uniforms: {@code Hole} (position, size) and
     * {@code HoleN} (disk normal, ramp in .w). With the tape on, the disk,
     * flow, lens, jet and wisp uniforms are fixed; otherwise the disk layers
     * come from {@link OrbitMath#emitDiskLayers} and the wisp uniforms
     * {@code W0}-{@code W2} follow the timeline.
     */
    static void applyHoleUniforms(Uniforms u, float time, float phase, boolean tapeOn) {
        // The hole sits HORIZON along DIRECTION. UltraMode runs before the branch, so it applies
        // in both modes.
        class_243 toHole = Ton618Devourer.DIRECTION.method_1021(HORIZON);
        u.f4("Hole", (float) toHole.field_1352, (float) toHole.field_1351, (float) toHole.field_1350,
                (float) HOLE_ANGULAR_RADIUS);
        UltraMode.applyUniforms(u);
        // The tape branch returns early, so none of the timeline values below are written.
        if (tapeOn) {
            u.f4("HoleN", (float) diskNormal.field_1352, (float) diskNormal.field_1351,
                    (float) diskNormal.field_1350, 1.0f);
            u.f4("Disk", 2.9f, 11.0f, 1.0f, 0.18f);
            u.f4("Flow", 0, 0, 0, 0.05f);
            u.f4("Lens", 0, -1, 0, 0);
            u.f4("Jet", 0.3f, 70.0f, 1.2f, 0);
            u.f4("W0", time / 20f, phase, 1.0f, 0);
            u.f4("W1", 1.0f, 0.0f, 1.0f, 0);
            u.f4("W2", 1.0f, -1f, 0, 0);
            return;
        }
        u.f4("HoleN", (float) diskNormal.field_1352, (float) diskNormal.field_1351, (float) diskNormal.field_1350,
                OrbitMath.ramp(time));
        OrbitMath.emitDiskLayers(time, false, TonEffect.bindUniforms(u));
        // gravitate rises over ticks 186 to 206. strength adds a ramp over ticks 212 to 252 to 0.6
        // × unit and is capped at 1. W2.y counts seconds from tick 410 and is -1 before it, and
        // W2.z ramps over ticks 396 to 402.
        float gravitate = smoothstep((time - 186.0f) / 20f);
        float unit = OrbitMath.unitProgress(time);
        float fold = OrbitMath.lateFade(time);
        float strength = 0.35f * smoothstep((time - 212.0f) / 40.0f) + 0.60f * unit;
        float trip = OrbitMath.ramp(time) * (1.0f - fold);
        u.f4("W0", time / 20f, phase, 0.0f, 0);
        u.f4("W1", gravitate, Math.min(strength, 1.0f), trip,
                (float) Math.pow(unit, 1.2));
        u.f4("W2", 0.0f, time >= 410.0f ? (time - 410.0f) / 20f : -1f,
                smoothstep((time - 396.0f) / 6f), 0);
    }

    /**
     * Lensed-view uniforms: the hole and disk from
     * {@link #applyHoleLensUniforms}, the wisp uniforms at the clamped orbit
     * time, and the chunks spiralling toward the raised singularity.
     */
    static void applyLensUniforms(Uniforms u, float time, class_243 cameraPos,
            class_243 holeCenter, double radius, float phase) {
        // Runs before UltraMode and the W writes, so these later writes win on any shared uniform.
        // W0.w = 1 sets this apart from the non-tape path's 0.
        applyHoleLensUniforms(u, time, cameraPos, holeCenter, radius);
        UltraMode.applyUniforms(u);
        // gravitate and ringRadius use the raw time, while the other timeline values use the
        // clamped t.
        float t = OrbitMath.clampOrbit(time);
        // The chunks spiral toward the raised singularity.
        class_243 streakCenter = Singularity.raise(holeCenter, radius);
        float gravitate = smoothstep((time - 186.0f) / 20.0f);
        float unit = OrbitMath.unitProgress(t);
        float fold = OrbitMath.lateFade(t);
        float strength = 0.35f * smoothstep((t - 212.0f) / 40.0f) + 0.60f * unit;
        float trip = OrbitMath.ramp(t) * (1.0f - fold);
        u.f4("W0", time / 20f, phase, 0.0f, 1.0f);
        // Strength is scaled to 60% of the non-lensed value.
        u.f4("W1", gravitate, Math.min(strength, 1.0f) * 0.6f, trip,
                (float) Math.pow(unit, 1.2));
        u.f4("W2", 0.0f, t >= 410.0f ? (t - 410.0f) / 20f : -1f, 0, (float) ringRadius(time, radius));
        // holeCenter is passed as the ring centre and the raised point as the spiral's mouth.
        float[][] f = fieldStreakBuffers(time, cameraPos, holeCenter, streakCenter, radius);
        u.glTexture("Atlas", atlasTexture());
        u.vec4s("Sprite", spriteRects());
        u.vec4s("ChunkP", f[0]);
        u.vec4s("ChunkX", f[1]);
        u.vec4s("ChunkY", f[2]);
        u.vec4s("ChunkZ", f[3]);
        u.vec4s("ChunkK", f[4]);
    }

    /**
     * Rotates a unit direction toward another by the fraction k of the angle
     * between them.
     */
    private static class_243 bendDirection(class_243 unit, class_243 toward, double k) {
        // dot is clamped so acos stays defined under rounding. orth is the part of toward that is
        // perpendicular to unit. With unit toward, k = 0 returns unit and k = 1 returns toward;
        // parallel or opposite inputs return unit.
        double dot = class_3532.method_15350(unit.method_1026(toward), -1, 1);
        class_243 orth = toward.method_1020(unit.method_1021(dot));
        if (orth.method_1033() < 1e-9) return unit; // parallel: nothing to bend toward
        double angle = Math.acos(dot) * k;
        return unit.method_1021(Math.cos(angle)).method_1019(orth.method_1029().method_1021(Math.sin(angle)));
    }

    /**
     * Hole and disk uniforms for the lensed view: from tick 268 the hole's
     * direction, distance and size blend from the far fixed hole to the
     * raised singularity as seen from the camera, and the disk normal tilts
     * toward a near-vertical axis.
     */
    static void applyHoleLensUniforms(Uniforms u, float time, class_243 cameraPos,
            class_243 holeCenter, double radius) {
        float t = OrbitMath.clampOrbit(time);
        class_243 center = Singularity.raise(holeCenter, radius);
        double speed = Singularity.speedFor(radius);

        // bend rises as a cube over ticks 268 to 330, so the move starts slowly.
        double bend = Math.pow(class_3532.method_15350((time - 268f) / 62.0, 0, 1), 3);
        class_243 toCenter = center.method_1020(cameraPos);
        // The floor of 1 keeps the division and the atan away from near-zero distances.
        double dist = Math.max(toCenter.method_1033(), 1);
        class_243 sky = bendDirection(Ton618Devourer.DIRECTION, toCenter.method_1021(1 / dist), bend);

        // Distance and apparent size blend in log space.
        double holeDistance = Math.exp(class_3532.method_16436(bend, Math.log(100000.0), Math.log(dist)));
        double ang = Math.exp(class_3532.method_16436(bend, Math.log(Math.toRadians(8.5)),
                Math.log(Math.atan(2.6 * speed / dist))));
        class_243 holeDir = sky.method_1021(holeDistance);
        // The fourth value has the same form as HOLE_ANGULAR_RADIUS, with holeDistance in place of 1000,
        // so the two paths agree when bend is 0.
        u.f4("Hole", (float) holeDir.field_1352, (float) holeDir.field_1351, (float) holeDir.field_1350,
                (float) (holeDistance * Math.tan(ang) / 2.6));

        // The disk normal turns toward the normalised (0.087, 0.996, 0) along a smoothstep over
        // ticks 268 to 298.
        class_243 tiltedNormal = bendDirection(diskNormal, new class_243(0.087, 0.996, 0).method_1029(),
                smoothstep((time - 268f) / 30f));
        float ramp = OrbitMath.ramp(t);
        u.f4("HoleN", (float) tiltedNormal.field_1352, (float) tiltedNormal.field_1351, (float) tiltedNormal.field_1350, ramp);
        OrbitMath.emitDiskLayers(t, false, TonEffect.bindUniforms(u));
    }

    // --- small math --------------------------------------------------------

    private static float smoothstep(float t) {
        // Clamps first, so any input gives a result from 0 to 1. For example, 0.25 gives 0.15625.
        float x = class_3532.method_15363(t, 0, 1);
        return x * x * (3 - 2 * x);
    }

    /**
     * The accretion disk's normal: perpendicular to the hole direction,
     * tilted 8° off it, then rotated -17° about it.
     */
    private static class_243 computeDiskNormal() {
        // Builds an up-leaning vector perpendicular to dir from two cross products. It is tilted
        // by subtracting dir × sin 8°, then rolled -17° about dir using the Rodrigues form.
        class_243 dir = Ton618Devourer.DIRECTION;
        class_243 up = new class_243(0, 1, 0);
        class_243 right = dir.method_1036(up).method_1029();
        class_243 normal = right.method_1036(dir).method_1029();
        double tilt = Math.toRadians(8.0);
        normal = normal.method_1021(Math.cos(tilt)).method_1020(dir.method_1021(Math.sin(tilt)));
        double roll = Math.toRadians(-17.0);
        double cosRoll = Math.cos(roll);
        double sinRoll = Math.sin(roll);
        return normal.method_1021(cosRoll).method_1019(dir.method_1036(normal).method_1021(sinRoll))
                        .method_1019(dir.method_1021(dir.method_1026(normal) * (1.0 - cosRoll))).method_1029();
    }

    /** Distance at which the hole is drawn. */
    static final double HORIZON = 1000.0;

    /** Hole size term sent with the hole position: horizon distance times tan(8.5°), over 2.6. */
    static final double HOLE_ANGULAR_RADIUS = HORIZON * Math.tan(Math.toRadians(8.5)) / 2.6;

    /**
     * Computed once at class load from DIRECTION; both hole-uniform paths read it.
     */
    static final class_243 diskNormal = computeDiskNormal();

    /** Looping ambience while inside the hole. */
    private static LoopSound ambientLoop;

    /** Looping hiss while inside the hole. */
    private static LoopSound hissLoop;
}
