// Stand-in for Minecraft's class_1761 (ItemGroup): a creative tab that lists its entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class class_1761 {
    private final class_7914 entries;

    private class_1761(class_7914 entries) {
        this.entries = entries;
    }

    /** The tab's stacks: its own entries, then what Fabric's modify-entries event adds for its key. */
    public List<class_1799> method_47313() {
        List<class_1799> stacks = new ArrayList<>();
        class_7704 add = item -> stacks.add(new class_1799(item));
        entries.accept(new class_8128(), add);
        class_5321<class_1761> key = class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("item_group")),
                class_7923.field_44687.method_10221(this));
        net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.modifyEntriesEvent(key).invoker()
                .modifyEntries(add::method_45421);
        return stacks;
    }

    /** Builds a tab; the stand-in keeps only its entries (its title and icon are never drawn). */
    public static class class_7913 {
        private class_7914 entries = (context, add) -> { };

        public class_7913 method_47321(class_2561 displayName) {
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            return this;
        }

        public class_7913 method_47317(class_7914 entries) {
            this.entries = entries;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(entries);
        }
    }

    /** Fills a tab. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    /** What a tab is being filled for. */
    public static final class class_8128 {
    }
}
