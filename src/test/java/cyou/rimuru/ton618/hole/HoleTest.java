/*
 * Drives one TON618 cast per test through the GameTest harness and checks what happens in the
 * world at set tick counts after "use": the landing, a push, carving, erasing mobs and the end of
 * the spell. The static world and x are shared by all tests. fresh() clears spell, caster and
 * tuning state, removes leftover mobs, and moves the player 1000 blocks further east, pitched to
 * look down, so each cast lands under them on new ground. mobs() and fromCenter() read that shared
 * state to count living mobs and measure their horizontal distance from the player's column.
 */
package cyou.rimuru.ton618.hole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.ton618.GameTest;
import cyou.rimuru.ton618.magic.SkillCaster;
import cyou.rimuru.ton618.net.SpellFxPayload;
import cyou.rimuru.ton618.spell.SpellManager;

import java.util.List;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3230;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A finite cast's work on the world, cast from the item while the player looks straight down. */
class HoleTest extends GameTest {
    static class_3218 world;
    /** Each test casts on untouched land, 1000 blocks east of the last. */
    static int x;

    @BeforeAll
    static void boot() {
        world = game.player().method_51469();
        game.player().method_31549().field_7477 = true; // creative: a 20-tick cooldown between the tests' casts
    }

    @BeforeEach
    void fresh() {
        // Stops every running spell and resets the caster, so nothing from the previous test's
        // cast is still going.
        SpellManager.clearAll();
        SkillCaster.reset();
        // A null tuning is set before each test, so the "menu tune" values a test sends start from
        // the same state every time.
        SkillTuning.set(Ton618Skill.TON_618, null);
        // Removes every class_1308 entity, so mobs() afterwards sees only what this test spawns.
        world.entities().stream().filter(e -> e instanceof class_1308).forEach(class_1297::method_31472);
        // x starts at 0, so the first test casts at x = 1000, the next at 2000, and so on in run
        // order.
        x += 1000;
        // The player stands at the middle of column (x, 0), at the height method_8624 gives there;
        // fromCenter measures from this same point.
        game.player().method_5814(x + 0.5, world.method_8624(null, x, 0), 0.5);
        game.player().method_36457(90f);
        // 30 ticks is more than the 20-tick creative cooldown noted in boot, so the last test's
        // cast is past its cooldown.
        game.run("tick 30");
    }

    private List<class_1297> mobs() {
        return world.entities().stream().filter(e -> e instanceof class_1308 && e.method_5805()).toList();
    }

    private static double fromCenter(class_1297 e) {
        // Y is ignored, so a mob thrown upward while still over the pit counts as inside the rim.
        return Math.hypot(e.method_23317() - x - 0.5, e.method_23321() - 0.5);
    }

    @Test
    void aFiniteCastCarvesPullsErasesAndEnds() {
        // Timeline in ticks after use: 11 for the landing checks, 272 to 274 for the push, 344 to
        // 347 for the first carving, 407 with every mob gone, and 487 with the spell over.
        game.run("spawn 3");
        game.run("menu tune power 0.1");
        game.run("hold ton_618");
        game.run("use");
        game.run("tick 11");
        // reduce((a, b) -> b) keeps the last SpellFxPayload the client received, so an older one
        // is never read.
        SpellFxPayload fx = (SpellFxPayload) game.client().method_1562().received().stream()
                .filter(p -> p instanceof SpellFxPayload).reduce((a, b) -> b).orElseThrow();
        assertEquals(new class_243(x + 0.5, 32, 0.5), new class_243(fx.centerX(), fx.centerY(), fx.centerZ()), "the landing point is where the player looks");
        assertTrue(game.player().method_6059(class_1294.field_5907) && game.player().method_6059(class_1294.field_5918));
        // The ticket type is looked up by its id in the registry; a count above zero shows the
        // world holds chunk tickets of that type.
        class_3230 ahead = class_7923.field_55881.method_10223(class_2960.method_60655("ton618", "landing_ahead"));
        assertTrue(world.method_14178().ticketCount(ahead) > 0);

        game.run("tick 261");
        List<class_243> before = mobs().stream().map(class_1297::method_73189).toList();
        game.run("tick 2");
        assertNotEquals(before, mobs().stream().map(class_1297::method_73189).toList(), "the tip-over push at 272");

        long removed = world.blocksRemoved();
        game.run("tick 70");
        // At 344 ticks no block has been removed yet; 3 ticks later, at 347, the count has grown.
        assertEquals(removed, world.blocksRemoved(), "nothing is carved before 344");
        game.run("tick 3");
        assertTrue(world.blocksRemoved() > removed);

        game.run("tick 60");
        assertEquals(List.of(), mobs(), "every mob in the radius is erased");
        game.run("tick 80");
        // 487 ticks is past the 484 spell ticks that the speed test counts, so at speed 1 the
        // spell has ended.
        assertFalse(SpellManager.isActive(Ton618Skill.TON_618));
        assertEquals(Singularity.sinkLevel(32, -1, 40, 0) + 1, world.method_8624(null, x, 0), "the centre sinks a quarter radius");
        assertEquals(32, world.method_8624(null, x + 50, 0), "outside the radius the land stands");
        assertTrue(game.run("status").get(0).contains("mobs alive: 0, blocks removed: " + world.blocksRemoved()));
    }

    @Test
    void survivorsOrbitAndAreThrownBeyondTheRimWithTheCasterOnTheFloor() {
        game.run("spawn 2");
        game.run("menu tune power 0.1");
        game.run("menu tune damage 5");
        game.run("hold ton_618");
        game.run("use");
        game.run("tick 400");
        // With damage tuned to 5, both mobs are still alive at 400 ticks, each at 15 health.
        assertEquals(2, mobs().size());
        mobs().forEach(m -> assertEquals(15f, ((class_1308) m).method_6032(), "hurt with the hit type for the tuning's damage"));
        game.player().method_31549().field_7479 = false;
        game.player().method_5814(x + 0.5, 40, 0.5); // airborne over the pit when the hole lets go
        // At 429 ticks both mobs must be more than 40 blocks out, and the player must stand at the
        // same height the first test reads for the centre after the sinking.
        game.run("tick 29");
        mobs().forEach(m -> assertTrue(fromCenter(m) > 40, "released beyond the rim"));
        assertEquals(Singularity.sinkLevel(32, -1, 40, 0) + 1.0, game.player().method_23318(), 1.0E-6);
    }

    @Test
    void aFasterHoleRunsItsTimelineInFewerTicks() {
        game.run("menu tune power 0.1");
        game.run("menu tune speed 2");
        game.run("hold ton_618");
        game.run("use");
        game.run("tick 240");
        assertTrue(SpellManager.isActive(Ton618Skill.TON_618));
        game.run("tick 5");
        assertFalse(SpellManager.isActive(Ton618Skill.TON_618), "484 spell ticks at two a tick");
    }
}
