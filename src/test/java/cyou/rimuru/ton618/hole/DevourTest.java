/*
 * Runs a whole unbounded cast in a game of its own and checks the devour. The player must be moved
 * into the devoured world on its floor near the centre, and the saved flag and status line must
 * report it. A second use must be refused, a fall below the floor must be undone, a joining player
 * must be sent in, and restore must bring both players back.
 */
package cyou.rimuru.ton618.hole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DevourTest {
    @Test
    void anInfiniteCastDevoursTheWorldUntilItIsRestored(@TempDir Path dir) {
        Main game = Main.boot(dir);
        class_3222 player = game.player();
        player.method_31549().field_7477 = true;
        game.run("menu tune power inf");
        game.run("hold ton_618");
        game.run("use");
        // By 417 ticks after the use the move has happened: height 1.0, and within 5 blocks of
        // (0.5, 0.5) on the other two axes.
        game.run("tick 417");
        assertSame(Ton618Devourer.DEVOURED_WORLD, player.method_51469().method_27983());
        assertEquals(1.0, player.method_23318());
        assertTrue(Math.hypot(player.method_23317() - 0.5, player.method_23321() - 0.5) <= 5.0);
        assertTrue(game.server().method_22827().method_22546(class_2960.method_60655("ton618", "ton618")).method_68566("devoured", false));
        assertEquals(List.of("[chat] TON618 has devoured this world"), game.run("/ton618 status"));

        game.run("use");
        // A second use in the devoured world is refused, and the refusal shows on the action bar
        // on the next tick.
        assertEquals(List.of("[action bar] There is nothing left to devour"), game.run("tick"));

        // y -30 is below the floor; one tick is enough to put the player back at 1.0.
        player.method_48105(player.method_51469(), 3.5, -30, 3.5, Set.of(), 0f, 0f, true);
        game.run("tick");
        assertEquals(1.0, player.method_23318(), "put back on the floor");

        class_3222 second = game.server().connect(new class_2535(), "Second");
        game.run("tick");
        assertSame(Ton618Devourer.DEVOURED_WORLD, second.method_51469().method_27983(), "a joining player is sent in");

        // Restore counts both the caster and the joined player, 2 in all, and sends them back to
        // the overworld.
        assertEquals(List.of("[chat] The world is restored; 2 player(s) brought back out of the dark"), game.run("/ton618 restore"));
        assertEquals("minecraft:overworld", player.method_51469().method_27983().method_29177().toString());
        assertEquals(List.of("[chat] This world still stands"), game.run("/ton618 status"));
    }
}
