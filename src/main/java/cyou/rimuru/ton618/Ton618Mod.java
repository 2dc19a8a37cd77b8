/*
 * Sets up the server side once at load. It registers sounds, skills, blocks, the item group and
 * the devourer, then declares six payload types and attaches the two client-to-server handlers to
 * SkillCaster and ConfigCommands. Hooks run after every server tick to advance spells and poll
 * permissions, a join hook pushes skill state to each new connection, and a stopping hook ends all
 * spells and resets the caster. Static fields initialise in declaration order, so MOD exists
 * before LOGGER asks it for a log.
 */
package cyou.rimuru.ton618;

import cyou.rimuru.rimulib.ModLog;
import cyou.rimuru.rimulib.RimuMod;
import cyou.rimuru.rimulib.Rimulib;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.ton618.hole.Singularity;
import cyou.rimuru.ton618.hole.Ton618Devourer;
import cyou.rimuru.ton618.magic.ConfigCommands;
import cyou.rimuru.ton618.magic.PermissionGate;
import cyou.rimuru.ton618.magic.SkillCaster;
import cyou.rimuru.ton618.net.CastPayload;
import cyou.rimuru.ton618.net.ConfigEditPayload;
import cyou.rimuru.ton618.net.ConfigValuesPayload;
import cyou.rimuru.ton618.net.CooldownsPayload;
import cyou.rimuru.ton618.net.SpellFxPayload;
import cyou.rimuru.ton618.net.StopFxPayload;
import cyou.rimuru.ton618.registry.ModBlocks;
import cyou.rimuru.ton618.registry.ModItems;
import cyou.rimuru.ton618.registry.ModSkills;
import cyou.rimuru.ton618.registry.ModSounds;
import cyou.rimuru.ton618.spell.SpellManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

/** TON 618: skill definitions, networking and server-side spell ticking. */
public final class Ton618Mod implements ModInitializer {
    public static final String MOD_ID = "ton618";
    public static final RimuMod MOD = Rimulib.register(MOD_ID, Ton618Mod.class);
    public static final ModLog LOGGER = MOD.log("ton618.log");

    /**
     * Both credit strings are decoded once, when the class loads; the client credit setup and the
     * startup log line reuse them.
     */
    public static final String CREDIT_NOTICE = decoded(
            "TWFkZSBieSB0aWt0b2suY29tL0ByaW11cnUuZGV2IC0gQWxsIHJpZ2h0cyByZXNlcnZlZCAtIGRpc2NvcmQuZ2cvcmltdXJ1ZGV2");
    public static final String CREDIT_HANDLE = decoded(
            "dGlrdG9rLmNvbS9AcmltdXJ1LmRldg==");

    @Override
    public void onInitialize() {
        ModSounds.init();
        ModSkills.init();
        ModBlocks.init();
        ModItems.registerItemGroup();
        Ton618Devourer.register();
        Singularity.warmUp();

        // Each id is declared with its codec here, before any handler below is attached to it; c2s
        // marks client-to-server and s2c server-to-client.
        RimuNet.c2s(CastPayload.ID, CastPayload.CODEC);
        RimuNet.s2c(SpellFxPayload.ID, SpellFxPayload.CODEC);
        RimuNet.s2c(CooldownsPayload.ID, CooldownsPayload.CODEC);
        RimuNet.c2s(ConfigEditPayload.ID, ConfigEditPayload.CODEC);
        RimuNet.s2c(ConfigValuesPayload.ID, ConfigValuesPayload.CODEC);
        RimuNet.s2c(StopFxPayload.ID, StopFxPayload.CODEC);

        RimuNet.receive(CastPayload.ID, (payload, ctx) ->
                SkillCaster.applyAndCast(ctx.player(), payload.skillIndex(),
                        payload.power(), payload.damage(), payload.speed(), payload.everyone()));

        // The config page sends an empty key and value when it opens, and that arrives here like
        // any other edit.
        RimuNet.receive(ConfigEditPayload.ID, (payload, ctx) ->
                ConfigCommands.handleCommand(ctx.player(), payload.key(), payload.value()));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SkillCaster.syncToClient(handler.method_32311()));

        // Both run after every server tick in registration order, so spells advance before
        // permissions are polled.
        ServerTickEvents.END_SERVER_TICK.register(SpellManager::tickAll);
        ServerTickEvents.END_SERVER_TICK.register(PermissionGate::pollPlayers);

        // Spells end first, then the caster state is wiped, so nothing from one server run carries
        // into the next.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SpellManager.endAll();
            SkillCaster.reset();
        });

        // The count covers whatever is registered under MOD_ID at this point, after the init calls
        // above.
        LOGGER.info("TON 618 is on the line with {} skill. {}", SkillSet.skillCount(MOD_ID), CREDIT_NOTICE);
    }

    /**
     * A malformed string makes the decoder throw IllegalArgumentException, and that would fail the
     * class's static initialisation.
     */
    private static String decoded(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
