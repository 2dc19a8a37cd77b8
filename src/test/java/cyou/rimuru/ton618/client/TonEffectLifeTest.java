package cyou.rimuru.ton618.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.client.fx.EffectManager;
import cyou.rimuru.ton618.client.fx.HoleEffect;
import cyou.rimuru.ton618.client.fx.TonEffect;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.hole.Ton618Spell;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TonEffectLifeTest {
    @Test
    void spellFxAddsATonEffectThatTicksUntilItEndsAndQuitClears(@TempDir Path dir) {
        Main game = Main.boot(dir);
        assertTrue(Ton618Spell.tryStart(game.player(), new Tuning(0.1f, 1f, 1f)));
        // The effect appears on the client only after a tick, and the same effect object is then
        // kept to read its age.
        game.run("tick");
        HoleEffect effect = EffectManager.findEffect(Ton618Skill.TON_618);
        assertInstanceOf(TonEffect.class, effect);
        game.run("tick 100");
        assertTrue(effect.getAge() > 100);
        // 1 + 100 + 420 = 521 ticks after the start, past the 504-tick life, so the effect has
        // been removed.
        game.run("tick 420");
        assertNull(EffectManager.findEffect(Ton618Skill.TON_618), "the finite effect lives 504 ticks");

        // 50 more ticks pass before the second start.
        game.run("tick 50");
        assertTrue(Ton618Spell.tryStart(game.player(), new Tuning(0.1f, 1f, 1f)));
        game.run("tick");
        assertInstanceOf(TonEffect.class, EffectManager.findEffect(Ton618Skill.TON_618));
        game.run("quit");
        assertNull(EffectManager.findEffect(Ton618Skill.TON_618));
        assertFalse(TonConfigPage.INSTANCE.allowed(), "disconnecting resets the page");
    }
}
