/*
 * Runs the client side of the hole effects. handleCast spawns them, addEffect keeps at most 24 in
 * age order, and tick advances them, disposes finished ones and pauses sounds when asked.
 * renderWorld gathers post passes and screen effects to draw. Impact tension decays each tick and,
 * together with the shake left by the last renderWorld, feeds applyShake. cameraPos is refreshed
 * only in renderWorld, so tick and the HUD calls use the camera of the last rendered frame.
 */
package cyou.rimuru.ton618.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.client.text.Overlay;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.net.SpellFxPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1144;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * The client-side effect registry. Owns the live {@link HoleEffect}s, runs the post pipeline,
 * drives the tension-dependent camera shake, and renders the 2D overlays.
 */
public final class EffectManager {
    /** Maximum number of live effects; the oldest ones are dropped beyond it. */
    private static final int MAX_EFFECTS = 24;

    /**
     * Oldest first: eviction removes from the front, and the find methods scan from the back for
     * the newest.
     */
    private static final List<HoleEffect> effects = new ArrayList<>();
    private static final PostFxRenderer postFx = new PostFxRenderer("ton618");
    private static final ScreenFx screenFx = new ScreenFx();
    private static final Matrix4f projection = new Matrix4f();
    private static final Matrix4f modelView = new Matrix4f();
    private static class_243 cameraPos = class_243.field_1353;

    /** Impact tension, 0..1: raised by {@link #addImpact}, decays every tick. Drives the
     *  camera shake in {@link #applyShake}. */
    private static float tension;

    private static float lastShake;

    /** Whether sound categories are currently paused because an effect asks for it. */
    private static boolean soundsPaused;

    private EffectManager() {
    }

    // ---- creation ----

    /** Entry point for the cast payload: spawn the visual for that skill index. */
    public static void handleCast(SpellFxPayload payload) {
        // Unknown indices, and skills that are not a Ton618Skill, are ignored.
        if (SkillSet.byIndex("ton618", payload.skillIndex()) instanceof Ton618Skill skill) {
            TonEffect.spawn(skill, payload);
        }
    }

    /**
     * Evicted effects are disposed before the new one is added, so the list never grows past 24.
     */
    public static void addEffect(HoleEffect effect) {
        while (effects.size() >= MAX_EFFECTS) effects.remove(0).dispose();
        effects.add(effect);
    }

    // ---- client tick ----

    public static void tick(class_310 client) {
        class_638 level = client.field_1687;
        // Without a level, all effects, the cutscene, the sound pause and the shake state are
        // cleared.
        if (level == null) {
            clear();
            return;
        }
        // The iterator lets finished effects be removed mid-loop; each one leaves the list before
        // its dispose call.
        Iterator<HoleEffect> it = effects.iterator();
        while (it.hasNext()) {
            HoleEffect effect = it.next();
            effect.tick(client, level);
            if (effect.isDone()) {
                it.remove();
                effect.dispose();
            }
        }
        TapeEffects.tick(client);
        // pause sounds while any effect asks for it
        boolean pauseSounds = false;
        // One effect asking is enough, judged against the camera position from the last rendered
        // frame.
        for (HoleEffect effect : effects) pauseSounds |= effect.pausesSounds(cameraPos);
        setSoundsPaused(pauseSounds);
        // Tension loses 0.035 per tick, so a full 1.0 reaches 0 in 29 ticks.
        tension = Math.max(0f, tension - 0.035f);
        SkillBanner.tick();
    }

    public static void clear() {
        CutsceneDirector.clear();
        // Disposes each effect from a copy of the list, then empties the list and resets the
        // shared pause and shake state.
        for (HoleEffect effect : List.copyOf(effects)) effect.dispose();
        effects.clear();
        TonEffect.reset();
        setSoundsPaused(false);
        tension = 0f;
        lastShake = 0f;
    }

    private static void setSoundsPaused(boolean paused) {
        // Only a change reaches the sound manager, so calling this every tick does not repeat the
        // pause.
        if (paused == soundsPaused) return;
        soundsPaused = paused;
        class_1144 sounds = class_310.method_1551().method_1483();
        if (paused) sounds.method_71939(new class_3419[]{class_3419.field_15248, class_3419.field_15250,
            class_3419.field_61058});
        else sounds.method_4880();
    }

    /** The caster pose of the newest effect bound to the given entity, or null if none has one. */
    public static CasterPose findPose(int casterId, float partialTick) {
        // Newest first; an effect with a matching caster but no pose lets the search go on to
        // older ones.
        for (int i = effects.size() - 1; i >= 0; i--) {
            HoleEffect effect = effects.get(i);
            if (effect.action() != casterId) continue;
            CasterPose pose = effect.casterPose(partialTick);
            if (pose != null) return pose;
        }
        return null;
    }

    /** The newest live effect cast from the given skill. */
    public static HoleEffect findEffect(Skill skill) {
        for (int i = effects.size() - 1; i >= 0; i--)
            if (effects.get(i).skill == skill) return effects.get(i);
        return null;
    }

    /** Raises the tension by severity, falling off with the camera's distance from the impact. */
    public static void addImpact(class_243 at, float severity, double range) {
        // Proximity falls linearly to 0 at range: a camera 10 away with range 40 gives 0.75, so
        // severity 0.4 adds 0.3, capped at 1.
        float proximity = (float) class_3532.method_15350(1.0D - cameraPos.method_1022(at) / range, 0.0D, 1.0D);
        tension = Math.min(1f, tension + severity * proximity);
    }

    // ---- rendering ----

    public static void setMatrices(Matrix4f projectionMatrix, Matrix4f modelViewMatrix) {
        projection.set(projectionMatrix);
        modelView.set(modelViewMatrix);
    }

    /** Collects the post passes and screen effects of every effect in range, then runs the
     *  post pipeline. */
    public static void renderWorld(class_4184 camera, float partialTick) {
        class_310 client = class_310.method_1551();
        cameraPos = camera.method_71156();
        boolean tapeHole = TapeEffects.inHole(client);
        // With nothing to show, lastShake is zeroed so applyShake works from tension alone.
        if (effects.isEmpty() && tension <= 0f && !CutsceneDirector.active() && !tapeHole) {
            lastShake = 0f;
            return;
        }
        RenderContext ctx = new RenderContext(client, partialTick, cameraPos);
        List passes = new ArrayList<>();
        screenFx.reset();
        if (tapeHole) {
            TapeEffects.addWorldPasses(ctx, passes);
            TapeEffects.applyScreenFx(screenFx, partialTick);
        }
        for (HoleEffect effect : effects) {
            if (effect.center().method_1022(cameraPos) > effect.cullDistance()) continue; // far-culled
            effect.addPasses(ctx, passes);
            effect.applyScreenFx(ctx, screenFx);
        }
        // The VHS pass goes after every effect pass, then UltraMode may adjust the whole list.
        if (tapeHole) TapeEffects.addVhsPass(ctx, passes);
        UltraMode.boostPasses(passes, screenFx);
        lastShake = screenFx.shake;
        // lastShake keeps the effects' raw shake, and the post shake blends it with tension: shake
        // 0.5 and tension 0.6 give 0.2 + 0.126 = 0.326.
        screenFx.shake = Math.min(1f, screenFx.shake * 0.4f + tension * tension * 0.35f);
        if (passes.isEmpty() && screenFx.idle()) return;

        // Day time wraps at 24000 and is divided by 20, so time 2000 at partial 0.5 gives 100.025.
        long time = client.field_1687 == null ? 0 : client.field_1687.method_75260() % 24000L;
        postFx.render(passes, screenFx, modelView, projection,
            (time + partialTick) / 20f);
    }

    /** Camera shake from impact tension and the last post-pass shake. */
    public static void applyShake(class_4587 poseStack, float partialTick) {
        // For example, tension 0.5 and lastShake 0.4 give 0.25 + 0.1 = 0.35.
        float amount = tension * tension + lastShake * 0.25f;
        if (amount <= 0.0001f) return;
        // Wall-clock seconds that wrap every 100 s, which keeps the float precise enough for the
        // sine frequencies below.
        float t = (System.nanoTime() % 100_000_000_000L) / 1_000_000_000f;
        // Sines summed at unrelated frequencies give irregular motion, peaking near 2.6° yaw, 2.2°
        // pitch and 3° roll times amount.
        float yaw = (float) (Math.sin(t * 37D) * 0.6D + Math.sin(t * 61D) * 0.4D) * 2.6f * amount;
        float pitch = (float) (Math.sin(t * 43D + 1.3D) * 0.6D + Math.sin(t * 71D) * 0.4D) * 2.2f * amount;
        float roll = (float) Math.sin(t * 29D + 0.7D) * 3.0f * amount;
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(roll));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(yaw));
    }

    public static void renderHud(class_332 g, float partialTick) {
        class_310 client = class_310.method_1551();
        RenderContext ctx = new RenderContext(client, partialTick, cameraPos);
        Overlay.begin(g);
        for (HoleEffect e : effects) {
            // Only TonEffect instances draw in this HUD pass.
            if (e instanceof TonEffect tonEffect) tonEffect.render(g, ctx);
        }
        Overlay.end(g);
    }

    public static void renderOverlay(class_332 g, float partialTick) {
        class_310 client = class_310.method_1551();
        RenderContext ctx = new RenderContext(client, partialTick, cameraPos);
        Overlay.begin(g);
        for (HoleEffect effect : effects) effect.renderOverlay(g, ctx);
        Overlay.end(g);
        // The tape HUD gets its own begin/end pair, drawn after the effect overlays.
        if (TapeEffects.inHole(client)) {
            Overlay.begin(g);
            TapeEffects.drawHud(g, ctx);
            Overlay.end(g);
        }
    }

    public static class_243 getCameraPos() {
        return cameraPos;
    }

    /** Warms up the named post program ahead of use. */
    public static boolean warmProgram(String program) {
        return postFx.warm(program);
    }

    /** Drops the post renderer's programs — see {@link PostFxRenderer#clearPrograms}. */
    public static void clearPrograms() {
        postFx.clearPrograms();
    }
}
