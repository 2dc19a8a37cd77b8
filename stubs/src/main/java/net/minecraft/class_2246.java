// Stand-in for Minecraft's class_2246 (Blocks): the few blocks the flat stand-in world is made of.
package net.minecraft;

import java.util.function.Function;

public final class class_2246 {
    public static final class_2248 field_10124 = vanilla("air", -1.0F);
    public static final class_2248 field_9987 = vanilla("bedrock", -1.0F);
    public static final class_2248 field_10340 = vanilla("stone", 1.5F);
    public static final class_2248 field_10566 = vanilla("dirt", 0.5F);
    public static final class_2248 field_10219 = vanilla("grass_block", 0.6F);

    private class_2246() {
    }

    /**
     * Resistance is set equal to hardness here, unlike Minecraft, where stone resists 6.0 and
     * bedrock 3600000 while breaking at 1.5 and -1.
     */
    private static class_2248 vanilla(String name, float hardness) {
        return method_63053(class_5321.method_29179(class_7924.field_41254, class_2960.method_60656(name)), class_2248::new,
                class_4970.class_2251.method_9637().method_9629(hardness, hardness));
    }

    public static class_2248 method_63053(class_5321<class_2248> key, Function<class_4970.class_2251, class_2248> factory,
                                          class_4970.class_2251 settings) {
        return class_2378.method_10230(class_7923.field_41175, key.method_29177(), factory.apply(settings));
    }

    public static Boolean method_26114(class_2680 state, class_1922 world, class_2338 pos, class_1299<?> type) {
        return false;
    }
}
