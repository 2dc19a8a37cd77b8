// Stand-in for Minecraft's class_1299 (EntityType): only a type argument here.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    private class_1299() {
    }
}
