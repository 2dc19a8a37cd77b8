/*
 * Runs the client-side sound, camera-shake, particle and shader timeline of one black-hole spell
 * effect. The effect is either finite, with a radius derived from the payload's speed, or
 * unbounded when that speed is infinite. onTick fires sounds, camera impacts and particles at
 * fixed ticks; finite effects hand off to applyStageEffects, which scales everything by the
 * camera's distance from the center. At render time collectPostPasses builds shader passes and
 * applyScreenEffects raises ScreenFx fields, both blending the cutscene clock from
 * CutsceneDirector with the effect's own tick. One static ambience loop is shared by all
 * instances: spawn stops the old loop before the new effect starts one at tick zero, and reset
 * clears it along with the forced flag.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.render.FxTextures;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.client.render.Uniforms;
import cyou.rimuru.ton618.client.cinematic.CasterCutscenes;
import cyou.rimuru.ton618.hole.Shockwave;
import cyou.rimuru.ton618.hole.Singularity;
import cyou.rimuru.ton618.hole.Ton618Devourer;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.net.SpellFxPayload;
import cyou.rimuru.ton618.registry.ModSounds;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_1101;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * center, pivot, age, seedPhase, random, emit, jitter, dustOptions, curve and tickOf come from the
 * superclass. The constructor fixes playerOwned, finite and radius, and every later branch keys on
 * those three values.
 */
public final class TonEffect extends HoleEffect {

    // Timeline phases (ticks)
    static final int SPAWN_TICK = 10;
    static final int IGNITION_TICK = 194;
    static final int PEAK_TICK = 212;
    static final int FLASH_TICK = 256;
    /**
     * COLLAPSE_TICK - SURGE_TICK = 114 is the ramp length used for the convulsion and
     * camera-on-hole factors. For example, tick 325 gives (325 - 268) / 114 = 0.5.
     */
    static final int SURGE_TICK = 268;
    static final int COLLAPSE_TICK = 382;
    static final int REBOUND_TICK = 402;
    static final int SETTLE_TICK = 410;
    static final int HOLD_TICK = 416;
    static final int FADE_TICK = 432;
    private static final int FLASH_COLOR = 0xFF9A3C;

    /**
     * Captured once from the superclass implementation, because getSubject below is overridden to
     * return this field. All cutscene weight and time queries key on this instance.
     */
    private final Subject subject = super.getSubject();

    /**
     * Started at SPAWN_TICK only while the cutscene is active, and cut in onTick if the cutscene
     * ends before IGNITION_TICK.
     */
    private class_1113 rumbleSound;
    /**
     * Only finite effects set this, at SPAWN_TICK - 2 for viewers outside the cutscene. stopSounds
     * stops it together with rumbleSound.
     */
    private class_1113 echoSound;
    /**
     * Latches true on the first tick the cutscene is active and is never cleared. It gates the
     * rumble cutoff and isVisibleAt.
     */
    private boolean wasActive;
    /**
     * Multiplier applied by playScaledSound. onTick recomputes it at the start of every tick,
     * before any sound is played.
     */
    private float volume = 1.0F;

    /**
     * Shared by all instances, so a new spawn replaces the loop of an older effect rather than
     * layering a second one.
     */
    private static AmbienceSound ambienceSound;
    private static boolean forceAmbience;

    // Shockwave layers already felt at the camera, indexed by ordinal
    private final boolean[] layerFired = new boolean[Shockwave.Impact.values().length];

    /**
     * True only when a local player exists and its method_5628 value equals the payload's variant.
     */
    public final boolean playerOwned;
    public final boolean finite;
    public final double radius;

    // Singularity center, raised above the ground for finite effects
    public final class_243 offsetCenter;

    TonEffect(SpellFxPayload payload) {
        super(payload);
        class_310 mc = class_310.method_1551();
        this.playerOwned = mc.field_1724 != null && mc.field_1724.method_5628() == payload.casterId();
        // An infinite payload speed marks the unbounded form. Any finite speed, including zero,
        // gives a finite effect.
        this.finite = !Float.isInfinite(payload.power());
        // Unbounded effects keep radius 0. Distance-based helpers are reached only on finite paths
        // or after an unbounded early return.
        this.radius = this.finite ? Singularity.radiusFromPower(payload.power()) : 0.0;
        // Particles in applyStageParticles aim at this raised point, while distances are measured
        // from the unraised center.
        this.offsetCenter = this.finite ? Singularity.raise(this.center, this.radius) : this.center;
    }

    public class_243 getPivot() {
        return this.pivot;
    }

    public class_243 getCenter() {
        return this.center;
    }

    /**
     * Stopping the shared ambience first leaves only the newest effect's loop once it starts at
     * tick zero. The owner with automatic cutscenes gets the caster cutscene. Other viewers get
     * the skill banner at the camera. The owner without automatic cutscenes gets neither here.
     */
    public static void spawn(Ton618Skill spell, SpellFxPayload payload) {
        stopAmbienceSound();
        TonEffect effect = new TonEffect(payload);
        EffectManager.addEffect(effect);
        if (effect.playerOwned && CutsceneDirector.automatic()) {
            CutsceneDirector.play(CasterCutscenes.build(effect.getSubject(), effect));
        } else if (!effect.playerOwned) {
            SkillBanner.show(spell, false, EffectManager.getCameraPos());
        }
    }

    @Override
    protected int getDuration() {
        // Finite runs last 504 ticks and unbounded runs 580, which is 20 ticks past each
        // timeline's end.
        return (this.finite ? 484 : 560) + 20;
    }

    @Override
    public class_243 getPosition() {
        // The position tracks the viewer, so the effect is placed at the camera whatever its
        // center.
        return EffectManager.getCameraPos();
    }

    @Override
    public Subject getSubject() {
        return this.subject;
    }

    boolean isActive() {
        // More than half the cutscene weight counts as active. A cutscene fading in or out below
        // 0.5 is treated as inactive for sounds, particles and volume.
        return CutsceneDirector.weight(this.subject) > 0.5f;
    }

    public float getTimeAt(float tickDelta) {
        // Callers treat a NaN result as meaning there is no cutscene clock for this subject.
        return CutsceneDirector.time(this.subject, tickDelta);
    }

    /**
     * Returns -1 only while the TON_618 effect is unbounded and its age is in [408, 462), a window
     * that starts just before SETTLE_TICK. Age 408 gives -1, and age 462 or any finite effect
     * gives 0.
     */
    public static int getLoadingScreenFill() {
        HoleEffect existing = EffectManager.findEffect(Ton618Skill.TON_618);
        if (existing instanceof TonEffect ton && !ton.finite
                && existing.getAge() >= 408 && existing.getAge() < 462) {
            return -1;
        }
        return 0;
    }

    /**
     * The ambience loop, or {@code null} when none is playing.
     */
    public static class_1113 getPlayingAmbience() {
        // A loop that has finished or been stopped yields null here even if the field still holds
        // it.
        return ambienceSound != null && class_310.method_1551().method_1483().method_4877(ambienceSound)
                ? ambienceSound : null;
    }

    /**
     * Sets whether {@link #getForcedAmbience()} hands out the playing ambience.
     */
    public static void setForced(boolean forced) {
        forceAmbience = forced;
    }

    /**
     * The ambience loop when it must be kept alive, {@code null} otherwise.
     */
    public static class_1113 getForcedAmbience() {
        return forceAmbience ? getPlayingAmbience() : null;
    }

    static void reset() {
        // Clears both shared statics, so no later effect inherits a forced or playing loop.
        stopAmbienceSound();
        forceAmbience = false;
    }

    private static void stopAmbienceSound() {
        // Nulling the field after stopping makes repeated calls from spawn and reset harmless.
        if (ambienceSound != null) {
            class_310.method_1551().method_1483().method_4870(ambienceSound);
            ambienceSound = null;
        }
    }

    private float getAmbienceVolume() {
        // Unbounded effects, the owner and an active cutscene get full volume. Otherwise the
        // distance factor is floored at 0.15, so a far finite effect stays faintly audible: a
        // factor of 0.05 plays at 0.15.
        if (!this.finite || this.playerOwned || this.isActive()) {
            return 1.0F;
        }
        return Math.max(this.getDistanceFactor(EffectManager.getCameraPos()), 0.15F);
    }

    /**
     * Looping ambience whose volume follows the effect.
     */
    private static final class AmbienceSound extends class_1101 {

        /**
         * Volume is read from the owner on every update, which keeps the owner referenced for as
         * long as the loop lives.
         */
        private final TonEffect owner;

        AmbienceSound(TonEffect owner) {
            super(ModSounds.TON_TRACK, class_3419.field_15248, class_1113.method_43221());
            this.owner = owner;
            // The initial volume is set here so the first frame already matches the distance rule.
            this.field_5442 = owner.getAmbienceVolume();
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
        }

        @Override
        public void method_16896() {
            // Re-reads the owner's ambience volume whenever the sound base class calls this, so
            // changes in distance or cutscene state carry into the loop.
            this.field_5442 = this.owner.getAmbienceVolume();
        }
    }

    private class_1113 playScaledSound(class_3414 sound, float baseVolume) {
        // The returned instance lets callers keep rumble and echo to stop them later. Other
        // one-shot sounds are discarded and play out.
        return startSound(sound, baseVolume * this.volume);
    }

    private class_1113 startSound(class_3414 sound, float volume) {
        // A non-looping sound at pitch 1.0 with a fresh random seed, in the same category as the
        // ambience.
        class_1109 instance = new class_1109(sound.comp_3319(), class_3419.field_15248, volume, 1.0f, class_1113.method_43221(), false, 0, class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
        class_310.method_1551().method_1483().method_4873(instance);
        return instance;
    }

    @Override
    protected void stopSounds() {
        // Only the two tracked sounds are stopped. One-shot sounds and the shared ambience loop
        // keep playing.
        if (this.rumbleSound != null) {
            class_310.method_1551().method_1483().method_4870(this.rumbleSound);
        }
        if (this.echoSound != null) {
            class_310.method_1551().method_1483().method_4870(this.echoSound);
        }
    }

    @Override
    protected void onTick(class_310 client, class_638 world, int timer) {
        boolean active = this.isActive();
        this.wasActive |= active;
        // Volume is 0.1 while active, or at tick zero when an owner's automatic cutscene is about
        // to start; otherwise it is 0.3. For example, TON_PRESS for such an owner plays at 0.7 ×
        // 0.1 = 0.07.
        this.volume = (!active && (timer != 0 || !this.playerOwned || !CutsceneDirector.automatic())) ? 0.3f : 0.1f;
        if (timer == 0) {
            if (this.playerOwned) {
                // Only the owner requests the effect textures, at tick zero ahead of its cutscene.
                FxTextureRegistry.textures.values().forEach(FxTextures::request);
            }
            if (this.playerOwned) {
                this.playScaledSound(ModSounds.TON_PRESS, 0.7f);
            }
            // spawn already stopped the previous loop, so this assignment never orphans a playing
            // one.
            ambienceSound = new AmbienceSound(this);
            client.method_1483().method_4873(ambienceSound);
        }
        // Observers outside the cutscene never hear the rising rumble.
        if (timer == SPAWN_TICK && active) {
            this.rumbleSound = this.playScaledSound(ModSounds.TON_ASCENT, 0.65f);
        }
        // If the cutscene ends before ignition, the rumble is cut at once. After IGNITION_TICK it
        // is left to finish.
        if (this.wasActive && !active && this.rumbleSound != null && timer < IGNITION_TICK) {
            client.method_1483().method_4870(this.rumbleSound);
            this.rumbleSound = null;
        }
        if (timer == IGNITION_TICK) {
            this.playScaledSound(ModSounds.TON_REVEAL, 0.7f);
        }
        if (timer == FLASH_TICK) {
            this.playScaledSound(ModSounds.TON_WARP, 0.85f);
        }
        class_243 camera = EffectManager.getCameraPos();
        // Everything after this return runs only for unbounded effects.
        if (this.finite) {
            this.applyStageEffects(world, timer, active, camera);
            return;
        }
        if (timer == SURGE_TICK) {
            this.playScaledSound(ModSounds.TON_DEVOUR, 1.0f);
        }
        if (timer == COLLAPSE_TICK) {
            this.playScaledSound(ModSounds.TON_COLLAPSE, 0.85f);
        }
        if (timer == SETTLE_TICK) {
            this.playScaledSound(ModSounds.TON_FLASH, 1.0f);
        }
        if (timer == FADE_TICK) {
            this.playScaledSound(ModSounds.TON_AFTER, 0.55f);
        }
        if (timer == FLASH_TICK) {
            EffectManager.addImpact(camera, 0.7f, 100.0);
        }
        // A second, weaker camera impact lands 16 ticks after the flash.
        if (timer == FLASH_TICK + 16) {
            EffectManager.addImpact(camera, 0.5f, 100.0);
        }
        // The convulsion runs from tick 268 to 391 and is clamped at 1 for the last ten ticks past
        // COLLAPSE_TICK. An impact lands every third tick, growing from 0.06 to 0.26. At tick 325
        // the convulsion is 0.5, giving 0.06 + 0.2 × 0.25 = 0.11.
        if (timer >= SURGE_TICK && timer < 392) {
            float convulsion = class_3532.method_15363((float)(timer - SURGE_TICK) / (float)(COLLAPSE_TICK - SURGE_TICK), 0.0f, 1.0f);
            if (timer % 3 == 0) {
                EffectManager.addImpact(camera, 0.06f + 0.2f * convulsion * convulsion, 100.0);
            }
            // Debris is shown only to viewers outside the cutscene and outside
            // Ton618Devourer.DEVOURED_WORLD.
            if (!active && world.method_27983() != Ton618Devourer.DEVOURED_WORLD && !this.finite) {
                class_243 dir = Ton618Devourer.DIRECTION;
                // The count grows from 6 to 46 per tick. A convulsion of 0.5 gives 6 + 40 × 0.25 =
                // 16.
                int count = (int) (6.0f + 40.0f * convulsion * convulsion);
                for (int i = 0; i < count; ++i) {
                    // Spawn points are jittered around the camera and biased four blocks below it.
                    class_243 spawnPos = camera.method_1031(this.jitter(18.0), this.jitter(6.0) - 4.0, this.jitter(18.0));
                    // Speed starts in 0.3 to 0.66 and reaches up to 0.3 + 0.9 × 1.4 = 1.56 at full
                    // convulsion.
                    double v = 0.3 + this.random.method_43058() * 0.9 * (0.4 + convulsion);
                    // About 35% are fire-coloured and smaller; the rest are larger grey dust.
                    boolean fire = this.random.method_43057() < 0.35f;
                    var dust = this.dustOptions(fire ? (this.random.method_43056() ? 0xFFB050 : 0xFF7A2A) : 0x8C8C9A, fire ? 0.6f + this.random.method_43057() * 0.6f : 1.2f + this.random.method_43057());
                    // Particles stream along Ton618Devourer.DIRECTION with a small random upward
                    // lift.
                    this.emit(world, dust, spawnPos, dir.field_1352 * v + this.jitter(0.05), dir.field_1351 * v + 0.05 + this.random.method_43058() * 0.2, dir.field_1350 * v + this.jitter(0.05));
                }
            }
        }
        if (timer == SETTLE_TICK) {
            EffectManager.addImpact(camera, 1.0f, 100.0);
        }
    }

    /**
     * Sounds, impacts and particles of a finite effect, scaled by the camera's distance
     * from the center unless the cutscene is active.
     */
    private void applyStageEffects(class_638 world, int timer, boolean active, class_243 camera) {
        // During an active cutscene distance is ignored. Otherwise horizontal falloff from the
        // center scales everything below.
        float proximity = active ? 1.0f : this.getDistanceFactor(camera);
        // Sounds use the 0.15 floor so they stay audible when far away. Impacts use the raw
        // proximity.
        float attenuation = Math.max(proximity, 0.15f);
        // The marker sounds play only for viewers outside the cutscene, two ticks before
        // SPAWN_TICK.
        if (timer == SPAWN_TICK - 2 && !active) {
            this.playScaledSound(ModSounds.TON_MARK, 0.75f * attenuation);
            this.echoSound = this.playScaledSound(ModSounds.TON_MARK_HUM, 0.55f * attenuation);
        }
        if (timer == SURGE_TICK) {
            this.playScaledSound(ModSounds.TON_DROP, 0.9f * attenuation);
        }
        if (timer == 344) {
            this.playScaledSound(ModSounds.TON_PULL, 1.0f * attenuation);
        }
        if (timer == 400) {
            this.playScaledSound(ModSounds.TON_COLLAPSE, 0.85f * attenuation);
        }
        if (timer == 428) {
            this.playScaledSound(ModSounds.TON_FLASH, 1.0f * attenuation);
        }
        // Out of range, the scheduled sounds above still play, but impacts, shockwave layers and
        // particles are skipped. Skipped layers stay unfired and can still trigger later within
        // their window.
        if (proximity <= 0.0f) {
            return;
        }
        if (timer == FLASH_TICK) {
            EffectManager.addImpact(camera, 0.7f * proximity, 100.0);
        }
        if (timer == FLASH_TICK + 16) {
            EffectManager.addImpact(camera, 0.5f * proximity, 100.0);
        }
        // Tick 330 adds an extra impact midway through the surge.
        if (timer == SURGE_TICK + 62) {
            EffectManager.addImpact(camera, 0.6f * proximity, 100.0);
        }
        // At most one layer fires per tick. Its falloff strength maps the impact to 0.3 to 0.8 and
        // scales the wave sound.
        Shockwave.Impact front = this.findTriggeredLayer(timer, camera);
        if (front != null) {
            float strength = this.getFalloff(front, camera);
            EffectManager.addImpact(camera, 0.3f + 0.5f * strength, 100.0);
            this.playScaledSound(ModSounds.TON_GWAVE, 0.4f + 0.5f * strength);
        }
        if (timer >= 344 && timer < SETTLE_TICK) {
            // The collapse ramp runs over 56 ticks from tick 344 and holds at 1 from tick 400
            // until SETTLE_TICK.
            float collapse = class_3532.method_15363((float)(timer - 344) / 56.0f, 0.0f, 1.0f);
            if (timer % 3 == 0) {
                EffectManager.addImpact(camera, (0.06f + 0.2f * collapse * collapse) * proximity, 100.0);
            }
        }
        if (timer >= 344 && timer < 392) {
            this.applyStageParticles(world, timer, camera);
        }
        if (timer == 428) {
            EffectManager.addImpact(camera, proximity, 100.0);
        }
    }

    /**
     * Block particles thrown up along the expanding ring, within 96 blocks of the camera.
     */
    private void applyStageParticles(class_638 world, int timer, class_243 camera) {
        // ringRadius is used directly as the ring's radius in blocks around the unraised
        // center.
        double ringRadius = TapeEffects.ringRadius(timer, this.radius);
        for (int i = 0; i < 24; ++i) {
            double angle = this.random.method_43058() * Math.PI * 2.0;
            // Samples land between 85% and 100% of the ring radius, which thickens the ring.
            double distance = ringRadius * (0.85 + 0.15 * this.random.method_43058());
            double cx = this.center.field_1352 + Math.cos(angle) * distance;
            double cz = this.center.field_1350 + Math.sin(angle) * distance;
            // Squared distances avoid a square root. Points more than 96 blocks from the camera
            // horizontally are skipped.
            if ((cx - camera.field_1352) * (cx - camera.field_1352) + (cz - camera.field_1350) * (cz - camera.field_1350) > 96.0 * 96.0) {
                continue;
            }
            class_2338 column = world.method_8598(class_2902.class_2903.field_13203, class_2338.method_49637(cx, 0.0, cz)).method_10074();
            class_2680 state = world.method_8320(column);
            // Air columns produce nothing, so each particle takes its texture from a real surface
            // block.
            if (state.method_26215()) {
                continue;
            }
            class_243 pos = class_243.method_24953(column).method_1031(0.0, 0.6, 0.0);
            class_243 inward = this.offsetCenter.method_1020(pos).method_1029();
            // Velocity combines a 0.6 pull toward the raised center, a 0.5 tangential push
            // perpendicular to the sample angle that swirls the debris, and 0.3 of lift.
            this.emit(world, new class_2388(class_2398.field_11217, state), pos, inward.field_1352 * 0.6 - Math.sin(angle) * 0.5, 0.3 + inward.field_1351 * 0.6, inward.field_1350 * 0.6 + Math.cos(angle) * 0.5);
        }
    }

    /**
     * Falloff by horizontal distance from the center at the given position.
     */
    private float getDistanceFactor(class_243 pos) {
        // Only X and Z count, so the viewer's height never changes proximity.
        return (float) Shockwave.falloff(Math.sqrt((pos.field_1352 - this.center.field_1352) * (pos.field_1352 - this.center.field_1352) + (pos.field_1350 - this.center.field_1350) * (pos.field_1350 - this.center.field_1350)), this.radius);
    }

    /**
     * A layer's strength fraction left at the given position.
     */
    private float getFalloff(Shockwave.Impact layer, class_243 pos) {
        // Uses full 3D distance and falls linearly to zero at the layer's radius. A camera 25
        // blocks away from a layer of radius 100 keeps 0.75.
        return (float) Math.max(0.0, 1.0 - pos.method_1022(this.center) / layer.radiusAt(this.radius));
    }

    /**
     * The first not yet fired shockwave layer whose front reaches the position this tick, if any.
     */
    private Shockwave.Impact findTriggeredLayer(int timer, class_243 pos) {
        for (Shockwave.Impact layer : Shockwave.Impact.values()) {
            // A layer is considered only within its inclusive window from triggerTick to
            // triggerTick + duration.
            if (this.layerFired[layer.ordinal()] || timer < layer.triggerTick || timer > layer.triggerTick + layer.duration) {
                continue;
            }
            if (this.getFalloff(layer, pos) <= 0.0f) {
                continue;
            }
            // The layer fires once its front distance has grown to the camera's distance from the
            // center.
            if (layer.edgeRadiusAt(timer, this.radius) < pos.method_1022(this.center)) {
                continue;
            }
            // Marking the layer fired keeps each layer to a single impact and sound per effect.
            this.layerFired[layer.ordinal()] = true;
            return layer;
        }
        return null;
    }

    private float getIntensity(float timer, class_243 pos) {
        // The main pulse is anchored at tick 272. Unbounded effects use only this pulse.
        float main = SURGE_TICK + 4.0f;
        float peak = curve(timer, main, main + 1.0f, main + 2.0f, main + 10.0f);
        if (!this.finite) {
            return peak;
        }
        for (Shockwave.Impact layer : Shockwave.Impact.values()) {
            // Each layer adds a pulse at the tick its front reaches the position, weighted by
            // falloff. The strongest pulse wins.
            float front = (float) layer.tickAt(pos.method_1022(this.center), this.radius);
            peak = Math.max(peak, curve(timer, front, front + 1.0f, front + 2.0f, front + 10.0f) * this.getFalloff(layer, pos));
        }
        return peak;
    }

    @Override
    public void collectPostPasses(RenderContext ctx, List<PostPass> passes) {
        float timer = tickOf(ctx);
        float time = this.getTimeAt(ctx.partialTick());
        float weight = CutsceneDirector.weight(this.subject);
        // A NaN clock or a near-zero weight means no cutscene view. The disk blend is then zero.
        boolean live = !Float.isNaN(time) && weight > 0.001f;
        float disk = live ? OrbitMath.diskFade(time, this.finite) * weight : 0.0f;
        class_638 world = ctx.client().field_1687;
        boolean inDevouredWorld = world != null && world.method_27983() == Ton618Devourer.DEVOURED_WORLD;
        class_243 cameraPos = ctx.cameraPos();
        boolean hasWorldLens = false;
        if (this.finite) {
            // The roar envelope spans ticks 8, 30, 344 and 392.
            float roar = curve(timer, 8.0f, SPAWN_TICK + 20.0f, IGNITION_TICK + 150.0f, IGNITION_TICK + 198.0f);
            // The marker pass is dropped once the disk blend reaches 0.999.
            if (disk < 0.999f && roar > 0.001f) {
                class_243 toCenter = this.center.method_1020(cameraPos);
                // Spread ramps from 0 to 1 over ticks 194 to 344. The surge stays 0 until tick
                // 344.
                float spread = class_3532.method_15363((timer - IGNITION_TICK) / 150.0f, 0.0f, 1.0f);
                float surge = timer < IGNITION_TICK + 150 ? 0.0f : (float) TapeEffects.ringRadius(timer, this.radius);
                float orbit = (float) Singularity.speedFor(this.radius);
                // Values are computed now and captured, because the uniform lambda runs later.
                passes.add(new PostPass("ton_mark", uniforms -> {
                    uniforms.v3("Target", toCenter);
                    uniforms.f4("P0", timer / 20.0f, this.seedPhase, roar, (float) this.radius);
                    uniforms.f4("P1", orbit, spread, surge, 0.0f);
                }));
            }
            // The finite world lens spans ticks 186 to 437.
            if (disk < 0.999f && timer >= 186.0f && timer < REBOUND_TICK + 36) {
                passes.add(new PostPass("ton_world", uniforms -> TapeEffects.applyLensUniforms(uniforms, timer, cameraPos, this.center, this.radius, this.seedPhase)));
                hasWorldLens = true;
            }
        } else if (!inDevouredWorld && disk < 0.999f && timer >= 186.0f && timer < 420.0f) {
            passes.add(new PostPass("ton_world", uniforms -> TapeEffects.applyHoleUniforms(uniforms, timer, this.seedPhase, false)));
            hasWorldLens = true;
        }
        if (disk > 0.001f) {
            passes.add(new PostPass("ton_space", uniforms -> {
                FxTextureRegistry.textures.forEach(uniforms::texture);
                OrbitMath.emitCameraUniforms(time, disk, this.seedPhase, this.finite, bindUniforms(uniforms));
                UltraMode.applyUniforms(uniforms);
            }));
            // Setting this flag makes the optics pass bind hole uniforms when the space pass is
            // present.
            hasWorldLens = true;
        }
        // Only finite effects look up a shockwave layer active at this tick.
        Shockwave.Impact activeLayer = this.finite ? Shockwave.Impact.forTick(timer) : null;
        if (hasWorldLens || activeLayer != null) {
            passes.add(this.buildOpticsPass(timer, time, live, disk, hasWorldLens, activeLayer, cameraPos));
        }
    }

    private PostPass buildOpticsPass(float timer, float time, boolean live, float disk, boolean hasWorldLens,
                                     Shockwave.Impact activeLayer, class_243 cameraPos) {
        // symmetry is 1 at disk 0 or 1 and 0 at 0.5, which dims optics mid-crossfade; disk 0.25
        // gives 0.5. worldBlend falls from 1 at disk 0 to 0 at 0.5.
        boolean viewIsDisk = disk > 0.5f;
        float symmetry = Math.abs(2.0f * disk - 1.0f);
        float worldBlend = class_3532.method_15363(1.0f - 2.0f * disk, 0.0f, 1.0f);
        float shaderTick = live ? time : timer;
        float opticsTick = this.finite ? OrbitMath.clampOrbit(shaderTick) : shaderTick;
        float proximity = this.finite && !live ? this.getDistanceFactor(cameraPos) : 1.0f;
        float aftermathGlow = getGlowFactor(opticsTick) * proximity * symmetry;
        float settle = curve(opticsTick, SETTLE_TICK, SETTLE_TICK + 1.0f, SETTLE_TICK + 3.0f, SETTLE_TICK + 8.0f);
        // Takes the strongest of flash, settle and shock intensity, scales it by proximity, caps
        // it at 1 and multiplies by symmetry. Flash 1, proximity 0.6 and symmetry 0.5 give 0.3.
        float intensity = Math.min(1.0f, Math.max(Math.max(getFlashFactor(opticsTick), settle), this.getIntensity(timer, cameraPos)) * proximity) * symmetry;
        return new PostPass("ton_optics", uniforms -> {
            BiConsumer<String, float[]> bind = bindUniforms(uniforms);
            // The hole uniforms come from the disk camera, are zeroed with no lens, or come from
            // the finite or unbounded lens helper.
            if (viewIsDisk) {
                OrbitMath.emitCameraUniforms(time, disk, seedPhase, this.finite, bind);
            } else if (!hasWorldLens) {
                uniforms.f4("Hole", 0.0f, 0.0f, 0.0f, 0.0f);
            } else if (this.finite) {
                TapeEffects.applyHoleLensUniforms(uniforms, timer, cameraPos, this.center, this.radius);
            } else {
                TapeEffects.applyHoleUniforms(uniforms, timer, seedPhase, false);
            }
            if (this.finite) {
                // Only the Lens entry is forwarded; other disk layers are ignored here.
                OrbitMath.emitDiskLayers(viewIsDisk ? time : timer, false, (name, values) -> {
                    if (name.equals("Lens")) {
                        bind.accept(name, values);
                    }
                });
            }
            uniforms.f4("O0", viewIsDisk ? 1.0f : 0.0f, aftermathGlow, intensity, timer / 20.0f);
            uniforms.f4("O1", seedPhase, 0.0f, 0.0f, 0.0f);
            // A w of -1 disables the shock, either when no layer is active or in the disk view.
            if (activeLayer == null || viewIsDisk) {
                uniforms.f4("Shock", 0.0f, 0.0f, 0.0f, -1.0f);
                uniforms.f4("ShockK", 0.0f, 0.0f, 0.0f, 0.0f);
            } else {
                class_243 toHole = this.center.method_1020(cameraPos);
                double frontRadius = activeLayer.radiusAt(this.radius);
                double passed = activeLayer.edgeRadiusAt(timer, this.radius);
                uniforms.f4("Shock", (float)toHole.field_1352, (float)toHole.field_1351, (float)toHole.field_1350, (float)passed);
                // Thickness is at least 3 blocks or 6% of the front radius. The second value is
                // the fraction not yet passed, faded by worldBlend. With a front radius of 100 and 40
                // passed, the values are 6 and 0.6 × worldBlend.
                uniforms.f4("ShockK", (float)Math.max(3.0, frontRadius * 0.06), (float)(1.0 - passed / frontRadius) * worldBlend, (float)frontRadius, activeLayer.volume);
            }
        });
    }

    /**
     * Routes a named float array to the {@link Uniforms} setter matching its length.
     */
    static BiConsumer<String, float[]> bindUniforms(Uniforms uniforms) {
        return (name, values) -> {
            switch (values.length) {
                case 1 -> uniforms.f1(name, values[0]);
                case 2 -> uniforms.f2(name, values[0], values[1]);
                case 3 -> uniforms.f3(name, values[0], values[1], values[2]);
                case 4 -> uniforms.f4(name, values[0], values[1], values[2], values[3]);
                // A length of zero also falls through to vec4s.
                default -> uniforms.vec4s(name, values);
            }
        };
    }

    private static float getFlashFactor(float timer) {
        // The flash window spans ticks 212 to 222.
        return curve(timer, PEAK_TICK, PEAK_TICK + 1.0f, PEAK_TICK + 2.0f, PEAK_TICK + 10.0f);
    }

    private static float getGlowFactor(float timer) {
        // The glow window spans ticks 212, 222, 390 and 402.
        return curve(timer, PEAK_TICK, PEAK_TICK + 10.0f, COLLAPSE_TICK + 8.0f, REBOUND_TICK);
    }

    @Override
    CasterPose getCasterPose(float tickDelta) {
        // Uses the partial tick so the pose moves smoothly between ticks.
        float elapsed = this.age + tickDelta;
        // Lift eases from -0.35 to -1.4 over four ticks, holds until tick 40 and returns by tick
        // 60. Elapsed 2 gives -0.875.
        float lift = elapsed < 4.0f ? class_3532.method_16439(elapsed / 4.0f, -0.35f, -1.4f) : elapsed < 40.0f ? -1.4f : class_3532.method_16439(class_3532.method_15363((elapsed - 40.0f) / 20.0f, 0.0f, 1.0f), -1.4f, -0.35f);
        return CasterPose.of(lift, -0.12f, 0.0f).withAlpha(curve(elapsed, 0.0f, 3.0f, 56.0f, 64.0f));
    }

    @Override
    boolean isVisibleAt(class_243 camera) {
        if (this.finite) {
            // A finite effect is visible only if its cutscene was ever active, for ages 44 to 343.
            return this.wasActive && this.age >= 44 && this.age < SURGE_TICK + 76;
        }
        // An unbounded effect starts at age 44 if the cutscene was seen, otherwise at SURGE_TICK,
        // and ends before 472.
        return this.age >= (this.wasActive ? 44 : SURGE_TICK) && this.age < 472;
    }

    @Override
    public void applyScreenEffects(RenderContext ctx, ScreenFx fx) {
        float timer = tickOf(ctx);
        float time = this.getTimeAt(ctx.partialTick());
        float weight = CutsceneDirector.weight(this.subject);
        boolean live = !Float.isNaN(time) && weight > 0.001f;
        float disk = live ? OrbitMath.diskFade(time, this.finite) * weight : 0.0f;
        // Every ScreenFx field is raised with max, so several effects combine without lowering
        // each other.
        fx.synthetic = Math.max(fx.synthetic, disk);
        if (live && disk > 0.001f) {
            fx.bloom = Math.max(fx.bloom, 0.55f);
        }
        float tick = live ? time : timer;
        float shaderTick = this.finite ? OrbitMath.clampOrbit(tick) : tick;
        float proximity = this.finite && !live ? this.getDistanceFactor(EffectManager.getCameraPos()) : 1.0f;
        // With a cutscene view, effects run while the disk shows, after SETTLE_TICK, or for finite
        // effects from tick 330. Without one, they run from tick 186.
        if (!(live ? disk > 0.001f || shaderTick >= SETTLE_TICK || this.finite && tick >= 330.0f : shaderTick >= 186.0f)) {
            return;
        }
        if (proximity <= 0.0f) {
            return;
        }
        // Viewers outside the cutscene feel 85% of the kick, further scaled by proximity.
        float kick = live ? 1.0f : 0.85f;
        kick *= proximity;
        float flash = getFlashFactor(shaderTick);
        fx.addFlash(0xFFE2B8, (0.55f * flash * kick));
        fx.aberration = Math.max(fx.aberration, 0.7f * flash);
        float glow = getGlowFactor(shaderTick);
        fx.bloom = Math.max(fx.bloom, 0.75f * glow);
        fx.bloomRadius = Math.max(fx.bloomRadius, 1.0f + 0.9f * glow);
        float surge = curve(shaderTick, FLASH_TICK, FLASH_TICK + 1.0f, FLASH_TICK + 4.0f, FLASH_TICK + 16.0f);
        fx.shake = Math.max(fx.shake, 0.8f * surge * kick);
        fx.aberration = Math.max(fx.aberration, 1.3f * surge);
        fx.zoomBlur = Math.max(fx.zoomBlur, 0.45f * surge);
        fx.addFlash(0xFFE6C8, (curve(shaderTick, FLASH_TICK, FLASH_TICK + 0.5f, FLASH_TICK + 1.5f, FLASH_TICK + 5.0f) * 0.7f * kick));
        float shockPulse = this.getIntensity(timer, EffectManager.getCameraPos()) * kick;
        fx.zoomBlur = Math.max(fx.zoomBlur, 0.5f * shockPulse);
        fx.aberration = Math.max(fx.aberration, 1.1f * shockPulse);
        fx.shake = Math.max(fx.shake, 0.3f * shockPulse);
        fx.bloom = Math.max(fx.bloom, 1.3f * shockPulse);
        // The camera-on-hole ramp rises from SURGE_TICK and fades over the 12 ticks after
        // COLLAPSE_TICK, ending by tick 394.
        if (shaderTick >= SURGE_TICK && shaderTick < REBOUND_TICK) {
            float cameraOnHole = class_3532.method_15363((shaderTick - SURGE_TICK) / (COLLAPSE_TICK - SURGE_TICK), 0.0f, 1.0f);
            float fade = 1.0f - class_3532.method_15363((shaderTick - COLLAPSE_TICK) / 12.0f, 0.0f, 1.0f);
            fx.shake = Math.max(fx.shake, (0.08f + 0.42f * cameraOnHole * cameraOnHole) * fade * kick);
            fx.aberration = Math.max(fx.aberration, (0.15f + 0.75f * cameraOnHole * cameraOnHole) * fade);
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.35f * cameraOnHole * cameraOnHole * fade);
            fx.addVignette(0, (0.25f + 0.45f * cameraOnHole) * proximity);
        }
        if (shaderTick >= COLLAPSE_TICK && shaderTick < SETTLE_TICK) {
            float collapse = class_3532.method_15363((shaderTick - COLLAPSE_TICK) / 20.0f, 0.0f, 1.0f);
            // Finite effects vignette from 0 to 0.6; unbounded effects go from 0.7 to 1.0.
            fx.addVignette(0, (this.finite ? 0.6f * collapse : 0.7f + 0.3f * collapse) * proximity);
            fx.aberration = Math.max(fx.aberration, 0.3f * (1.0f - collapse));
            if (!live && !this.finite) {
                fx.desaturate = Math.max(fx.desaturate, collapse);
            }
        }
        if (shaderTick >= SETTLE_TICK) {
            // The stillness factor ramps from tick 411 to 415, holds, then fades over 26 ticks
            // from FADE_TICK to zero at 458.
            float stillness = shaderTick < FADE_TICK ? class_3532.method_15363((shaderTick - SETTLE_TICK - 1.0f) / 4.0f, 0.0f, 1.0f) : 1.0f - class_3532.method_15363((shaderTick - FADE_TICK) / 26.0f, 0.0f, 1.0f);
            // The finite hold ramps from tick 429 to 433 and fades over ticks 434 to 448, scaled
            // by proximity. Unbounded effects reuse stillness.
            float hold = this.finite ? (tick < 434.0f ? class_3532.method_15363((tick - 428.0f - 1.0f) / 4.0f, 0.0f, 1.0f) : 1.0f - class_3532.method_15363((tick - 434.0f) / 14.0f, 0.0f, 1.0f)) * proximity : stillness;
            // The white flash is the larger of the squared hold and a spike that reaches 3 at tick
            // 415 and then decays as exp(-0.25 per tick). Tick 419 gives 3 × e⁻¹ ≈ 1.10.
            fx.addFlash(0xFFFFFF, (Math.max(shaderTick < SETTLE_TICK + 5.0f ? 3.0f * class_3532.method_15363((shaderTick - SETTLE_TICK - 1.0f) / 4.0f, 0.0f, 1.0f) : 3.0f * (float)Math.exp(-((shaderTick - SETTLE_TICK - 5.0f)) * 0.25f), (hold * hold))));
            fx.shake = Math.max(fx.shake, (float)Math.exp(-((shaderTick - SETTLE_TICK)) * 0.12f) * 0.9f);
            fx.aberration = Math.max(fx.aberration, (float)Math.exp(-((shaderTick - SETTLE_TICK)) * 0.08f) * 1.4f);
            fx.zoomBlur = Math.max(fx.zoomBlur, (float)Math.exp(-((shaderTick - SETTLE_TICK)) * 0.15f) * 0.8f);
        }
    }

    // Draws the HUD overlay while the cutscene time is defined
    public void render(class_332 graphics, RenderContext ctx) {
        float time = this.getTimeAt(ctx.partialTick());
        if (Float.isNaN(time)) {
            return;
        }
        // Passing the weight and the finite flag lets the HUD follow the cutscene blend.
        HudRenderer.render(graphics, ctx, time, CutsceneDirector.weight(this.subject), this.finite);
    }
}
