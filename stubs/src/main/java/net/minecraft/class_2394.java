// Stand-in for Minecraft's class_2394 (ParticleEffect): a particle to show, by its type.
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295();
}
