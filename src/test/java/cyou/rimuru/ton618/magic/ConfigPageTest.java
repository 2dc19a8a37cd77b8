/*
 * Tests the Configuration page end to end. Menu commands are sent as the client, one tick lets the
 * server answer, and then the page's note and values are read back. The Permissions test double
 * stands in for the permission API, so each test sets only the nodes it needs in NODES and leaves
 * the rest at DEFAULT. fresh() clears nodes, spells, caster state and tuning, makes the player an
 * op, syncs skills to the client, opens the page and resets the settings, so every test starts on
 * an open page with the defaults. The checks cover sections per access, the answers of the server
 * and Madmax keys, ton618.yml on disk and on reload, and how access locks a skill and refuses a
 * cast.
 */
package cyou.rimuru.ton618.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.GameTest;
import cyou.rimuru.ton618.client.TonConfigPage;
import cyou.rimuru.ton618.client.fx.EffectManager;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.net.CastPayload;
import cyou.rimuru.ton618.net.SpellFxPayload;
import cyou.rimuru.ton618.spell.SpellManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Configuration page, ton618.yml, permissions and Madmax, through the library's text menu. */
class ConfigPageTest extends GameTest {

    @BeforeAll
    static void boot() {
        game.player().method_31549().field_7477 = true;
    }

    @BeforeEach
    void fresh() {
        // An empty map makes every node lookup answer DEFAULT, so a node set by an earlier test
        // cannot leak in.
        Permissions.NODES.clear();
        SpellManager.clearAll();
        SkillCaster.reset();
        SkillTuning.set(Ton618Skill.TON_618, null);
        game.run("op on");
        // Sends the player's skill state to the client, so client locks start from this test's
        // state.
        SkillCaster.syncToClient(game.player());
        game.run("tick");
        // The page must be open before set() can send keys; the reset that follows brings every
        // setting back to its default.
        game.run("menu page");
        set("reset", "");
    }

    /** Changes a key on the open page and returns the note the server answers with. */
    private static String set(String key, String value) {
        game.run("menu set " + key + " " + value);
        // One tick lets the server's answer reach the page before its note is read.
        game.run("tick");
        return TonConfigPage.INSTANCE.note().text().getString();
    }

    private static boolean error() {
        // True when the last note came as an error, as for a refused or invalid value.
        return TonConfigPage.INSTANCE.note().error();
    }

    /**
     * With op on and no nodes, all three sections show. With ton618.madmax alone, only Madmax
     * shows. With neither node, no page is offered at all.
     */
    @Test
    void openingThePageShowsTheSectionsOfThePlayersAccess() {
        List<String> page = game.run("menu page");
        game.run("tick");
        assertEquals("everyone", TonConfigPage.INSTANCE.value("default-access"), "the server answered the open");
        assertTrue(page.containsAll(List.of("[page] == Server ==", "[page] == Madmax ==", "[page] == TON618 ==")));

        Permissions.NODES.put("ton618.admin", false);
        Permissions.NODES.put("ton618.madmax", true);
        // 40 ticks pass after each node change before the page is read again, the same wait after
        // which the lock test sees its poll resync.
        game.run("tick 40");
        List<String> madmaxOnly = game.run("menu page");
        assertTrue(madmaxOnly.contains("[page] == Madmax =="));
        assertFalse(madmaxOnly.contains("[page] == Server =="));

        Permissions.NODES.put("ton618.madmax", false);
        game.run("tick 40");
        assertEquals(List.of("[menu] There is no Configuration page here"), game.run("menu page"));
    }

    /**
     * Each key's answer is the note text; invalid values also mark the note as an error.
     */
    @Test
    void theServerKeysAnswerAndTheFileFollows() throws Exception {
        assertEquals("Saved.", set("default-access", "op"));
        assertTrue(Files.readString(dir.resolve("config/ton618.yml")).contains("default-access: op"));
        assertEquals("That isn't one of the choices.", set("default-access", "nobody"));
        assertTrue(error());
        assertEquals("Saved.", set("skills.ton_618.enabled", "false"));
        // Disabling the skill reaches the client as a lock whose reason has the translation key
        // gui.ton618.locked.disabled.
        assertEquals("gui.ton618.locked.disabled", ((class_5250) ClientSkills.lockReason(Ton618Skill.TON_618)).key());
        assertEquals("A permission can only use letters, numbers and . _ - *", set("skills.ton_618.permission", "bad!node"));
        assertTrue(error());
        assertEquals("That setting doesn't exist.", set("skills.ton_618.colour", "red"));
        assertEquals("Everything is back to how it came.", set("reset", ""));
        assertNull(ClientSkills.lockReason(Ton618Skill.TON_618));

        Path yml = dir.resolve("config/ton618.yml");
        // A hand edit on disk is taken in only by reload.
        Files.writeString(yml, Files.readString(yml).replace("enabled: true", "enabled: false"));
        assertEquals("Reloaded ton618.yml.", set("reload", ""));
        assertEquals("false", TonConfigPage.INSTANCE.value("skills.ton_618.enabled"), "a hand edit is taken on reload");
        // A file whose first line has no colon fails to load: reload answers with the reason, the
        // page warns, and the defaults are in use.
        Files.writeString(yml, "this line has no colon\n");
        assertEquals("Could not read ton618.yml: line 1 has no colon", set("reload", ""));
        assertTrue(error());
        assertTrue(game.run("menu page").contains(
                "[page] ton618.yml has a problem, so the defaults are in use: line 1 has no colon"));
        assertEquals("true", TonConfigPage.INSTANCE.value("skills.ton_618.enabled"), "a broken file gives the defaults");
    }

    /**
     * Sizes are answered in order of the checks: not a number, below 0.1, past 37.5 (clamped
     * there), else accepted, so 2.999 reads as 3×. An empty value drops the player's own cap, and
     * 10 adds a warning about lag.
     */
    @Test
    void theMadmaxKeysAnswerAndRaiseTheCap() {
        assertEquals("Madmax is on for you.", set("madmax.me", "true"));
        assertEquals("Madmax is off for everyone.", set("madmax.everyone", "false"));
        assertEquals("That needs a number.", set("madmax.size.ton_618.me", "big"));
        assertTrue(error());
        assertEquals("TON618 can't go below 0.1×.", set("madmax.size.ton_618.me", "0.01"));
        assertEquals("That's past what it can reach so TON618 stops at 37.5×.", set("madmax.size.ton_618.me", "99999"));
        assertEquals("TON618 now goes up to 3×.", set("madmax.size.ton_618.me", "2.999"));
        assertEquals("TON618 keeps its own top again.", set("madmax.size.ton_618.me", ""));
        assertEquals("TON618 now goes up to 10×. A landing this big can take minutes and may lag the server.",
                set("madmax.size.ton_618.me", "10"));
        assertEquals(10f, Tuning.limits(Ton618Skill.TON_618).powerMax(), "the client's limits follow");

        // A second player with no size of their own gets Limits.NONE until the everyone size of 5
        // is set.
        class_3222 other = game.server().connect(new class_2535(), "Other");
        assertEquals(Tuning.Limits.NONE, MadmaxState.limitsFor(other, Ton618Skill.TON_618));
        set("madmax.size.ton_618.everyone", "5");
        assertEquals(5f, MadmaxState.limitsFor(other, Ton618Skill.TON_618).powerMax(), "everyone's size reaches others");

        // Power 9 is past the skill's own top of 4 but within the player's cap of 10, and the fx
        // payload carries 9.
        game.run("menu tune power 9");
        game.run("hold ton_618");
        game.run("use");
        game.run("tick");
        SpellFxPayload fx = (SpellFxPayload) game.client().method_1562().received().stream()
                .filter(p -> p instanceof SpellFxPayload).reduce((a, b) -> b).orElseThrow();
        assertEquals(9f, fx.power(), "the cast's power goes past the skill's top of 4");
        // The first cancel stops the one running hole and tells the client to drop its effect; a
        // second cancel finds nothing running.
        assertEquals("Stopped 1 black hole and 0 land cuts. Land that was already cut stays as it is.",
                set("madmax.cancel", ""));
        assertNull(EffectManager.findEffect(Ton618Skill.TON_618), "stop_fx reached the client");
        assertEquals("Nothing was running.", set("madmax.cancel", ""));
    }

    /**
     * Server keys need ton618.admin and Madmax keys need ton618.madmax; each refusal names the
     * node that is missing.
     */
    @Test
    void withoutTheAccessBitAKeyIsRefused() {
        Permissions.NODES.put("ton618.admin", false);
        Permissions.NODES.put("ton618.madmax", true);
        assertEquals("You need ton618.admin to change this.", set("default-access", "op"));
        assertTrue(error());
        Permissions.NODES.put("ton618.admin", true);
        Permissions.NODES.put("ton618.madmax", false);
        assertEquals("You need ton618.madmax to change this.", set("madmax.me", "true"));
    }

    /**
     * With ton618.ton_618 set false, after 40 ticks the client lock gives the permission reason.
     */
    @Test
    void aMissingPermissionRefusesTheCastAndTheClientShowsTheLock() {
        Permissions.NODES.put("ton618.ton_618", false);
        game.run("tick 40");
        assertEquals("gui.ton618.locked.permission", ((class_5250) ClientSkills.lockReason(Ton618Skill.TON_618)).key(),
                "the poll resynced the lock");
        game.run("hold ton_618");
        // The cast payload goes straight to the server, so the refusal checked here is the
        // server's own, shown on the action bar.
        RimuNetClient.sendToServer(new CastPayload(0, 0.1f, 1f, 1f, false));
        assertEquals(List.of("[action bar] TON618 needs a permission on this server"), game.run("tick"));
    }

    /**
     * skillState gives 0 for may cast, 1 for switched off and 2 for no access. Traced here:
     * default-access op with op off and no node gives 2, ton618.* true gives 0, ton618.ton_618
     * false beats the wildcard with 2, an empty permission gives 0 to a non-op, and a disabled
     * skill gives 1 even to an op.
     */
    @Test
    void aSkillsStateFollowsItsSwitchItsNodeTheWildcardAndTheDefaultAccess() {
        set("default-access", "op");
        game.run("op off");
        assertEquals(2, PermissionGate.skillState(game.player(), Ton618Skill.TON_618), "not an op, no node");
        Permissions.NODES.put("ton618.*", true);
        assertEquals(0, PermissionGate.skillState(game.player(), Ton618Skill.TON_618), "the wildcard grants every node");
        Permissions.NODES.put("ton618.ton_618", false);
        assertEquals(2, PermissionGate.skillState(game.player(), Ton618Skill.TON_618), "the node's own answer wins");
        // op is turned back on before each set, so each change is made as an op.
        game.run("op on");
        set("skills.ton_618.permission", "");
        game.run("op off");
        assertEquals(0, PermissionGate.skillState(game.player(), Ton618Skill.TON_618), "an empty node lets anyone cast");
        game.run("op on");
        set("skills.ton_618.enabled", "false");
        assertEquals(1, PermissionGate.skillState(game.player(), Ton618Skill.TON_618), "off is off, even for an op");
    }
}
