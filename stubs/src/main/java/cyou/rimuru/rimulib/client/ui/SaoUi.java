// Replacement of the author's library (rimulib): SaoUi, the library menu as plain text, written from its callers.
package cyou.rimuru.rimulib.client.ui;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.magic.ClientSkills;
import cyou.rimuru.rimulib.client.magic.ConfigPage;
import cyou.rimuru.rimulib.client.magic.SkillKeys;
import cyou.rimuru.rimulib.client.magic.SkillTuning;
import cyou.rimuru.rimulib.client.magic.WhiteSpaceSource;
import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2561;
import net.minecraft.client.main.Main;

/**
 * The library menu (the mods' {@link WhiteSpaceSource} entries), opened with {@link SkillKeys#menu}. Here it is a
 * plain text menu: the stand-in console hands it every {@code menu …} line and it prints what the screen would show.
 */
public final class SaoUi {
    /** The Configuration page on screen, or null; what it showed last (with its note's time) is kept to redraw it. */
    private static ConfigPage openPage;
    private static List<String> shownPage = List.of();

    private SaoUi() {
    }

    /** Registers the menu key and the text menu; call during client init. An open page redraws when it changes. */
    public static void init() {
        SkillKeys.register();
        Main.addVerb("menu", SaoUi::typed);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (openPage != null) showPage(false);
        });
    }

    private static void typed(List<String> words) {
        if (words.isEmpty()) {
            openPage = null;
            WhiteSpaceSource.entries().forEach(SaoUi::show);
            return;
        }
        switch (words.get(0)) {
            case "tune" -> tune(words.get(1), words.get(2));
            case "films" -> CutsceneDirector.setAutomatic(words.get(1).equals("on"));
            case "everyone" -> CutsceneDirector.setEveryone(words.get(1).equals("on"));
            case "toggle" -> {
                for (WhiteSpaceSource entry : WhiteSpaceSource.entries()) {
                    for (WhiteSpaceSource.Toggle toggle : entry.toggles()) {
                        if (toggle.labelKey().equals(words.get(1))) toggle.set().accept(!toggle.get().getAsBoolean());
                    }
                }
            }
            case "page" -> {
                openPage = WhiteSpaceSource.entries().stream().map(WhiteSpaceSource::config)
                        .filter(page -> page != null && page.allowed()).findFirst().orElse(null);
                if (openPage == null) {
                    Main.show("menu", "There is no Configuration page here");
                } else {
                    openPage.opened();
                    showPage(true);
                }
                return;
            }
            case "set" -> {
                if (openPage == null) Main.show("menu", "Open the Configuration page first");
                else openPage.change(words.get(1), String.join(" ", words.subList(2, words.size())));
                return;
            }
            default -> {
                Main.show("menu", "Nothing called " + words.get(0) + " here");
                return;
            }
        }
        WhiteSpaceSource.entries().forEach(SaoUi::show);
    }

    /** Prints the open page: always, or only when it changed; a page that is no longer allowed closes. */
    private static void showPage(boolean always) {
        if (!openPage.allowed()) {
            openPage = null;
            Main.show("page", "The Configuration page closed");
            return;
        }
        List<String> lines = new ArrayList<>();
        ConfigPage.Note note = openPage.note();
        if (note != null) lines.add((note.error() ? "Problem: " : "Note: ") + note.text().getString());
        for (ConfigPage.Section section : openPage.sections()) {
            lines.add("== " + section.title().getString() + " ==");
            for (ConfigPage.Row row : section.rows()) lines.add(row(row));
        }
        List<String> compared = new ArrayList<>(lines);
        if (note != null) compared.add(String.valueOf(note.shownAtMillis()));
        if (always || !compared.equals(shownPage)) lines.forEach(line -> Main.show("page", line));
        shownPage = compared;
    }

    /** A row as text: its label and its value (or its button, its boxes, its note). */
    private static String row(ConfigPage.Row row) {
        String label = row.label().getString();
        return switch (row.kind()) {
            case NOTE -> label;
            case BUTTON -> label + " [" + row.button().getString() + "]";
            case TOGGLE -> label + ": " + ("true".equals(openPage.value(row.key())) ? "on" : "off") + " (" + row.key() + ")";
            case CHOICE -> label + ": " + row.options().stream().filter(o -> o.value().equals(openPage.value(row.key())))
                    .map(o -> o.label().getString()).findFirst().orElse("?") + " (" + row.key() + ")";
            case BOXES -> label + ":" + row.boxes().stream().map(box -> {
                String value = openPage.value(box.key());
                String shown = value == null || value.isEmpty() ? box.emptyHint().getString() : value;
                return " " + box.label().getString() + " [" + shown + "] (" + box.key() + ")";
            }).reduce("", String::concat);
        };
    }

    /** One mod's entry: its cutscene settings, switches, config page and the tuning of its selected skill. */
    private static void show(WhiteSpaceSource entry) {
        StringBuilder line = new StringBuilder(entry.modId());
        if (entry.films()) line.append(" · cutscenes ").append(onOff(CutsceneDirector.automatic()));
        if (entry.everyone()) line.append(" · show my cutscene to everyone ").append(onOff(CutsceneDirector.everyone()));
        Main.show("menu", line.toString());
        for (WhiteSpaceSource.Toggle toggle : entry.toggles()) {
            Main.show("menu", class_2561.method_43471(toggle.labelKey()).getString() + ": " + onOff(toggle.get().getAsBoolean()));
        }
        if (entry.config() != null && entry.config().allowed()) Main.show("menu", "Configuration");
        Skill skill = selected(entry.modId());
        if (skill != null) {
            Tuning t = SkillTuning.of(skill);
            Main.show("menu", String.format(Locale.ROOT, "%s · power %s · damage %s · speed %s", skill.title(),
                    number(t.power()), number(t.damage()), number(t.speed())));
        }
    }

    /** Sets one value of the selected skill's tuning; "inf" only for a power that may be infinite. */
    private static void tune(String what, String text) {
        Skill skill = null;
        for (WhiteSpaceSource entry : WhiteSpaceSource.entries()) {
            if (skill == null) skill = selected(entry.modId());
        }
        if (skill == null) return;
        Power power = skill.power();
        float value;
        if (text.equals("inf")) {
            if (!what.equals("power") || power == null || !power.infinite()) {
                Main.show("menu", skill.title() + "'s " + what + " can't be infinite");
                return;
            }
            value = Float.POSITIVE_INFINITY;
        } else {
            try {
                value = Float.parseFloat(text);
            } catch (NumberFormatException e) {
                Main.show("menu", "That needs a number");
                return;
            }
        }
        Tuning t = SkillTuning.of(skill);
        SkillTuning.set(skill, switch (what) {
            case "power" -> new Tuning(value, t.damage(), t.speed());
            case "damage" -> new Tuning(t.power(), value, t.speed());
            case "speed" -> new Tuning(t.power(), t.damage(), value);
            default -> t;
        });
    }

    private static Skill selected(String modId) {
        Skill first = SkillSet.byIndex(modId, 0);
        return first == null ? null : ClientSkills.selected(SkillSet.of(first));
    }

    private static String onOff(boolean on) {
        return on ? "on" : "off";
    }

    private static String number(float value) {
        return Float.isInfinite(value) ? "∞" : String.format(Locale.ROOT, "%.2f", value);
    }
}
