/*
 * Checks what the player sees and hears while TON 618 runs: HUD lines, the cutscene camera, the
 * effect's post passes and sounds, the devoured world's tape ambience and the held item. All tests
 * share one booted game. Before each test the reset clears spells, caster and effects, restores
 * the world, empties the hand, turns films on and resyncs, so each test starts from a ready skill.
 * Timing is checked only by counting ticks, so changing a duration in the effect or cutscene
 * shifts the tick counts these tests use.
 */
package cyou.rimuru.ton618.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.GameTest;
import cyou.rimuru.ton618.client.fx.EffectManager;
import cyou.rimuru.ton618.client.fx.HoleEffect;
import cyou.rimuru.ton618.client.item.HeldHoleRenderer;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.hole.Ton618Spell;
import cyou.rimuru.ton618.magic.SkillCaster;
import cyou.rimuru.ton618.spell.SpellManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_10517;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_3419;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the player sees and hears: the HUD, the effect, the cutscene and the held item. */
class ClientViewTest extends GameTest {

    @BeforeAll
    static void boot() {
        // Set once for the whole class, since the per-test reset does not touch this flag.
        game.player().method_31549().field_7477 = true;
    }

    @BeforeEach
    void fresh() {
        SpellManager.clearAll();
        SkillCaster.reset();
        EffectManager.clear();
        // Power 0.1 gives a finite cast; tests that need an unbounded one raise it afterwards with
        // the menu tune command.
        SkillTuning.set(Ton618Skill.TON_618, new Tuning(0.1f, 1f, 1f));
        // Restore undoes a devoured world left by an earlier test, and the 5 ticks at the end let
        // the resync and restore reach the client first.
        game.run("/ton618 restore");
        game.run("hold empty");
        game.run("menu films on");
        SkillCaster.syncToClient(game.player());
        game.run("tick 5");
    }

    private static List<String> hud() {
        return game.run("hud");
    }

    @Test
    void theHudShowsTheBannerTheCutsceneOrTheTapeDeck() {
        // A second connected player casts, so the local player gets the banner rather than the
        // cutscene its own cast starts further down.
        Ton618Spell.tryStart(game.server().connect(new class_2535(), "Other"), new Tuning(0.1f, 1f, 1f));
        game.run("tick 5");
        assertTrue(hud().containsAll(List.of("[hud] Health 20", "[hud] T O N   6 1 8")), "another player's cast shows the banner");
        // After 75 ticks since the cast, 5 plus 70, the banner is no longer shown.
        game.run("tick 70");
        assertFalse(hud().contains("[hud] T O N   6 1 8"), "for 70 ticks");

        SpellManager.clearAll();
        game.run("tick 20");
        game.run("hold ton_618");
        game.run("use");
        game.run("tick 5");
        assertTrue(CutsceneDirector.hideHud());
        assertEquals(List.of("[hud] TON 618", "[hud] TON618"), hud(), "the cutscene hides the vanilla HUD");

        SpellManager.clearAll();
        EffectManager.clear();
        // An unbounded cast devours the world (DevourTest sees the move by tick 417), so after 560
        // ticks the HUD shows only the tape deck.
        game.run("menu tune power inf");
        game.run("tick 20");
        game.run("use");
        game.run("tick 560");
        List<String> deck = hud();
        assertTrue(deck.contains("[hud] CH 618") && deck.stream().anyMatch(l -> l.startsWith("[hud] SP  0:00:")));
        assertFalse(deck.contains("[hud] Health 20"), "in the devoured world only the tape deck shows");
    }

    @Test
    void theEffectPlaysItsSoundsFeedsThePostPassesPausesOtherSoundsAndEnds() {
        // A looping rain sound is started first, so the test can check that the effect pauses it
        // and that it plays again once the effect ends.
        class_1113 rain = new class_1109(class_2960.method_60656("weather.rain"), class_3419.field_15256, 1f, 1f,
                class_1113.method_43221(), true, 0, class_1113.class_1114.field_5478, 0, 0, 0, true);
        game.client().method_1483().method_4873(rain);
        game.run("hold ton_618");
        game.run("use");
        // The lines returned for these 100 ticks include every sound heard in them.
        List<String> heard = game.run("tick 100");
        assertTrue(heard.containsAll(List.of("[sound] ton618:ton_press", "[sound] ton618:ton_track", "[sound] ton618:ton_ascent")));
        assertTrue(game.client().method_1483().soundSystem().isPaused(rain), "other sounds pause while the hole is in view");
        PostFxRenderer renderer = PostFxRenderer.lastUsed();
        assertFalse(renderer.lastPasses().isEmpty());
        renderer.lastPasses().forEach(p -> assertTrue(renderer.programs().contains(p.program()), "the program's file is there"));
        assertNotEquals(new Matrix4f(), renderer.lastProjection(), "the passes get the frame's matrices");
        // 100 + 410 = 510 ticks after the use, past the 504 ticks TonEffectLifeTest gives the
        // finite effect, so the effect is gone and the rain resumes.
        game.run("tick 410");
        assertEquals(null, EffectManager.findEffect(Ton618Skill.TON_618));
        assertFalse(game.client().method_1483().soundSystem().isPaused(rain));

        SpellManager.clearAll();
        game.run("menu tune power inf");
        game.run("tick 20");
        game.run("use");
        game.run("tick 320");
        // Flow is read from the first pass in the last frame whose program is ton_space;
        // components 0 and 3 are the ones checked.
        float[] flow = (float[]) PostFxRenderer.lastUsed().lastPasses().stream().filter(p -> p.program().equals("ton_space"))
                .findFirst().orElseThrow().uniforms().get("Flow");
        assertTrue(flow[0] > 0f && flow[3] > 0f, "an unbounded hole's film feeds the disk's flow: " + Arrays.toString(flow));
    }

    @Test
    void theDevouredWorldPlaysItsTapeAmbienceAndItsRandomEvents() {
        game.run("menu films off");
        game.run("menu tune power inf");
        game.run("hold ton_618");
        game.run("use");
        // Both tick runs are gathered, 1020 ticks in all, so sounds from the devour and from the
        // time after it are checked together.
        List<String> heard = new ArrayList<>(game.run("tick 420"));
        heard.addAll(game.run("tick 600"));
        assertEquals(0, game.client().itemRenderer().vertices(), "the hand is hidden in the hole");
        assertTrue(heard.containsAll(List.of("[sound] ton618:ton_ambient", "[sound] ton618:ton_hiss")));
        assertTrue(heard.stream().anyMatch(l -> l.matches("\\[sound] ton618:ton_(rewind|slowdown|freeze|gwave|glitch)")),
                "a random tape event after the first 120 ticks");
    }

    @Test
    void theOwnersCastPlaysTheCutsceneOnItsClockUntilItsLastShot() {
        game.run("hold ton_618");
        game.run("use");
        game.run("tick 10");
        HoleEffect effect = EffectManager.findEffect(Ton618Skill.TON_618);
        assertTrue(CutsceneDirector.active());
        assertEquals(1f, CutsceneDirector.weight(effect.getSubject()));
        // The cutscene clock moves one unit a tick: 10 ticks later its time must be exactly 10
        // more, within 1e-3.
        float time = CutsceneDirector.time(effect.getSubject(), 0f);
        game.run("tick 10");
        assertEquals(time + 10, CutsceneDirector.time(effect.getSubject(), 0f), 1e-3);
        // 10 + 10 + 470 = 490 ticks after the use the last shot is over, and the time for the
        // subject then reads NaN.
        game.run("tick 470");
        assertFalse(CutsceneDirector.active(), "it ends after its last shot");
        assertTrue(Float.isNaN(CutsceneDirector.time(effect.getSubject(), 0f)));
    }

    @Test
    void theCutsceneMovesTheCameraThroughItsShotsAndBackToTheEye() {
        game.run("hold ton_618");
        game.run("use");
        game.run("tick 3");
        Subject s = EffectManager.findEffect(Ton618Skill.TON_618).getSubject();
        // The offset from the subject's feet is projected onto its right and forward vectors with
        // method_1026, field_1351 is taken as it is, and each part must fall within the first
        // shot's bounds.
        class_243 offset = EffectManager.getCameraPos().method_1020(s.feet(0f));
        assertTrue(within(offset.method_1026(s.right()), 1.2, 1.35) && within(offset.field_1351, 1.6, 1.7)
                && within(offset.method_1026(s.forward()), 1.85, 2.1), "the first shot's lens places it: " + offset);
        assertTrue(game.client().camera().lookAt().method_1022(s.frame(s.feet(0f), 0.36, 1.38, 0.62)) < 1e-6, "and aims it");
        // Ticks just far enough for the cutscene clock to reach 24: if it reads 3 now, this runs
        // tick 21.
        game.run("tick " + (24 - (int) CutsceneDirector.time(s, 0f)));
        assertTrue(EffectManager.getCameraPos().method_1022(s.frame(s.eye(0f), 0.60, 2.60, 7.50)) < 1e-6,
                "the sweep at tick 24 starts where the shot before ends");
        // 480 more ticks pass the last shot; the camera must then sit exactly at the player's eye,
        // and the status line reports that position to one decimal.
        game.run("tick 480");
        class_243 eye = game.player().method_33571();
        assertEquals(eye, EffectManager.getCameraPos(), "back at the eye after the last shot");
        assertTrue(game.run("status").get(0).endsWith(String.format(Locale.ROOT, ", camera at (%.1f, %.1f, %.1f)",
                eye.field_1352, eye.field_1351, eye.field_1350)));

        SpellManager.clearAll();
        EffectManager.clear();
        // With films off, a new cast 3 ticks in leaves the camera at the eye recorded above, so no
        // cutscene moves it.
        game.run("menu films off");
        game.run("tick 20");
        game.run("use");
        game.run("tick 3");
        assertEquals(eye, EffectManager.getCameraPos(), "no film, no camera move");
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean within(double value, double min, double max) {
        return value >= min && value <= max;
    }

    @Test
    void theHeldItemIsNamedAndDrawnInEachFrame() {
        // The held renderer's codec is registered under the same ton618:ton_618 id as the item.
        assertSame(HeldHoleRenderer.CODEC, class_10517.field_55453.get(class_2960.method_60655("ton618", "ton_618")));
        assertEquals(List.of("[held] TON 618", "[tooltip] A black hole of sixty-six billion suns, held in one hand",
                "[tooltip] Use to summon it; sneak and use to choose; H opens the menu"), game.run("hold ton_618"));
        game.run("tick");
        // The vertex count is taken after a tick: 4 while the item is held and 0 once the hand is
        // empty, so the renderer draws only for the held item.
        assertEquals(4, game.client().itemRenderer().vertices(), "one quad a frame");
        game.run("hold empty");
        game.run("tick");
        assertEquals(0, game.client().itemRenderer().vertices());
    }
}
