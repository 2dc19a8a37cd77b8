/*
 * Keeps the client copy of the server's skill config and builds the page layout from it. The
 * server sends two kinds of sync. The cooldown sync, through applySync, sets cooldowns, lock
 * reasons, tuning limits and an access bit mask. The values sync, through onConfigSync, replaces
 * the key/value map and may set a note. Sections are rebuilt only when the mask changes or the
 * problem text changes. Edits never change local values; they are sent to the server as
 * ConfigEditPayload and come back in the next values sync. clearState resets everything on
 * disconnect.
 */
package cyou.rimuru.ton618.client;

import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.ConfigPage;
import cyou.rimuru.rimulib.client.net.RimuNetClient;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.ton618.Ton618Mod;
import cyou.rimuru.ton618.hole.BlackHole;
import cyou.rimuru.ton618.net.ConfigEditPayload;
import cyou.rimuru.ton618.net.ConfigValuesPayload;
import cyou.rimuru.ton618.net.CooldownsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Config page fed by the server: a server section, the madmax section and one section per hole,
 * shown according to the access bits the server reports.
 */
public final class SkillConfigPage implements ConfigPage {
    /**
     * Single shared instance, used by the client entry point's handlers and by the config page
     * registration.
     */
    public static final SkillConfigPage INSTANCE = new SkillConfigPage();

    private static final String PREFIX = "gui.ton618.config.";

    /**
     * Bit 1 enables the server section and one section per hole. Bit 2 enables the madmax section.
     */
    private byte accessMask; // 0 until the server reports
    /**
     * Holds exactly the map from the last values sync; keys that sync omits are gone, not kept
     * from earlier.
     */
    private final Map<String, String> serverValues = new HashMap<>();
    /**
     * An empty list until the first mask change, and again after clearState.
     */
    private List<Section> sections = List.of();
    private Note note;

    private SkillConfigPage() {}

    /** Applies the server's sync: cooldowns, locks, tuning limits and the access bits. */
    public static void applySync(CooldownsPayload payload) {
        ClientSkills.apply(Ton618Mod.MOD_ID, payload.getSpellIds(), payload.getDurations());
        // One slot per charge entry: 1 gives the disabled reason, 2 gives the permission reason,
        // and any other value leaves null, which means the skill is not locked.
        Component[] locks = new Component[payload.getCharges().length];
        for (int i = 0; i < locks.length; i++) {
            if (payload.getCharges()[i] == 1) locks[i] = Component.translatable("gui.ton618.locked.disabled");
            else if (payload.getCharges()[i] == 2) locks[i] = Component.translatable("gui.ton618.locked.permission");
        }
        ClientSkills.applyLocks(Ton618Mod.MOD_ID, locks);
        // The limits are indexed by skill index within the mod's SkillSet. Each skill also gets
        // the payload's paused flag through Tuning.typed.
        for (int i = 0; i < payload.getLimits().length; i++) {
            Tuning.limit(SkillSet.byIndex(Ton618Mod.MOD_ID, i), payload.getLimits()[i]);
            Tuning.typed(SkillSet.byIndex(Ton618Mod.MOD_ID, i), payload.isPaused());
        }
        // Runs last, after the skill state is applied, and rebuilds the sections only if the mask
        // differs.
        INSTANCE.setAccess(payload.getTier());
    }

    private void setAccess(byte mask) {
        if (mask != accessMask) {
            accessMask = mask;
            sections = buildSections();
        }
    }

    /** Fresh server values arrived: refresh the fields and, if the problem report changed, the layout. */
    public void onConfigSync(ConfigValuesPayload payload) {
        // The old and new problem texts are compared before the map is overwritten, with a missing
        // key counted as "". For example, an old missing value and a new "x" trigger a rebuild, so
        // the server section gains its problem note row.
        boolean problemChanged = !serverValues.getOrDefault("problem", "")
                .equals(payload.getValues().getOrDefault("problem", ""));
        serverValues.clear();
        serverValues.putAll(payload.getValues());
        if (problemChanged) sections = buildSections();
        // An empty profile leaves any earlier note in place rather than clearing it.
        if (!payload.getProfile().isEmpty()) {
            note = new Note(Component.literal(payload.getProfile()), payload.getSaved(),
                    System.currentTimeMillis());
        }
    }

    /** Called on disconnect to drop everything the server reported. */
    public void clearState() {
        // A mask of 0 makes allowed() false until the server reports access again. A later nonzero
        // mask differs from 0, so the sections are rebuilt.
        accessMask = 0;
        serverValues.clear();
        sections = List.of();
        note = null;
    }

    /** The page is available once the server reported any access bit. */
    public boolean allowed() {
        return accessMask != 0;
    }

    /** Clears the note and sends an empty edit to the server. */
    public void opened() {
        // Sends an empty key and value; this is the only edit that has no key.
        note = null;
        RimuNetClient.sendToServer(new ConfigEditPayload("", ""));
    }

    @Override
    public List<Section> sections() {
        return sections;
    }

    @Override
    public String value(String key) {
        // Returns null for any key the last values sync did not include.
        return serverValues.get(key);
    }

    @Override
    public void change(String key, String value) {
        RimuNetClient.sendToServer(new ConfigEditPayload(key, value));
    }

    @Override
    public Note note() {
        return note;
    }

    private List<Section> buildSections() {
        List<Section> built = new ArrayList<>();
        // Examples: mask 3 gives server, madmax, then one section per hole; mask 2 gives only
        // madmax; mask 1 gives server plus the hole sections.
        boolean operator = (accessMask & 1) != 0;
        if (operator) built.add(serverSection());
        if ((accessMask & 2) != 0) built.add(madmaxSection());
        if (operator) {
            for (BlackHole hole : BlackHole.values()) built.add(skillSection(hole));
        }
        return built;
    }

    /**
     * Prefixes every key with "gui.ton618.config.", so t("server") resolves
     * "gui.ton618.config.server".
     */
    private static Component t(String key, Object... args) {
        return Component.translatable(PREFIX + key, args);
    }

    private Section serverSection() {
        List<Row> rows = new ArrayList<>();
        String problem = serverValues.getOrDefault("problem", "");
        // The problem note is added as the first row, and only when the last values sync reported
        // a non-empty problem.
        if (!problem.isEmpty()) rows.add(Row.note(t("server.problem", problem)));
        rows.add(Row.choice("default-access", t("server.access"), t("server.access_hint"),
                new Option("everyone", t("server.everyone")),
                new Option("op", t("server.op")))
                .help(t("server.access_help")));
        rows.add(Row.button("reload", t("server.reload"), t("server.reload_hint"),
                t("server.reload_button"), false));
        rows.add(Row.button("reset", t("server.reset"), t("server.reset_hint"),
                t("server.reset_button"), true));
        return new Section("server", t("server"), rows);
    }

    private static Section madmaxSection() {
        List<Row> rows = new ArrayList<>();
        rows.add(Row.toggle("madmax.me", t("madmax.me"), t("madmax.me_hint")));
        rows.add(Row.toggle("madmax.everyone", t("madmax.everyone"), t("madmax.everyone_hint")));
        for (BlackHole hole : BlackHole.values()) {
            // Each hole gets two size keys, for example "madmax.size.<id>.me" and
            // "madmax.size.<id>.everyone". They are read through value() and edited through
            // change().
            String sizeKey = "madmax.size." + hole.id();
            rows.add(Row.boxes(Component.literal(hole.title()), t("madmax.top_hint"),
                    new Box(sizeKey + ".me", t("madmax.me_box"), false, t("madmax.own")),
                    new Box(sizeKey + ".everyone", t("madmax.everyone_box"), false, t("madmax.own")))
                    .help(t("madmax.top_help")));
        }
        rows.add(Row.button("madmax.cancel", t("madmax.stop"), t("madmax.stop_hint"),
                t("madmax.stop_button"), true));
        return new Section("madmax", t("madmax"), rows);
    }

    private static Section skillSection(BlackHole hole) {
        // Per-hole keys are "skills.<id>.enabled" and "skills.<id>.permission". The section id is
        // the hole's own id.
        String base = "skills." + hole.id() + ".";
        List<Row> rows = new ArrayList<>();
        rows.add(Row.toggle(base + "enabled", t("enabled"), t("enabled_hint")).help(t("enabled_help")));
        rows.add(Row.boxes(t("permission"), t("permission_hint"),
                new Box(base + "permission", Component.empty(), true, t("permission_empty")))
                .help(t("permission_help")));
        return new Section(hole.id(), Component.literal(hole.title()), rows);
    }
}
