/*
 * Checks what the server start leaves in a booted game that the whole class shares: entries under
 * the ton618 namespace, the skill slot, payload codecs for both directions and the startup log
 * line. It then checks the cooldown sync a joining player gets and how the /ton618 command
 * answers. Because every test uses the same game, a test that changes state, such as removing op,
 * puts it back before it ends.
 */
package cyou.rimuru.ton618;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.net.CooldownsPayload;
import cyou.rimuru.ton618.registry.ModItems;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

/** The server half as the start brings it up: registrations, the join sync and the /ton618 command. */
class ServerStartTest extends GameTest {


    /**
     * Builds an id in the ton618 namespace from a path, the form each lookup below uses.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655("ton618", path);
    }

    @Test
    void modStartRegistersEverythingAndLogsTheLine() throws Exception {
        // Only entries whose namespace is ton618 are counted, so other entries in the same
        // registry don't change the expected 20.
        assertEquals(20, class_7923.field_41172.method_10235().stream().filter(i -> i.method_12836().equals("ton618")).count());
        assertEquals(Ton618Skill.TON_618, SkillSet.byIndex("ton618", 0));
        assertNotNull(class_7923.field_41175.method_10223(id("void_floor")));
        assertNotNull(class_7923.field_41178.method_10223(id("ton_618")));
        assertNotNull(class_7923.field_41178.method_10223(id("void_floor")));
        // The ton618 group must list the item first, while the other group only has to contain it
        // somewhere.
        assertTrue(class_7923.field_44687.method_10223(id("ton618")).method_47313().get(0).method_7909() == ModItems.TON_618);
        assertTrue(class_7923.field_44687.method_10223(class_7706.field_40202.method_29177()).method_47313().stream()
                .anyMatch(s -> s.method_7909() == ModItems.TON_618));
        assertNotNull(class_7923.field_55881.method_10223(id("landing")));
        assertNotNull(class_7923.field_55881.method_10223(id("landing_ahead")));
        // Each payload id is looked up in the direction it travels: two client-to-server, then
        // four server-to-client.
        for (String c2s : List.of("cast", "config_edit")) assertNotNull(PayloadTypeRegistry.playC2S().codec(id(c2s)));
        for (String s2c : List.of("spell_fx", "cooldowns", "config_values", "stop_fx")) {
            assertNotNull(PayloadTypeRegistry.playS2C().codec(id(s2c)));
        }
        assertTrue(Files.readString(dir.resolve("logs/ton618.log")).contains("TON 618 is on the line with 1 skill."));
    }

    @Test
    void joiningPlayerGetsCooldownsAndTheConfigFileIsCreated() throws Exception {
        // One tick lets the join sync go out; the client's received list is then searched for the
        // first cooldown payload, and orElseThrow fails the test if none arrived.
        game.run("tick");
        CooldownsPayload sync = (CooldownsPayload) game.client().method_1562().received().stream()
                .filter(p -> p instanceof CooldownsPayload).findFirst().orElseThrow();
        // Index 0 is the single skill slot: 0 of 1200 remaining, so the skill is ready at join.
        assertEquals(0, sync.remaining()[0]);
        assertEquals(1200, sync.total()[0]);
        assertEquals(3, sync.access(), "an op has both access bits");
        assertTrue(Files.readString(dir.resolve("config/ton618.yml")).startsWith("# TON 618 server settings"));
    }

    @Test
    void statusAndRestoreAnswerAnOpAndRefuseOthers() {
        assertEquals(List.of("[chat] This world still stands"), game.run("/ton618 status"));
        assertEquals(List.of("[chat] The world was not devoured"), game.run("/ton618 restore"));
        // The finally block turns op back on even if the assertion fails, so later tests in this
        // shared game still run as an op.
        game.run("op off");
        try {
            assertTrue(game.run("/ton618 status").get(0).contains("Unknown or incomplete command"));
        } finally {
            game.run("op on");
        }
    }
}
