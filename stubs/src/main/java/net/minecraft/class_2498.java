// Stand-in for Minecraft's class_2498 (BlockSoundGroup), for the stand-in game.
package net.minecraft;

public class class_2498 {
    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound,
                      class_3414 hitSound, class_3414 fallSound) {
    }
}
