// Stand-in for Minecraft's class_7157 (CommandRegistryAccess): only a parameter of Fabric's callback.
package net.minecraft;

public interface class_7157 {
}
