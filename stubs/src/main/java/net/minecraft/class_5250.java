// Stand-in for Minecraft's class_5250 (MutableText): the text, its formatting and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    /**
     * Formatting is kept as a plain list of codes, while the game folds each code into the text's
     * Style.
     */
    private final List<class_124> formatting = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The translation key, or null for a literal. */
    public String key() {
        return key;
    }

    public List<class_124> formatting() {
        return formatting;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : class_2477.method_10517().translate(key, args));
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
