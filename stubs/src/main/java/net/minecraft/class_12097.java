// Stand-in for Minecraft's class_12097 (PermissionSource): something with a permission level.
package net.minecraft;

public interface class_12097 {
    int permissionLevel();
}
