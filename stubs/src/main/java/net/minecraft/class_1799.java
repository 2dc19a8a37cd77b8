// Stand-in for Minecraft's class_1799 (ItemStack): an item and a count.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162);
    private final class_1792 item;

    public class_1799(class_1935 item) {
        this.item = item.method_8389();
    }

    public class_1792 method_7909() {
        return item;
    }

    /**
     * Only air is empty; this stub keeps no count.
     */
    public boolean method_7960() {
        return item == class_1802.field_8162;
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
