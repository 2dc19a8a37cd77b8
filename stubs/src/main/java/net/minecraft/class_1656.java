// Stand-in for Minecraft's class_1656 (PlayerAbilities), for the stand-in game.
package net.minecraft;

public class class_1656 {
    public boolean field_7479;
    public boolean field_7477;
}
