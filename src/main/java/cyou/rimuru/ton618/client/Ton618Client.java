/*
 * Wires the client half of the mod. Each server-to-client payload is queued onto the client
 * through execute, where it updates effects, cooldowns, locks or config values; disconnecting
 * clears effects and forgets the server's config. One HUD element draws the mod's overlay and
 * banner, and each listed vanilla HUD element is wrapped so it vanishes while a cutscene hides the
 * HUD or the player is in the hole. SkillItem gets its use hook and hint sources here, and
 * right-clicking an entity with a SkillItem goes through the same onUse path as a normal use.
 */
package cyou.rimuru.ton618.client;

import cyou.rimuru.rimulib.client.ClientHooks;
import cyou.rimuru.rimulib.client.CutsceneKeys;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.SkillKeys;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.magic.WhiteSpaceSource;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.client.render.PostFx;
import cyou.rimuru.rimulib.client.render.ShaderWarmup;
import cyou.rimuru.rimulib.client.ui.SaoUi;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.Ton618Mod;
import cyou.rimuru.ton618.client.fx.EffectManager;
import cyou.rimuru.ton618.client.fx.SkillBanner;
import cyou.rimuru.ton618.client.fx.TapeEffects;
import cyou.rimuru.ton618.client.fx.UltraMode;
import cyou.rimuru.ton618.client.item.HeldHoleRenderer;
import cyou.rimuru.ton618.magic.SkillItem;
import cyou.rimuru.ton618.net.CastPayload;
import cyou.rimuru.ton618.net.ConfigValuesPayload;
import cyou.rimuru.ton618.net.CooldownsPayload;
import cyou.rimuru.ton618.net.SpellFxPayload;
import cyou.rimuru.ton618.net.StopFxPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_10517;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class Ton618Client implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        CutsceneKeys.register();
        CutsceneDirector.load();
        SaoUi.init();

        // Pairs HeldHoleRenderer.CODEC with its model type id so the held-item renderer can be found
        // under that id.
        class_10517.field_55453.method_65325(
                HeldHoleRenderer.MODEL_TYPE_ID, HeldHoleRenderer.CODEC);

        // Every handler defers its work through client.execute instead of acting inside the
        // receive callback.
        RimuNetClient.receive(SpellFxPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> EffectManager.handleCast(payload)));
        // The payload holds more than cooldowns: applyServerConfig also applies skill locks,
        // tuning limits and the access level from it.
        RimuNetClient.receive(CooldownsPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> TonConfigPage.applyServerConfig(payload)));
        RimuNetClient.receive(ConfigValuesPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> TonConfigPage.INSTANCE.onSync(payload)));
        RimuNetClient.receive(StopFxPayload.ID, (payload, ctx) ->
                ctx.client().execute(EffectManager::clear));
        // Dropping effects and config on disconnect stops one server's state from showing on the
        // next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            EffectManager.clear();
            TonConfigPage.INSTANCE.reset();
        });

        ClientTickEvents.END_CLIENT_TICK.register(Ton618Client::tick);
        // The post passes draw with the frame's matrices, handed over before PostFx renders.
        WorldRenderEvents.LAST.register(context ->
                EffectManager.setMatrices(context.projectionMatrix(), context.positionMatrix()));
        PostFx.register(Ton618Mod.MOD_ID, EffectManager::renderWorld, EffectManager::renderHud);
        ShaderWarmup.register(Ton618Mod.MOD_ID, EffectManager::warmProgram);
        UltraMode.load();
        // The chained calls give the mod order 4, set films and everyone, and attach the credit
        // strings and the config page, plus an ultra toggle backed by UltraMode's getter and
        // setter.
        WhiteSpaceSource.of(Ton618Mod.MOD_ID).order(4).films(true).everyone(true)
                .credit(Ton618Mod.CREDIT_NOTICE, Ton618Mod.CREDIT_HANDLE)
                .config(TonConfigPage.INSTANCE)
                .toggle("gui.ton618.void.ultra", "gui.ton618.void.ultra_hint",
                        UltraMode::isEnabled, UltraMode::setEnabled);
        ClientHooks.shake(EffectManager::applyShake);
        // The hand is hidden under the same hole test that blanks the HUD below.
        ClientHooks.hideHand(() -> TapeEffects.inHole(class_310.method_1551()));

        // There are three cases, checked in order. When a cutscene hides the HUD, only the effects
        // HUD and the cutscene HUD draw. Inside the hole, only the overlay draws. Otherwise the
        // overlay, the skill banner and the cutscene HUD draw in that order.
        HudElementRegistry.addLast(class_2960.method_60655(Ton618Mod.MOD_ID, "skills"), (ctx, counter) -> {
            float delta = counter.method_60637(true);
            if (CutsceneDirector.hideHud()) {
                EffectManager.renderHud(ctx, delta);
                CutsceneDirector.renderHud(ctx, delta);
                return;
            }
            if (TapeEffects.inHole(class_310.method_1551())) {
                EffectManager.renderOverlay(ctx, delta);
                return;
            }
            EffectManager.renderOverlay(ctx, delta);
            SkillBanner.render(ctx, delta);
            CutsceneDirector.renderHud(ctx, delta);
        });
        // These vanilla elements go blank under the same two conditions as the mod's own element;
        // an element left off this list stays visible during cutscenes and in the hole.
        for (class_2960 id : new class_2960[]{
                VanillaHudElements.HOTBAR, VanillaHudElements.CROSSHAIR,
                VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR,
                VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR,
                VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.HELD_ITEM_TOOLTIP,
                VanillaHudElements.STATUS_EFFECTS, VanillaHudElements.CHAT,
                VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.SCOREBOARD,
                VanillaHudElements.BOSS_BAR}) {
            HudElementRegistry.replaceElement(id, vanilla -> (ctx, counter) -> {
                if (CutsceneDirector.hideHud() || TapeEffects.inHole(class_310.method_1551())) return;
                vanilla.render(ctx, counter);
            });
        }
        // These static fields are how SkillItem reaches client-only code: a use calls onUse, and
        // the hint text comes from SkillKeys labels.
        SkillItem.useHook = Ton618Client::onUse;
        SkillItem.hintName = SkillKeys::label;
        SkillItem.hintSupplier = () -> SkillKeys.name(SkillKeys.menu).getString();

        // Early exits return field_5811 and leave the click to normal handling. A SkillItem in the
        // used hand instead runs onUse, calls method_6104 for that hand and returns field_5814.
        UseEntityCallback.EVENT.register((player, world, hand, target, hit) -> {
            if (!world.method_8608() || player.method_7325()) return class_1269.field_5811;
            if (!(player.method_5998(hand).method_7909() instanceof SkillItem item)) {
                return class_1269.field_5811;
            }
            onUse(player, item);
            player.method_6104(hand);
            return class_1269.field_5814;
        });

        Ton618Mod.LOGGER.info("TON 618 is on the line.");
    }

    private static void tick(class_310 client) {
        if (client.method_1493()) return;
        EffectManager.tick(client);
    }

    /** Sneaking cycles the selected skill; otherwise the selected skill is cast unless locked or recharging. */
    private static void onUse(class_1657 player, SkillItem item) {
        // The selected skill is read before the sneak check, but sneaking only moves the selection
        // to the next skill in item.skills.
        Skill skill = ClientSkills.selected(item.skills);
        if (player.method_5715()) {
            ClientSkills.select(ClientSkills.next(item.skills));
            return;
        }
        // A lock reason is checked before the cooldown, so a locked skill shows its lock text even
        // while it is recharging.
        class_2561 lock = ClientSkills.lockReason(skill);
        if (lock != null) {
            player.method_7353(class_2561.method_43470(skill.title() + " · ")
                    .method_10852(lock).method_27692(class_124.field_1064), true);
            return;
        }
        int leftTicks = ClientSkills.remaining(skill);
        if (leftTicks > 0) {
            // Remaining ticks round up to whole seconds at 20 ticks each: 21 ticks gives
            // (21+19)/20 = 2s, 20 gives 1s, and 1 tick still shows 1s rather than 0.
            int seconds = (leftTicks + 19) / 20;
            player.method_7353(class_2561.method_43470(
                    skill.title() + " is recharging — " + seconds + "s")
                    .method_27692(class_124.field_1064), true);
            return;
        }
        // The cast sends the skill's SkillSet index with the locally tuned power, damage and
        // speed, plus the cutscene everyone flag.
        Tuning t = SkillTuning.of(skill);
        RimuNetClient.sendToServer(new CastPayload(SkillSet.indexOf(skill),
                t.power(), t.damage(), t.speed(), CutsceneDirector.everyone()));
    }
}
