// Stand-in for Minecraft's class_1144 (SoundManager): plays, stops, pauses and resumes sounds through its sound system, printing what starts.
package net.minecraft;

import net.minecraft.client.main.Main;

public class class_1144 {
    private final class_1140 field_5590 = new class_1140();

    public void method_4873(class_1113 sound) {
        if (field_5590.play(sound)) Main.show("sound", sound.method_4775().toString());
    }

    public boolean method_4877(class_1113 sound) {
        return field_5590.isPlaying(sound);
    }

    public void method_4870(class_1113 sound) {
        field_5590.method_19753(sound);
    }

    /** Pauses every playing sound outside these categories. */
    public void method_71939(class_3419... categories) {
        field_5590.pauseAllExcept(categories);
    }

    public void method_4880() {
        field_5590.resumeAll();
    }

    public void method_4881() {
        field_5590.stopAll();
    }

    /** One client tick of the sound system. */
    public void tick() {
        field_5590.tick();
    }

    /** The sound system (host access; the program reaches it through a mixin). */
    public class_1140 soundSystem() {
        return field_5590;
    }
}
