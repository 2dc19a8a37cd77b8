/*
 * Checks the client side after start in a shared booted game: the log line, the HUD element and
 * the config page entry. It then checks where each received payload lands: cooldowns and limits in
 * the client skill state and page access, config values and a note on the page, and the stop
 * payload clearing the effect. A test that pushes changed state sends the real sync again or
 * clears the spells before it returns, so the others still see the op's values.
 */
package cyou.rimuru.ton618.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.WhiteSpaceSource;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.GameTest;
import cyou.rimuru.ton618.client.fx.EffectManager;
import cyou.rimuru.ton618.client.fx.TonEffect;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.hole.Ton618Spell;
import cyou.rimuru.ton618.magic.SkillCaster;
import cyou.rimuru.ton618.net.ConfigValuesPayload;
import cyou.rimuru.ton618.net.CooldownsPayload;
import cyou.rimuru.ton618.net.StopFxPayload;
import cyou.rimuru.ton618.spell.SpellManager;

import java.nio.file.Files;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client half as the start brings it up, and the four payloads it receives. */
class ClientStartTest extends GameTest {

    /**
     * One tick after boot lets the join sync reach the client, so the skill state and the page
     * hold the op's values before any test runs.
     */
    @BeforeAll
    static void boot() {
        game.run("tick");
    }

    @Test
    void clientStartRunsWhole() throws Exception {
        assertTrue(Files.readString(dir.resolve("logs/ton618.log")).contains("TON 618 is on the line."));
        assertTrue(HudElementRegistry.ids().contains(class_2960.method_60655("ton618", "skills")));
        assertSame(TonConfigPage.INSTANCE, WhiteSpaceSource.entries().stream()
                .filter(e -> e.modId().equals("ton618")).findFirst().orElseThrow().config());
    }

    @Test
    void cooldownsReachTheConfigPage() {
        assertEquals(0, ClientSkills.remaining(Ton618Skill.TON_618));
        assertTrue(TonConfigPage.INSTANCE.allowed(), "the op's access bits open the page");
        // Every bound but the second is NaN; the test later reads back only the power maximum of
        // 10 and the typed flag.
        Tuning.Limits madmax = new Tuning.Limits(Float.NaN, 10f, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
                Float.NaN, Float.NaN, true);
        // Sends 100 of 1200 ticks remaining and a last byte of 0, against the 3 an op gets at
        // join, so the page is expected to close.
        RimuNet.send(game.player(), new CooldownsPayload(new int[] {100}, new int[] {1200}, new byte[] {1},
                new Tuning.Limits[] {madmax}, true, (byte) 0));
        game.run("tick");
        try {
            // A range rather than exactly 100 is checked, so countdown between the send and the
            // read does not fail the test.
            assertTrue(ClientSkills.remaining(Ton618Skill.TON_618) > 90);
            assertEquals("gui.ton618.locked.disabled", ((class_5250) ClientSkills.lockReason(Ton618Skill.TON_618)).key());
            assertEquals(10f, Tuning.limits(Ton618Skill.TON_618).powerMax());
            assertTrue(Tuning.typed(Ton618Skill.TON_618));
            assertFalse(TonConfigPage.INSTANCE.allowed());
        } finally {
            // Resending the real sync and ticking restores the op's cooldowns, limits and access
            // for the other tests, even if an assertion fails.
            SkillCaster.syncToClient(game.player());
            game.run("tick");
        }
    }

    @Test
    void configValuesReachThePageAndStopFxClearsTheEffects() {
        RimuNet.send(game.player(), new ConfigValuesPayload(Map.of("default-access", "op"), "Saved.", false));
        game.run("tick");
        assertEquals("op", TonConfigPage.INSTANCE.value("default-access"));
        assertEquals("Saved.", TonConfigPage.INSTANCE.note().text().getString());

        // The effect needs a tick after the start before it appears on the client; the stop
        // payload then removes it, and clearAll ends the server side so the spell does not carry
        // into other tests.
        assertTrue(Ton618Spell.tryStart(game.player(), new Tuning(0.1f, 1f, 1f)));
        game.run("tick");
        assertInstanceOf(TonEffect.class, EffectManager.findEffect(Ton618Skill.TON_618));
        RimuNet.send(game.player(), StopFxPayload.INSTANCE);
        game.run("tick");
        assertNull(EffectManager.findEffect(Ton618Skill.TON_618));
        SpellManager.clearAll();
    }
}
