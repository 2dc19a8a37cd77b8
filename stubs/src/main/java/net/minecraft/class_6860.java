// Stand-in for Minecraft's class_6860 (LifecycledResourceManager): only a parameter of Fabric's reload event.
package net.minecraft;

public interface class_6860 {
}
