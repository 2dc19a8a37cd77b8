// Stand-in for Minecraft's class_3481 (BlockTags): the stand-in world has no logs or leaves.
package net.minecraft;

import java.util.Set;

public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = new class_6862<>(class_2960.method_60656("logs"), Set.of());
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_2960.method_60656("leaves"), Set.of());

    private class_3481() {
    }
}
