/*
 * Client-side hub for spell effects. Packets become effects through handlePacket, and addEffect
 * keeps the list under a cap. On each client tick, tick steps every effect, drops finished ones,
 * pauses world sounds while an effect reaches the camera and decays the impact intensity. Each
 * frame, renderWorld records the camera position, which addImpact and the next tick's reach check
 * both read. It also gathers post passes and screen effects from effects in range and stores their
 * shake for applyShake. clear resets all of this when the level is gone.
 */
package cyou.rimuru.ton618.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.rimulib.client.text.Overlay;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.ton618.hole.BlackHole;
import cyou.rimuru.ton618.net.SpellFxPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Client-side registry for spell effects. Owns the active effect list, the post-processing
 *  passes, the screen effects and the shake intensity. Uses the client-only API, so it must never
 *  be touched on a dedicated server. */
public final class FxManager {

    /** Caps concurrent effects. At the cap, adding a new one removes the oldest and runs its
     *  removal cleanup. */
    private static final int MAX_EFFECTS = 24;

    private static final List<Effect> effects = new ArrayList<>();
    private static final PostFxRenderer postFx = new PostFxRenderer("ton618");
    private static final ScreenFx screenFx = new ScreenFx();
    private static final Matrix4f modelView = new Matrix4f();
    private static final Matrix4f projection = new Matrix4f();
    private static Vec3 cameraPos = Vec3.ZERO;
    /**
     * Impact shake level in 0..1. addImpact raises it, and tick lowers it by 0.035, so a full
     * impact dies out in 29 ticks.
     */
    private static float intensity;
    /**
     * The effects' undamped shake from the last rendered frame; applyShake adds a quarter of it.
     */
    private static float lastShake;
    /**
     * Tracks the current pause state so the sound manager is called only when that state changes.
     */
    private static boolean soundsPaused;

    private FxManager() {}

    // ---- Networking ----
    public static void handlePacket(SpellFxPayload payload) {
        // Only caster indices that resolve to a BlackHole spawn anything; other packets are
        // ignored.
        if (SkillSet.byIndex("ton618", payload.getCasterId()) instanceof BlackHole hole) {
            Ton618Fx.spawn(hole, payload);
        }
    }

    public static void addEffect(Effect effect) {
        // At the cap, remove the oldest instead of dropping the new one, so it still runs its
        // removal cleanup.
        while (effects.size() >= MAX_EFFECTS) {
            // The list keeps insertion order, so index 0 is always the oldest.
            Effect oldest = effects.removeFirst();
            oldest.onRemove();
        }
        effects.add(effect);
    }

    // ---- Client tick ----
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        // With no level, the whole state resets, including any running cutscene and any paused
        // sounds.
        if (level == null) {
            clear();
            return;
        }

        Iterator<Effect> iterator = effects.iterator();
        while (iterator.hasNext()) {
            Effect effect = iterator.next();
            effect.tick3(mc, level);
            if (effect.isFinished()) {
                // Removal goes through the iterator so the loop stays valid, and onRemove runs
                // only after the effect has left the list.
                iterator.remove();
                effect.onRemove();
            }
        }

        BlackHoleFx.clientTick(mc);

        // Pause all but player, master and UI sounds while any effect reaches the camera.
        boolean cameraInsideAny = false;
        // cameraPos is the value stored by the last renderWorld call, so this check uses the
        // previous frame's camera.
        for (Effect e : effects) cameraInsideAny |= e.reaches(cameraPos);
        setSoundsPaused(cameraInsideAny);

        intensity = Math.max(0f, intensity - 0.035f);
        SkillBanner.tick();
    }

    public static void clear() {
        CutsceneDirector.clear();
        // Iterating a copy keeps the loop valid even if an onRemove changes the list.
        for (Effect effect : List.copyOf(effects)) effect.onRemove();
        effects.clear();
        Ton618Fx.reset();
        setSoundsPaused(false);
        intensity = 0f;
        lastShake = 0f;
    }

    private static void setSoundsPaused(boolean paused) {
        if (paused == soundsPaused) return;
        soundsPaused = paused;
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        if (paused) manager.pauseAllExcept(SoundSource.PLAYERS, SoundSource.MASTER, SoundSource.UI);
        else manager.resume();
    }

    // ---- Query surface ----

    /** The newest non-null bound cast among the effects whose entity id is {@code playerId},
     *  or null. */
    public static BoundCast findBoundCast(int playerId, float partialTick) {
        // Walks from the end so the newest match wins, skipping effects whose resolveBound gives
        // null.
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect effect = effects.get(i);
            if (effect.getIndex() != playerId) continue;
            BoundCast resolved = effect.resolveBound(partialTick);
            if (resolved != null) return resolved;
        }
        return null;
    }

    /** The newest live effect playing {@code skill}, or null. */
    public static Effect findEffect(Skill skill) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (effects.get(i).skill == skill) return effects.get(i);
        }
        return null;
    }

    /** Camera shake scaled by distance from {@code pos} and {@code gain}. Accumulates and decays
     *  in tick(). */
    public static void addImpact(Vec3 pos, float gain, double range) {
        // The factor falls linearly from 1 at the camera to 0 at range. With range 100, a point 25
        // blocks away and gain 0.4, intensity rises by 0.3, capped at 1.
        float falloff = (float) Mth.clamp(1.0 - cameraPos.distanceTo(pos) / range, 0.0, 1.0);
        intensity = Math.min(1f, intensity + gain * falloff);
    }

    // ================================================================= World rendering

    /** Cache the per-frame matrices for the post-processing pass. */
    public static void setMatrices(Matrix4f modelView, Matrix4f projection) {
        // set copies the values, so callers may reuse their matrices afterwards.
        FxManager.modelView.set(modelView);
        FxManager.projection.set(projection);
    }

    public static void renderWorld(Camera camera, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        cameraPos = camera.position();
        boolean hole = BlackHoleFx.isInHoleDimension(mc);
        // When there is nothing to show, lastShake is zeroed so that applyShake stops.
        if (effects.isEmpty() && intensity <= 0f && !CutsceneDirector.active() && !hole) {
            lastShake = 0f;
            return;
        }

        FxContext ctx = new FxContext(mc, partialTick, cameraPos);
        List<PostPass> post = new ArrayList<>();
        screenFx.reset();

        // In the hole dimension its world pass comes first, and its VHS pass is appended after all
        // effect passes.
        if (hole) {
            BlackHoleFx.addWorldPass(ctx, post);
            BlackHoleFx.applyScreenFx(screenFx, partialTick);
        }
        for (Effect effect : effects) {
            // Skip effects whose target is beyond their range.
            if (effect.getTarget().distanceTo(cameraPos) > effect.getRange()) continue;
            effect.addPostPasses(ctx, post);
            effect.applyScreenFx(ctx, screenFx);
        }
        if (hole) BlackHoleFx.addVhsPass(ctx, post);

        lastShake = screenFx.shake;
        // Squaring makes weak impacts fade faster. With effect shake 0.5 and intensity 0.8, the
        // final shake is 0.2 + 0.64 * 0.35 = 0.424.
        float impact = intensity * intensity;
        // Damp the effects' shake and add the impact shake.
        screenFx.shake = Math.min(1f, screenFx.shake * 0.4f + impact * 0.35f);

        if (post.isEmpty() && screenFx.idle()) return;
        // The time given to the post programs is in seconds and wraps with the game time every
        // 24000 ticks, which is every 1200 seconds.
        long dayTime = mc.level == null ? 0 : mc.level.getGameTime() % 24000L;
        postFx.render(post, screenFx, projection, modelView, (dayTime + partialTick) / 20f);
    }

    /** Rotate the camera PoseStack from the impact intensity and a quarter of the last
     *  effect shake. */
    public static void applyShake(PoseStack poseStack, float partialTick) {
        float amount = intensity * intensity + lastShake * 0.25f;
        if (amount <= 0.0001f) return;
        // Wall-clock seconds that wrap every 100 seconds, independent of game time.
        float t = (System.nanoTime() % 100_000_000_000L) / 1.0E9f;
        // Each axis sums two sines whose weights add to 1, so the peak is 2.6 degrees of yaw, 2.2
        // of pitch and 3.0 of roll, times amount.
        float yaw = (float) (Math.sin(t * 37.0) * 0.6 + Math.sin(t * 61.0) * 0.4) * 2.6f * amount;
        float pitch = (float) (Math.sin(t * 43.0 + 1.3) * 0.6 + Math.sin(t * 71.0) * 0.4) * 2.2f * amount;
        float roll = (float) Math.sin(t * 29.0 + 0.7) * 3.0f * amount;
        poseStack.rotate(Axis.ZP.rotationDegrees(roll));
        poseStack.rotate(Axis.XP.rotationDegrees(pitch));
        poseStack.rotate(Axis.YP.rotationDegrees(yaw));
    }

    /** Overlays of the TON 618 effects, drawn in one overlay pass. */
    public static void renderEffectOverlays(GuiGraphicsExtractor graphics, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        FxContext fx = new FxContext(mc, partialTick, cameraPos);
        Overlay.begin(graphics);
        for (Effect effect : effects) {
            // Only Ton618Fx effects draw here, while renderHud calls drawOverlay on every effect.
            if (effect instanceof Ton618Fx ton) ton.renderOverlay(graphics, fx);
        }
        Overlay.end(graphics);
    }

    /** HUD-layer overlays from every active effect in one overlay pass, then the hole
     *  dimension's overlay in its own pass. */
    public static void renderHud(GuiGraphicsExtractor graphics, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        FxContext fx = new FxContext(mc, partialTick, cameraPos);
        Overlay.begin(graphics);
        for (Effect effect : effects) {
            effect.drawOverlay(graphics, fx);
        }
        Overlay.end(graphics);
        // The hole overlay gets its own begin and end pair after the effects' pass.
        if (BlackHoleFx.isInHoleDimension(mc)) {
            Overlay.begin(graphics);
            BlackHoleFx.renderOverlay(graphics, fx);
            Overlay.end(graphics);
        }
    }

    public static Vec3 getCameraPos() {
        return cameraPos;
    }

    /** Warms up the post programs — see {@code PostFxRenderer.warm}. */
    public static boolean prewarm(String errorKey) {
        return postFx.warm(errorKey);
    }

    /** Drop the compiled post programs. */
    public static void resetPrograms() {
        postFx.clearPrograms();
    }
}
