// Stand-in for Minecraft's class_2396 (ParticleType): a kind of particle, by name.
package net.minecraft;

public class class_2396<T extends class_2394> {
    private final String name;

    public class_2396(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
