// Stand-in for Minecraft's class_7704 (ItemGroup.Entries), for the stand-in game.
package net.minecraft;

@FunctionalInterface
public interface class_7704 {
    void method_45421(class_1935 item);
}
