// Stand-in for Minecraft's class_1113 (SoundInstance): a sound that can be played, with its id, category and volume.
package net.minecraft;

public interface class_1113 {
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    /** The sound's id. */
    class_2960 method_4775();

    /** The sound's category. */
    class_3419 method_4774();

    /** The sound's volume. */
    float method_4781();

    /** Whether the sound starts over when it ends. */
    boolean method_4786();

    /** AttenuationType. */
    enum class_1114 {
        field_5478, // NONE
        field_5476  // LINEAR
    }
}
