// Stand-in for Minecraft's class_1117 (TickableSoundInstance): a sound the sound system ticks while it plays.
package net.minecraft;

public interface class_1117 extends class_1113 {
    /** Whether the sound has ended; the sound system then stops it. */
    boolean method_4793();

    /** One client tick of the sound. */
    void method_16896();
}
