/*
 * Registers twenty sound events in the ton618 namespace, each id built from the name string passed
 * to register, and keeps them as constants for other code to use. Registration runs in the static
 * initializer in field order, and calling the empty init loads the class to trigger it.
 */
package cyou.rimuru.ton618.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {

    private ModSounds() {
    }

    /**
     * One id serves both as the registry entry and as the id inside the created sound event, so
     * the two always match.
     */
    private static class_3414 register(String name) {
        class_2960 id = class_2960.method_60655("ton618", name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /**
     * These fields come after register in the source, and that is allowed because field
     * initialization order does not apply to methods. The order of these lines sets the order in
     * which the registry receives the events.
     */
    public static final class_3414 TON_PRESS = register("ton_press");
    public static final class_3414 TON_ASCENT = register("ton_ascent");
    public static final class_3414 TON_REVEAL = register("ton_reveal");
    public static final class_3414 TON_WARP = register("ton_warp");
    public static final class_3414 TON_DEVOUR = register("ton_devour");
    public static final class_3414 TON_COLLAPSE = register("ton_collapse");
    public static final class_3414 TON_FLASH = register("ton_flash");
    public static final class_3414 TON_AFTER = register("ton_after");
    public static final class_3414 TON_AMBIENT = register("ton_ambient");
    public static final class_3414 TON_REWIND = register("ton_rewind");
    public static final class_3414 TON_SLOWDOWN = register("ton_slowdown");
    public static final class_3414 TON_GWAVE = register("ton_gwave");
    public static final class_3414 TON_GLITCH = register("ton_glitch");
    public static final class_3414 TON_FREEZE = register("ton_freeze");
    public static final class_3414 TON_HISS = register("ton_hiss");
    public static final class_3414 TON_DROP = register("ton_drop");
    public static final class_3414 TON_PULL = register("ton_pull");
    public static final class_3414 TON_MARK = register("ton_mark");
    public static final class_3414 TON_MARK_HUM = register("ton_mark_hum");
    public static final class_3414 TON_TRACK = register("ton_track");

    public static void init() {
    }
}
