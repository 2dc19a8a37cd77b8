// Replacement of the author's library (rimulib): WhiteSpaceSource, a mod's entry in the library menu, written from its callers.
package cyou.rimuru.rimulib.client.magic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * A mod's entry in the library menu, filled by chained calls: its place in the list, whether it has cutscenes
 * ({@code films}) and offers the "show my cutscene to everyone" option, its credit, its config page and its
 * toggles. One entry per mod id; {@link #entries()} lists them for the menu.
 */
public final class WhiteSpaceSource {
    /** A switch of the entry: translation keys of its label and hint, and its getter and setter. */
    public record Toggle(String labelKey, String hintKey, BooleanSupplier get, Consumer<Boolean> set) {
    }

    private static final Map<String, WhiteSpaceSource> ENTRIES = new HashMap<>();

    private final String modId;
    private final List<Toggle> toggles = new ArrayList<>();
    private int order;
    private boolean films;
    private boolean everyone;
    private ConfigPage config;
    /** Kept exactly as the mod gave them; this replacement never shows them. */
    @SuppressWarnings("unused")
    private String creditNotice, creditHandle;

    private WhiteSpaceSource(String modId) {
        this.modId = modId;
    }

    /** The mod's entry, made on first use. */
    public static WhiteSpaceSource of(String modId) {
        return ENTRIES.computeIfAbsent(modId, WhiteSpaceSource::new);
    }

    /** Every entry, by order, then mod id. */
    public static List<WhiteSpaceSource> entries() {
        List<WhiteSpaceSource> list = new ArrayList<>(ENTRIES.values());
        list.sort(Comparator.comparingInt((WhiteSpaceSource e) -> e.order).thenComparing(e -> e.modId));
        return list;
    }

    public WhiteSpaceSource order(int order) {
        this.order = order;
        return this;
    }

    public WhiteSpaceSource films(boolean films) {
        this.films = films;
        return this;
    }

    public WhiteSpaceSource everyone(boolean everyone) {
        this.everyone = everyone;
        return this;
    }

    public WhiteSpaceSource credit(String notice, String handle) {
        this.creditNotice = notice;
        this.creditHandle = handle;
        return this;
    }

    public WhiteSpaceSource config(ConfigPage config) {
        this.config = config;
        return this;
    }

    public WhiteSpaceSource toggle(String labelKey, String hintKey, BooleanSupplier get, Consumer<Boolean> set) {
        toggles.add(new Toggle(labelKey, hintKey, get, set));
        return this;
    }

    public String modId() {
        return modId;
    }

    public boolean films() {
        return films;
    }

    public boolean everyone() {
        return everyone;
    }

    /** The config page, or null. */
    public ConfigPage config() {
        return config;
    }

    public List<Toggle> toggles() {
        return List.copyOf(toggles);
    }
}
