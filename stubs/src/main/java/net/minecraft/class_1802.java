// Stand-in for Minecraft's class_1802 (Items): the air item and the register helper.
package net.minecraft;

import java.util.function.Function;

public final class class_1802 {
    public static final class_1792 field_8162 = method_51348(
            class_5321.method_29179(class_7924.field_41197, class_2960.method_60656("air")), class_1792::new,
            new class_1792.class_1793());

    private class_1802() {
    }

    public static class_1792 method_51348(class_5321<class_1792> key, Function<class_1792.class_1793, class_1792> factory,
                                          class_1792.class_1793 settings) {
        // Unlike the game, this never adds a block item to the block-to-item map before
        // registering it.
        return class_2378.method_10230(class_7923.field_41178, key.method_29177(), factory.apply(settings.method_63686(key)));
    }
}
