// Replacement of the author's library (rimulib): ConfigPage, a mod's page in the library menu, written from its callers.
package cyou.rimuru.rimulib.client.magic;

import java.util.List;

import net.minecraft.class_2561;

/**
 * A mod's configuration page in the library menu. The menu shows {@link #sections()} while {@link #allowed()},
 * calls {@link #opened()} when the page opens, reads each row's current value with {@link #value(String)} and hands
 * the player's edits to {@link #change(String, String)}.
 */
public interface ConfigPage {
    boolean allowed();

    void opened();

    List<Section> sections();

    /** The current value of a row's key, or null when unknown. */
    String value(String key);

    void change(String key, String value);

    /** A message to show at the top of the page, or null. */
    Note note();

    record Section(String id, class_2561 title, List<Row> rows) {
    }

    /** One choice of a {@link Row#choice} row: the value sent and its label. */
    record Option(String value, class_2561 label) {
    }

    /** One input box of a {@link Row#boxes} row; {@code text} = free text, else a number. */
    record Box(String key, class_2561 label, boolean text, class_2561 emptyHint) {
    }

    /** A page message; {@code error} shows it as a problem. */
    record Note(class_2561 text, boolean error, long shownAtMillis) {
    }

    /**
     * One row of a section. {@code key} is the config key the row edits (null for notes and box rows, whose boxes
     * carry the keys); {@code button} is a button's text and {@code danger} marks a destructive one.
     */
    record Row(Kind kind, String key, class_2561 label, class_2561 hint, class_2561 button, boolean danger,
               List<Option> options, List<Box> boxes, class_2561 help) {
        public enum Kind { NOTE, CHOICE, BUTTON, TOGGLE, BOXES }

        public static Row note(class_2561 text) {
            return new Row(Kind.NOTE, null, text, null, null, false, List.of(), List.of(), null);
        }

        public static Row choice(String key, class_2561 label, class_2561 hint, Option... options) {
            return new Row(Kind.CHOICE, key, label, hint, null, false, List.of(options), List.of(), null);
        }

        public static Row button(String key, class_2561 label, class_2561 hint, class_2561 button, boolean danger) {
            return new Row(Kind.BUTTON, key, label, hint, button, danger, List.of(), List.of(), null);
        }

        public static Row toggle(String key, class_2561 label, class_2561 hint) {
            return new Row(Kind.TOGGLE, key, label, hint, null, false, List.of(), List.of(), null);
        }

        public static Row boxes(class_2561 label, class_2561 hint, Box... boxes) {
            return new Row(Kind.BOXES, null, label, hint, null, false, List.of(), List.of(boxes), null);
        }

        /** This row with a longer help text. */
        public Row help(class_2561 help) {
            return new Row(kind, key, label, hint, button, danger, options, boxes, help);
        }
    }
}
