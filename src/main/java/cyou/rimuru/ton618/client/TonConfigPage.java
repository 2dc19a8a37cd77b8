/*
 * Keeps the client's copy of the server's TON 618 config. applyServerConfig takes the cooldown
 * payload and pushes cooldowns, locks and limits into ClientSkills and Tuning, then stores the
 * access level. onSync replaces the cached key/value map. The section list is rebuilt only when
 * the access level or the server's "problem" text changes, because the builders read nothing else
 * that can change. Controls never write the cache: change sends a ConfigEditPayload, and value()
 * shows the edit only after the server syncs back. reset returns to the disconnected state, in
 * which allowed() is false.
 */
package cyou.rimuru.ton618.client;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.ConfigPage;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.Ton618Mod;
import cyou.rimuru.ton618.hole.Ton618Skill;
import cyou.rimuru.ton618.magic.ConfigCommands;
import cyou.rimuru.ton618.magic.PermissionGate;
import cyou.rimuru.ton618.net.ConfigEditPayload;
import cyou.rimuru.ton618.net.ConfigValuesPayload;
import cyou.rimuru.ton618.net.CooldownsPayload;

import net.minecraft.class_2561;

/**
 * Client side of the TON 618 config screen. The sections shown depend on
 * the access level the server grants; every control sends a
 * {@link ConfigEditPayload} to the server.
 */
public final class TonConfigPage implements ConfigPage {

    /**
     * There is only this one instance, because the constructor is private; the client entry point
     * and the disconnect hook both reach it through this field.
     */
    public static final TonConfigPage INSTANCE = new TonConfigPage();

    private static final String LANG_PREFIX = "gui.ton618.config.";

    /** Bit 0 = server admin, bit 1 = madmax. */
    private byte accessLevel;

    /**
     * The map is replaced wholesale on each sync, so a key missing from the latest sync reads as
     * null.
     */
    private final java.util.Map<String, String> serverValues = new java.util.HashMap<>();
    /**
     * The list starts empty, so the page shows no sections until an access level or problem text
     * arrives.
     */
    private java.util.List<Section> sectionList = java.util.List.of();
    /**
     * Set only by onSync when the feedback is non-empty; opening the page or resetting clears it.
     */
    private Note currentNote;

    private TonConfigPage() {
    }

    /** Applies the server's cooldowns, skill locks, tuning limits and this player's access level. */
    public static void applyServerConfig(CooldownsPayload payload) {
        ClientSkills.apply(Ton618Mod.MOD_ID, payload.remaining(), payload.total());
        // There is one slot per skill. A disabled state gives the disabled text and a denied one
        // the permission text; any other value leaves the slot null, meaning no lock text.
        class_2561[] locks = new class_2561[payload.states().length];
        for (int i = 0; i < locks.length; i++) {
            if (payload.states()[i] == PermissionGate.STATE_DISABLED) {
                locks[i] = class_2561.method_43471("gui.ton618.locked.disabled");
            } else if (payload.states()[i] == PermissionGate.STATE_DENIED) {
                locks[i] = class_2561.method_43471("gui.ton618.locked.permission");
            }
        }
        ClientSkills.applyLocks(Ton618Mod.MOD_ID, locks);
        // Limits are matched to skills by position, so limits[i] goes to SkillSet index i of this
        // mod, and the madmax flag is applied to each of those skills alike.
        for (int i = 0; i < payload.limits().length; i++) {
            Tuning.limit(SkillSet.byIndex(Ton618Mod.MOD_ID, i), payload.limits()[i]);
            Tuning.typed(SkillSet.byIndex(Ton618Mod.MOD_ID, i), payload.madmax());
        }
        // Access is set last, so any section rebuild happens after cooldowns, locks and limits are
        // in place.
        INSTANCE.setAccess(payload.access());
    }

    private void setAccess(byte level) {
        // The sections are rebuilt only on a real change, so repeated payloads with the same level
        // keep the same list object.
        if (level != accessLevel) {
            accessLevel = level;
            sectionList = buildSections();
        }
    }

    /** Called whenever the server reports current config values. */
    public void onSync(ConfigValuesPayload payload) {
        // Old and new problem text are compared before the map is replaced. A missing key counts
        // as "", so going from absent to "" does not rebuild.
        boolean problemChanged = !serverValues
                .getOrDefault("problem", "")
                .equals(payload.values().getOrDefault("problem", ""));
        serverValues.clear();
        serverValues.putAll(payload.values());
        if (problemChanged) sectionList = buildSections();
        // An empty feedback keeps the previous note. A non-empty one replaces it, stamped with the
        // error flag and the current wall-clock time.
        if (!payload.feedback().isEmpty()) {
            currentNote = new Note(class_2561.method_43470(payload.feedback()),
                    payload.error(), System.currentTimeMillis());
        }
    }

    /** Client disconnected: forget the server's values and access level. */
    public void reset() {
        accessLevel = 0;
        serverValues.clear();
        sectionList = java.util.List.of();
        currentNote = null;
    }

    @Override
    public boolean allowed() {
        // Any nonzero byte opens the page, including bits other than the two that buildSections
        // reads.
        return accessLevel != 0;
    }

    @Override
    public void opened() {
        // The old note is cleared first, so only replies that arrive after opening can show a new
        // one.
        currentNote = null;
        RimuNetClient.sendToServer(new ConfigEditPayload("", ""));
    }

    @Override
    public java.util.List<Section> sections() {
        return sectionList;
    }

    @Override
    public String value(String key) {
        // Returns null for a key the last sync did not include.
        return serverValues.get(key);
    }

    @Override
    public void change(String key, String value) {
        // Nothing is cached locally; the new value appears only after the server answers with a
        // ConfigValuesPayload.
        RimuNetClient.sendToServer(new ConfigEditPayload(key, value));
    }

    @Override
    public Note note() {
        return currentNote;
    }

    private java.util.List<Section> buildSections() {
        java.util.List<Section> result = new java.util.ArrayList<>();
        // For example, level 0b011 gives the server section, then madmax, then one section per
        // Ton618Skill, while 0b010 gives only madmax.
        boolean op = (accessLevel & ConfigCommands.FLAG_ADMIN) != 0;
        boolean madmax = (accessLevel & ConfigCommands.FLAG_MADMAX) != 0;
        if (op) result.add(serverSection());
        if (madmax) result.add(madmaxSection());
        if (op) for (Ton618Skill skill : Ton618Skill.values()) {
            result.add(skillSection(skill));
        }
        return result;
    }

    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469(LANG_PREFIX + key, args);
    }

    private Section serverSection() {
        java.util.List<Row> rows = new java.util.ArrayList<>();
        // A non-empty problem text becomes a note row at the very top of the server section.
        String problem = serverValues.getOrDefault("problem", "");
        if (!problem.isEmpty()) rows.add(ConfigPage.Row.note(
                tr("server.problem", problem)));
        rows.add(ConfigPage.Row.choice("default-access",
                tr("server.access"), tr("server.access_hint"),
                new ConfigPage.Option[]{
                    new ConfigPage.Option("everyone",
                            tr("server.everyone")),
                    new ConfigPage.Option("op",
                            tr("server.op"))})
                .help(tr("server.access_help")));
        rows.add(ConfigPage.Row.button("reload", tr("server.reload"),
                tr("server.reload_hint"), tr("server.reload_button"), false));

        rows.add(ConfigPage.Row.button("reset", tr("server.reset"),
                tr("server.reset_hint"), tr("server.reset_button"), true));
        return new Section("server", tr("server"), rows);
    }

    private static Section madmaxSection() {
        java.util.List<Row> rows = new java.util.ArrayList<>();
        rows.add(ConfigPage.Row.toggle("madmax.me",
                tr("madmax.me"), tr("madmax.me_hint")));
        rows.add(ConfigPage.Row.toggle("madmax.everyone",
                tr("madmax.everyone"), tr("madmax.everyone_hint")));
        // One row per skill with a "me" and an "everyone" box for the size setting.
        for (Ton618Skill skill : Ton618Skill.values()) {
            // Each skill gets two keys, "madmax.size.<id>.me" and "madmax.size.<id>.everyone".
            String key = "madmax.size." + skill.id();
            rows.add(ConfigPage.Row.boxes(class_2561.method_43470(skill.title()),
                    tr("madmax.top_hint"),
                    new ConfigPage.Box[]{
                        new ConfigPage.Box(key + ".me",
                                tr("madmax.me_box"), false,
                                tr("madmax.own")),
                        new ConfigPage.Box(key + ".everyone",
                                tr("madmax.everyone_box"), false,
                                tr("madmax.own"))})
                    .help(tr("madmax.top_help")));
        }
        rows.add(ConfigPage.Row.button("madmax.cancel",
                tr("madmax.stop"), tr("madmax.stop_hint"),
                tr("madmax.stop_button"), true));
        return new Section("madmax", tr("madmax"), rows);
    }

    private static Section skillSection(Ton618Skill skill) {
        // The prefix yields "skills.<id>.enabled" and "skills.<id>.permission", the keys that
        // value() and change() use for this skill.
        String prefix = "skills." + skill.id() + ".";
        java.util.List<Row> rows = new java.util.ArrayList<>();
        rows.add(ConfigPage.Row.toggle(prefix + "enabled",
                tr("enabled"), tr("enabled_hint")).help(tr("enabled_help")));
        // The single permission box has an empty label and passes true where the madmax size boxes
        // pass false.
        rows.add(ConfigPage.Row.boxes(tr("permission"),
                tr("permission_hint"), new ConfigPage.Box[]{
                    new ConfigPage.Box(prefix + "permission",
                            class_2561.method_43473(), true,
                            tr("permission_empty"))})
                .help(tr("permission_help")));
        return new Section(skill.id(), class_2561.method_43470(skill.title()), rows);
    }
}
