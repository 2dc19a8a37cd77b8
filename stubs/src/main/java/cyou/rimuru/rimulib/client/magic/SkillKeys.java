// Replacement of the author's library (rimulib): SkillKeys, the library menu's key binding, written from its callers.
package cyou.rimuru.rimulib.client.magic;

import cyou.rimuru.rimulib.skill.Skill;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;

/** The key that opens the library menu (H by default) and the names shown for keys. */
public final class SkillKeys {
    /** Opens the library menu; registered by {@link #register()} during client init. */
    public static final class_304 menu = new class_304("key.rimulib.menu", 72, "key.categories.rimulib");
    private static boolean registered;

    private SkillKeys() {
    }

    /** Registers the bindings once; later calls do nothing. */
    public static void register() {
        if (registered) return;
        registered = true;
        KeyBindingHelper.registerKeyBinding(menu);
    }

    /** The name of the key the binding is bound to, e.g. "H". */
    public static class_2561 name(class_304 key) {
        return key.method_16007();
    }

    /**
     * The name of the key that reaches the skill. Skills have no bindings of their own here (the Skill contract has
     * no default key), so this is the menu key, from which every skill is reached.
     */
    public static String label(Skill skill) {
        return name(menu).getString();
    }
}
