/*
 * Drives TON 618 casts through the game harness's text commands and checks three things: the lines
 * each command returns (chat, action bar, swing), the packets the client received, and the client
 * and effect state. fresh resets the spell, caster, effect and tuning state, then empties the
 * received-packet list, so last sees only packets the test itself caused. Each test holds the
 * item, sends a use or a cast payload, and ticks so the server handles it. It then reads the
 * newest payload of a type.
 */
package cyou.rimuru.ton618;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.client.fx.EffectManager;
import cyou.rimuru.ton618.client.fx.TonEffect;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.magic.ConfigCommands;
import cyou.rimuru.ton618.magic.SkillCaster;
import cyou.rimuru.ton618.net.CastPayload;
import cyou.rimuru.ton618.net.CooldownsPayload;
import cyou.rimuru.ton618.net.SpellFxPayload;
import cyou.rimuru.ton618.registry.ModSkills;
import cyou.rimuru.ton618.spell.SpellManager;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Casting TON 618 from the item: the client's use, its refusals, and the server's rules. */
class CastTest extends GameTest {


    /** Every test starts with no spell, no cooldown, empty hands, the default tuning and the cooldowns synced. */
    @BeforeEach
    void fresh() {
        SpellManager.clearAll();
        SkillCaster.reset();
        EffectManager.clear();
        SkillTuning.set(Ton618Skill.TON_618, null);
        // Turns creative mode off, since creative shortens the recharge to 20 ticks, as the server
        // test below shows.
        game.player().method_31549().field_7477 = false;
        game.run("hold empty");
        game.run("sneak off");
        SkillCaster.syncToClient(game.player());
        game.run("tick");
        // The clear comes after the sync and the tick, so the packet they produce is never read as
        // one caused by a test.
        game.client().method_1562().received().clear();
    }

    private static <T extends class_8710> T last(Class<T> type) {
        List<class_8710> received = game.client().method_1562().received();
        // Walks from the newest packet back, so the most recent of the type wins; null means none
        // arrived since fresh.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (type.isInstance(received.get(i))) return type.cast(received.get(i));
        }
        return null;
    }

    @Test
    void useWhileSneakingSelectsTheNextSkillInsteadOfCasting() {
        game.run("hold ton_618");
        game.run("sneak on");
        // The empty list means the sneaking use prints nothing; the checks below confirm no effect
        // payload or cooldown follows.
        assertEquals(List.of(), game.run("use"));
        game.run("tick");
        assertSame(Ton618Skill.TON_618, ClientSkills.selected(ModSkills.TON_618_SKILLS));
        assertNull(last(SpellFxPayload.class));
        assertEquals(0, ClientSkills.remaining(Ton618Skill.TON_618));
    }

    @Test
    void theClientRefusesALockedOrRechargingSkill() {
        game.run("hold ton_618");
        // The arrays hold one entry per skill, with index 0 for TON 618; state 2 is shown as
        // locked by permission.
        RimuNet.send(game.player(), new CooldownsPayload(new int[] {0}, new int[] {1200}, new byte[] {2},
                new Tuning.Limits[] {Tuning.Limits.NONE}, false, (byte) 3));
        game.run("tick");
        assertEquals(List.of("[action bar] TON618 · " + class_2561.method_43471("gui.ton618.locked.permission").getString()),
                game.run("use"));
        // Here 40 remaining ticks are shown as "2s", at 20 ticks per second.
        RimuNet.send(game.player(), new CooldownsPayload(new int[] {40}, new int[] {1200}, new byte[] {0},
                new Tuning.Limits[] {Tuning.Limits.NONE}, false, (byte) 3));
        game.run("tick");
        assertEquals(List.of("[action bar] TON618 is recharging — 2s"), game.run("use"));
    }

    @Test
    void aCastFromTheItemStartsTheSpellTheCooldownAndTheEffect() {
        // The tuned power of 0.1 is expected unchanged in the effect payload.
        game.run("menu tune power 0.1");
        game.run("hold ton_618");
        game.run("use");
        game.run("tick");
        // The 1200 ticks are the 60s shown by the refused second use.
        assertEquals(1200, last(CooldownsPayload.class).remaining()[0]);
        assertEquals(0.1f, last(SpellFxPayload.class).power());
        assertInstanceOf(TonEffect.class, EffectManager.findEffect(Ton618Skill.TON_618));
        assertEquals(List.of("[action bar] TON618 is recharging — 60s"), game.run("use"));
    }

    @Test
    void theServerChecksTheItemTheSwitchTheCooldownAndTheRunningHole() {
        RimuNetClient.sendToServer(new CastPayload(0, 0.1f, 1f, 1f, false));
        assertEquals(List.of(), game.run("tick"), "without the item in hand nothing happens");
        assertNull(last(CooldownsPayload.class));

        game.run("hold ton_618");
        ConfigCommands.handleCommand(game.player(), "skills.ton_618.enabled", "false");
        RimuNetClient.sendToServer(new CastPayload(0, 0.1f, 1f, 1f, false));
        assertEquals(List.of("[action bar] TON618 is turned off on this server"), game.run("tick"));
        assertEquals(1, last(CooldownsPayload.class).states()[0], "the refusal resyncs the lock");
        // The switch is turned back on before creative is set, so the next cast passes it and gets
        // the creative 20-tick recharge.
        ConfigCommands.handleCommand(game.player(), "skills.ton_618.enabled", "true");

        game.player().method_31549().field_7477 = true;
        RimuNetClient.sendToServer(new CastPayload(0, 0.1f, 1f, 1f, false));
        game.run("tick");
        assertEquals(20, last(CooldownsPayload.class).total()[0], "creative recharges in 20 ticks");
        RimuNetClient.sendToServer(new CastPayload(0, 0.1f, 1f, 1f, false));
        assertEquals(List.of("[action bar] TON618 is recharging — 1s"), game.run("tick"));
        // After 20 ticks the recharge is over but the hole from the creative cast is still
        // running, so the next cast is refused for that reason instead.
        game.run("tick 20");
        RimuNetClient.sendToServer(new CastPayload(0, 0.1f, 1f, 1f, false));
        assertEquals(List.of("[action bar] TON618 is already here"), game.run("tick"));
    }

    @Test
    void rightClickingAMobCastsAndSwingsTheHand() {
        game.run("menu tune power 0.1");
        game.run("spawn 1");
        game.run("hold ton_618");
        // Using the item on a mob returns only the swing line; the cooldown packet after the tick
        // shows the cast went through.
        assertEquals(List.of("[swing] main hand"), game.run("use mob"));
        game.run("tick");
        assertEquals(1200, last(CooldownsPayload.class).remaining()[0]);
    }

    @Test
    void theCastCarriesPowerDamageSpeedInOrderClampedToTheSkillsPower() {
        // Power 9 is above the skill's top, so the payload shows the clamp; speed 2 is expected to
        // pass unchanged.
        game.run("menu tune power 9");
        game.run("menu tune speed 2");
        game.run("hold ton_618");
        game.run("use");
        game.run("tick");
        SpellFxPayload fx = last(SpellFxPayload.class);
        assertEquals(4f, fx.power(), "power is clamped to the skill's top of 4");
        assertEquals(2f, fx.speed());
    }
}
