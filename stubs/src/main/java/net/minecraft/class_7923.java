// Stand-in for Minecraft's class_7923 (Registries): the static registries the game and the mod fill.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_3414> field_41172 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("sound_event")));
    /**
     * The game's block and item registries fall back to air; these don't.
     */
    public static final class_2378<class_2248> field_41175 = new class_2370<>(class_7924.field_41254);
    public static final class_2378<class_1792> field_41178 = new class_2370<>(class_7924.field_41197);
    public static final class_2378<class_1761> field_44687 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("item_group")));
    public static final class_2378<class_3230> field_55881 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("ticket_type")));

    private class_7923() {
    }
}
