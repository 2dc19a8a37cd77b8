// Stand-in for Minecraft's class_12090 (PermissionCheck): a rule on a permission level.
package net.minecraft;

@FunctionalInterface
public interface class_12090 {
    boolean allows(int level);
}
