// Stand-in for Minecraft's class_1792 (Item) and its settings, for the stand-in game.
package net.minecraft;

import java.util.function.Consumer;

public class class_1792 implements class_1935 {
    private final class_1793 settings;

    public class_1792(class_1793 settings) {
        this.settings = settings;
    }

    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    public void method_67187(class_1799 stack, class_9635 context, class_10712 display, Consumer<class_2561> tooltip,
                             class_1836 type) {
    }

    /** item.<ns>.<path>, or block.<ns>.<path> for settings that ask for the block prefix. */
    public String method_7876() {
        class_2960 id = settings.key.method_29177();
        return (settings.blockPrefixed ? "block." : "item.") + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_63680() {
        return class_2561.method_43471(method_7876());
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    @Override
    public String toString() {
        return settings.key.method_29177().toString();
    }

    /** Item settings; the stand-in keeps the item's key and how its translation key is made. */
    public static class class_1793 {
        class_5321<class_1792> key;
        boolean blockPrefixed;

        public class_1793 method_7889(int maxCount) {
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            return this;
        }

        public class_1793 method_24359() {
            return this;
        }

        public class_1793 method_63685() {
            this.blockPrefixed = true;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }
    }

    /** Tooltip context. */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() { };
    }
}
