// Stand-in for Minecraft's class_1293 (StatusEffectInstance): an effect with its duration and amplifier.
package net.minecraft;

public final class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean showParticles,
                      boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> method_5579() {
        return effect;
    }

    public int method_5578() {
        return amplifier;
    }

    /** Counts down one tick; false once it has run out. */
    boolean tick() {
        return --duration > 0;
    }
}
