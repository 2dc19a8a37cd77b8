/*
 * Boots its own game, starts TON 618 through both the caster and the spell entry point, then
 * checks that quit ends the running spell, clears the caster's active state for the player and
 * stops the game.
 */
package cyou.rimuru.ton618;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.hole.Ton618Spell;
import cyou.rimuru.ton618.magic.SkillCaster;
import cyou.rimuru.ton618.spell.SpellManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStopTest {
    @Test
    void quitEndsRunningSpellsResetsTheCasterAndStops(@TempDir Path dir) {
        Main game = Main.boot(dir);
        // The caster is started too, so the test can see quit reset it as well as end the spell.
        SkillCaster.applyAndCast(game.player(), 0, 0.1f, 1f, 1f, true);
        assertTrue(Ton618Spell.tryStart(game.player(), new Tuning(0.1f, 1f, 1f)));
        assertTrue(SpellManager.isActive(Ton618Skill.TON_618));
        assertEquals(List.of("[status] The game has stopped"), game.run("quit"));
        assertFalse(SpellManager.isActive(Ton618Skill.TON_618));
        assertFalse(SkillCaster.isActive(game.player().method_5667()));
        assertTrue(game.stopped());
    }
}
